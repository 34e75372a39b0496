/*
 * Action whose run simply calls startSell on the panel given at construction.
 */
package unnamed;

class InvokeYAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    InvokeYAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        panel.startSell();
    }
}

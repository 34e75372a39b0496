/*
 * Action whose run simply calls useItem on the panel given at construction.
 */
package unnamed;

class InvokeVAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    InvokeVAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        panel.useItem();
    }
}

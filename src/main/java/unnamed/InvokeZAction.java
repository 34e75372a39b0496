/*
 * Action whose run simply calls startDiscard on the panel given at construction.
 */
package unnamed;

class InvokeZAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    InvokeZAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        panel.startDiscard();
    }
}

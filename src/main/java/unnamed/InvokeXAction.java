/*
 * Action whose run simply calls unequipItem on the panel given at construction.
 */
package unnamed;

class InvokeXAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    InvokeXAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        panel.unequipItem();
    }
}

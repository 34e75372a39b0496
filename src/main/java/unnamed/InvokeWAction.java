/*
 * Action whose run simply calls equipItem on the panel given at construction.
 */
package unnamed;

class InvokeWAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    InvokeWAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        panel.equipItem();
    }
}

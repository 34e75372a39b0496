/*
 * Action that resets the panel's pendingAction to 0 when run and changes nothing else.
 */
package unnamed;

class ClearQAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    ClearQAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        this.panel.pendingAction = 0;
    }
}

/*
 * Action that calls dismiss on the panel it was built with.
 */
package unnamed;

/** Dismisses the panel. */
class RefreshAltAction implements Action {
    final ItemActionPanel panel;

    RefreshAltAction(ItemActionPanel panel) {
        this.panel = panel;
    }

    public void run() {
        this.panel.dismiss();
    }
}

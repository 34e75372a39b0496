/*
 * Action that calls dismiss on the panel it was built with.
 */
package unnamed;

/** Dismisses the panel. */
class RefreshAction implements Action {
    final ItemActionPanel panel;

    RefreshAction(ItemActionPanel panel) {
        this.panel = panel;
    }

    public void run() {
        this.panel.dismiss();
    }
}

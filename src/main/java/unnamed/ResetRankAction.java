/*
 * Action that copies the current slider value from UiWidgets into the panel's quantity, without
 * clamping it.
 */
package unnamed;

class ResetRankAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    ResetRankAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        this.panel.quantity = UiWidgets.getSliderValue();
    }
}

/*
 * Adds one to the panel's quantity but never exceeds maxCount, so quantity 4 with maxCount 4 stays
 * 4; no floor of 1 applies.
 */
package unnamed;

/** Increases the quantity, up to maxCount. */
class StepRankUpCappedAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    StepRankUpCappedAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        this.panel.quantity = Math.min(this.panel.maxCount, this.panel.quantity + 1);
    }
}

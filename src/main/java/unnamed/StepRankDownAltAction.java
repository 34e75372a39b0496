/*
 * Same step-down as StepRankDownAction: quantity minus one, floored at 1, so 5 gives 4 and 1 or
 * less gives 1.
 */
package unnamed;

/** Decreases the quantity, not below 1. */
class StepRankDownAltAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    StepRankDownAltAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        this.panel.quantity = Math.max(1, this.panel.quantity - 1);
    }
}

/*
 * Lowers the panel's quantity by one with a floor of 1: 3 becomes 2, 1 stays 1, and 0 or below
 * becomes 1.
 */
package unnamed;

/** Decreases the quantity, not below 1. */
class StepRankDownAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    StepRankDownAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        this.panel.quantity = Math.max(1, this.panel.quantity - 1);
    }
}

/*
 * Action that sets the panel's quantity to its maxCount, read when run rather than at
 * construction.
 */
package unnamed;

class ResetRankToMaxAction implements Action {
    final ItemActionPanel panel;
    final ItemActionPanel outer;

    ResetRankToMaxAction(ItemActionPanel outer, ItemActionPanel panel) {
        this.outer = outer;
        this.panel = panel;
    }

    public void run() {
        this.panel.quantity = this.panel.maxCount;
    }
}

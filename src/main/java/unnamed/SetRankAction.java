/*
 * Action that sets the panel's quantity to the fixed value captured at construction, with no range
 * check.
 */
package unnamed;

class SetRankAction implements Action {
    final ItemActionPanel panel;
    final int rank;
    final ItemActionPanel outer;

    SetRankAction(ItemActionPanel outer, ItemActionPanel panel, int rank) {
        this.outer = outer;
        this.panel = panel;
        this.rank = rank;
    }

    public void run() {
        this.panel.quantity = this.rank;
    }
}

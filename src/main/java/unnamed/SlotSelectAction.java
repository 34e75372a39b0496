/*
 * Selects one grid slot by storing its entry index as selectedEntry on the painter's owner screen.
 */
package unnamed;

class SlotSelectAction implements Action {
    final int index;
    final SlotGridPainter owner;

    SlotSelectAction(SlotGridPainter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        owner.owner.selectedEntry = index;
    }
}

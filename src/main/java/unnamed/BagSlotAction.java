package unnamed;

/** Tap on a cell of the eco bag grid: selects that item. */
class BagSlotAction implements Action {
    final BagGridRenderer grid;
    final int index;

    BagSlotAction(BagGridRenderer grid, int index) {
        this.grid = grid;
        this.index = index;
    }

    public void run() {
        BagScreen.setSelected(this.grid.owner, this.index);
    }
}

/*
 * Chip action: selects this filter index on the Pokédex and scrolls the grid back to the top.
 */
package unnamed;

class FilterSelectAction implements Action {
    final int index;
    final DexScreen owner;

    FilterSelectAction(DexScreen screen, int filterIndex) {
        owner = screen;
        index = filterIndex;
    }

    public void run() {
        owner.selectedFilter = index;
        owner.scroller.setPosition(0);
    }

}

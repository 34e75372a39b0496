/*
 * Tap action for one grid cell; it opens the market screen's cancel or buy dialog for that listing
 * through the painter's screen reference.
 */
package unnamed;

class ListingClickAction implements Action {

    final MarketListing item;
    final ListingGridPainter grid;

    ListingClickAction(ListingGridPainter grid, MarketListing item) {
        this.grid = grid;
        this.item = item;
    }
    public void run() {
        grid.screen.showItemDialog(item);
    }
}

package unnamed;

/**
 * Opens the buy or cancel dialog for the tapped listing.
 */
class ListingClickAction implements Action {

    final RewardEntry item;
    final ListingGridPainter grid;

    ListingClickAction(ListingGridPainter grid, RewardEntry item) {
        this.grid = grid;
        this.item = item;
    }
    public void onClick() {
        grid.screen.showItemDialog(item);
    }
}

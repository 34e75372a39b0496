/*
 * Confirm action of the cancel dialog for the player's own listing: it sends reward command 4 with
 * that listing's id and zero.
 */
package unnamed;

class CancelListingAction implements Action {

    final MarketListing item;
    final MarketScreen screen;

    CancelListingAction(MarketScreen screen, MarketListing item) {
        this.screen = screen;
        this.item = item;
    }
    public void run() {
        PokeBallManager.sendRewardCommand(4, item.id, 0);
    }
}

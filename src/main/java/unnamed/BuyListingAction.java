/*
 * Confirm action of the buy dialog: it sends reward command 3 with the chosen listing's id and
 * zero as the last argument.
 */
package unnamed;

class BuyListingAction implements Action {

    final MarketListing item;
    final MarketScreen screen;

    BuyListingAction(MarketScreen screen, MarketListing item) {
        this.screen = screen;
        this.item = item;
    }
    public void run() {
        PokeBallManager.sendRewardCommand(3, item.id, 0);
    }
}

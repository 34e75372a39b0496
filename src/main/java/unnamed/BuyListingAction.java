package unnamed;

/**
 * Sends command 3 with the listing id to buy it.
 */
class BuyListingAction implements Action {

    final RewardEntry item;
    final MarketScreen screen;

    BuyListingAction(MarketScreen screen, RewardEntry item) {
        this.screen = screen;
        this.item = item;
    }
    public void onClick() {
        PokeBallManager.sendRewardCommand(3, item.id, 0);
    }
}

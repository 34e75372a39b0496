package unnamed;

/**
 * Sends command 4 with the listing id to cancel it.
 */
class CancelListingAction implements Action {

    final RewardEntry item;
    final MarketScreen screen;

    CancelListingAction(MarketScreen screen, RewardEntry item) {
        this.screen = screen;
        this.item = item;
    }
    public void onClick() {
        PokeBallManager.sendRewardCommand(4, item.id, 0);
    }
}

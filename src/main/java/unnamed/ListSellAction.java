/*
 * Action of the post-for-sale button: it sends reward command 2 with eventTime, widened to long,
 * and the screen's current price.
 */
package unnamed;

class ListSellAction implements Action {

    final MarketScreen screen;

    ListSellAction(MarketScreen screen) {
        this.screen = screen;
    }

    public void run() {
        PokeBallManager.sendRewardCommand(2,
                (long) PokeBallManager.eventTime, screen.price);
    }
}

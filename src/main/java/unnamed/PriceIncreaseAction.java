/*
 * Plus button action: it raises the sell price by the step MarketScreen computed, but not above
 * the range maximum eventBonusB.
 */
package unnamed;

class PriceIncreaseAction implements Action {

    final int step;
    final MarketScreen screen;

    PriceIncreaseAction(MarketScreen screen, int step) {
        this.screen = screen;
        this.step = step;
    }

    public void run() {
        screen.price = Math.min(PokeBallManager.eventBonusB, screen.price + step);
    }
}

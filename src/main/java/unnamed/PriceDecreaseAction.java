/*
 * Minus button action: it lowers the sell price by the step MarketScreen computed, but not below
 * the range minimum eventBonusA.
 */
package unnamed;

class PriceDecreaseAction implements Action {

    final int step;
    final MarketScreen screen;

    PriceDecreaseAction(MarketScreen screen, int step) {
        this.screen = screen;
        this.step = step;
    }

    public void run() {
        screen.price = Math.max(PokeBallManager.eventBonusA, screen.price - step);
    }
}

/*
 * Slider change callback: it copies the current UiWidgets slider value into the market screen's
 * price.
 */
package unnamed;

class PriceSliderCallback implements Action {

    final MarketScreen screen;

    PriceSliderCallback(MarketScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.price = UiWidgets.getSliderValue();
    }
}

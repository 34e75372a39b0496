/*
 * Back button action on the sell panel's message view; it calls the market screen's onBack.
 */
package unnamed;

class BackAction2 implements Action {

    final MarketScreen screen;

    BackAction2(MarketScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.onBack();
    }
}

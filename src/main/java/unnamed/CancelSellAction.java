/*
 * Cancel button action on the sell panel; onBack leaves selling mode.
 */
package unnamed;

class CancelSellAction implements Action {

    final MarketScreen screen;

    CancelSellAction(MarketScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.onBack();
    }
}

/*
 * Cancel button action that hands off to the screen's onBack handling.
 */
package unnamed;

class CancelTradeListener implements Action {
	final TradeScreen screen;

	CancelTradeListener(TradeScreen screen) {
		this.screen = screen;
	}

	public void run() {
		screen.onBack();
	}
}

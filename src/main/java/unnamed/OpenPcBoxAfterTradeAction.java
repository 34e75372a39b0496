/*
 * Resets tradeMode to 0 before opening the PC box with its flag false.
 */
package unnamed;

class OpenPcBoxAfterTradeAction implements Action {
	final TradeScreen screen;

	OpenPcBoxAfterTradeAction(TradeScreen screen) {
		this.screen = screen;
	}

	public void run() {
		PokeBallManager.tradeMode = 0;
		PcBoxScreen.open(false);
	}
}

/*
 * Close-button action: sets tradeMode to 0, then returns to the world through closeTrade.
 */
package unnamed;

class CloseTradeAction implements Action {
	final TradeScreen screen;

	CloseTradeAction(TradeScreen screen) {
		this.screen = screen;
	}

	public void run() {
		PokeBallManager.tradeMode = 0;
		screen.closeTrade();
	}
}

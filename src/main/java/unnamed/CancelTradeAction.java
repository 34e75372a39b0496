/*
 * Dialog action for cancelling a trade: sends party command 5 via PokeBallManager.
 */
package unnamed;

class CancelTradeAction implements Action {
	final TradeScreen screen;

	CancelTradeAction(TradeScreen screen) {
		this.screen = screen;
	}

	public void run() {
		PokeBallManager.sendPartyCommand(5, null);
	}
}

/*
 * Sends party command 3, but only when partnerParty holds at least one entry.
 */
package unnamed;

class LockTradeAction implements Action {
	final TradeScreen screen;

	LockTradeAction(TradeScreen screen) {
		this.screen = screen;
	}

	public void run() {
		if (PokeBallManager.partnerParty.size() > 0) {
			PokeBallManager.sendPartyCommand(3, null);
		}
	}
}

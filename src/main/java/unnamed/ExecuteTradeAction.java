/*
 * Runs from the confirm dialog's button and sends party command 4.
 */
package unnamed;

class ExecuteTradeAction implements Action {
	final ConfirmTradeAction parent;

	ExecuteTradeAction(ConfirmTradeAction parent) {
		this.parent = parent;
	}

	public void run() {
		PokeBallManager.sendPartyCommand(4, null);
	}
}

/*
 * When run, opens the PC box screen with its flag set true.
 */
package unnamed;

class ChangePokemonAction implements Action {
	final TradeScreen screen;

	ChangePokemonAction(TradeScreen screen) {
		this.screen = screen;
	}

	public void run() {
		PcBoxScreen.open(true);
	}
}

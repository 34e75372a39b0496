package unnamed;

class ChoosePokemonAction implements Action {
	final TradeScreen screen;

	ChoosePokemonAction(TradeScreen screen) {
		this.screen = screen;
	}

	/**
	 * Opens the PC box in trade mode, which TradeScreen.open() leaves alone.
	 */
	public void run() {
		PcBoxScreen.open(true);
	}
}

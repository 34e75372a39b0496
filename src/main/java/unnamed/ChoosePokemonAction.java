package unnamed;

class ChoosePokemonAction implements Action {
	final TradeScreen screen;

	ChoosePokemonAction(TradeScreen screen) {
		this.screen = screen;
	}

	/**
	 * Opens the PC box in trade mode, which show() leaves alone.
	 */
	public void execute() {
		PcBoxScreen.open(true);
	}
}

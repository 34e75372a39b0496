/*
 * Action for an empty slot: opens the PC box screen with its flag true.
 */
package unnamed;

class OpenSlotAction implements Action {
	final TradeScreen screen;

	OpenSlotAction(TradeScreen screen) {
		this.screen = screen;
	}

	public void run() {
		PcBoxScreen.open(true);
	}
}

/*
 * Confirm action for the PK dialog: turning off passes the player's current pkValue to setPkMode,
 * otherwise the stored value.
 */
package unnamed;

class PkToggleAction implements Action {
	final boolean turnOff;
	final int pkValue;

	PkToggleAction(boolean turnOff, int pkValue) {
		this.turnOff = turnOff;
		this.pkValue = pkValue;
	}

	public void run() {
		try {
			Game.world.setPkMode(turnOff ? Game.world.player.pkValue : pkValue);
		} catch (Throwable ignore) {
		}
	}
}

/*
 * Close-button callback built in EquipmentScreen.paint; running it closes the screen.
 */
package unnamed;

class EquipCloseAction implements Action {
	final EquipmentScreen screen;
	EquipCloseAction(EquipmentScreen screen) { this.screen = screen; }
	public void run() { screen.close(); }
}

/*
 * Opens the panel's category at the stored index when run.
 */
package unnamed;

class SelectAction implements Action {
	final int index;

	final MenuPanel panel;

	SelectAction(MenuPanel panel, int index) {
		this.panel = panel;
		this.index = index;
	}

	public void run() {
		this.panel.openCategory(this.index);
	}
}

/*
 * Left-command action; running it assigns the highlighted list entry to the dialog's current cell.
 */
package unnamed;

class ConfirmListener implements Action {
	final SkillSlotScreen screen;

	ConfirmListener(SkillSlotScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		SkillSlotScreen.onConfirm(this.screen);
	}
}

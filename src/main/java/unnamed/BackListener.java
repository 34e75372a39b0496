/*
 * Action passed to the touch panel header; running it closes the slot dialog.
 */
package unnamed;

class BackListener implements Action {
	final SkillSlotScreen screen;

	BackListener(SkillSlotScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		SkillSlotScreen.onClose(this.screen);
	}
}

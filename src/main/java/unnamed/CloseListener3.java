package unnamed;

/**
 * Right soft key action that closes the dialog through SkillSlotScreen.closeMenu.
 */
class CloseListener3 implements Action {
	final SkillSlotScreen screen;

	CloseListener3(SkillSlotScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		SkillSlotScreen.onClose(this.screen);
	}
}

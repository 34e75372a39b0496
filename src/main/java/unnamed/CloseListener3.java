package unnamed;

/**
 * Right soft key action that closes the dialog through SkillSlotScreen.close.
 */
class CloseListener3 implements Action {
	final SkillSlotScreen screen;

	CloseListener3(SkillSlotScreen screen) {
		this.screen = screen;
	}

	@Override
	public void perform() {
		SkillSlotScreen.onClose(this.screen);
	}
}

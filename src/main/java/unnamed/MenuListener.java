/*
 * Action for one touch menu button, created with that button's index, which it hands to
 * SkillSlotScreen.menuAction on run.
 */
package unnamed;

class MenuListener implements Action {
	final int menuIndex;
	final SkillSlotScreen screen;

	MenuListener(SkillSlotScreen screen, int n) {
		this.screen = screen;
		this.menuIndex = n;
	}

	@Override
	public void run() {
		SkillSlotScreen.menuAction(this.screen, this.menuIndex);
	}
}

/*
 * Action for one touch skill cell: it moves the cursor to the cell's list index, then assigns its
 * skill id, which saves and closes.
 */
package unnamed;

class SlotPickListener implements Action {
	final int cellIndex;
	final int skillId;
	final SkillSlotScreen screen;

	SlotPickListener(SkillSlotScreen screen, int n, int n2) {
		this.screen = screen;
		this.cellIndex = n;
		this.skillId = n2;
	}

	@Override
	public void run() {
		SkillSlotScreen.setCursor(this.screen, this.cellIndex);
		SkillSlotScreen.assignSkillAt(this.screen, this.skillId);
	}
}

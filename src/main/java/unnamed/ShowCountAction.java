/*
 * Opens SkillSlotMenu at the slot number stored at construction.
 */
package unnamed;

class ShowCountAction implements Action {
    final int slot; final MenuPanel menu;
    ShowCountAction(MenuPanel menu, int slot) { this.menu = menu; this.slot = slot; }
    @Override
	public void run() { SkillSlotMenu.showSlot(this.slot); }
}

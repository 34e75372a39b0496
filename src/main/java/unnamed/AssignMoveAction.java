/*
 * Opens quick-slot menu slot 0 for a move whose MenuPanel.getSkillCost is above zero; a cost of
 * zero or below only shows a message.
 */
package unnamed;

class AssignMoveAction implements Action {
    final int moveIndex; final MenuPanel menu;
    AssignMoveAction(MenuPanel menu, int moveIndex) { this.menu = menu; this.moveIndex = moveIndex; }
    @Override
	public void run() { if (MenuPanel.getSkillCost(this.moveIndex) > 0) { SkillSlotMenu.showSlot(0); } else { Game.showMessage("Học chiêu này trước rồi mới gán vào ô nhanh."); } }
}

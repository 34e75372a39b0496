package unnamed;

class AssignMoveAction implements Action {
    final int moveIndex; final PokemonMenu menu;
    AssignMoveAction(PokemonMenu menu, int moveIndex) { this.menu = menu; this.moveIndex = moveIndex; }
    @Override
	public void run() { if (PokemonMenu.getSkillCost(this.moveIndex) > 0) { SkillSlotMenu.showSlot(0); } else { MessageDialog.show("Học chiêu này trước rồi mới gán vào ô nhanh."); } }
}

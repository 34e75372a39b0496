package unnamed;

/**
 * "Học ở NPC" button of a skill the trainer has not been taught: tells where it is taught.
 */
class LearnAtNpcHandler implements Action {
    final MenuPanel menu;
    LearnAtNpcHandler(MenuPanel menu) { this.menu = menu; }
    public void run() { Game.showMessage(MenuPanel.describeSkill(MenuPanel.getTrainer().classId, this.menu.selectedMove) + "."); }
}

/*
 * On confirmation, asks the server to learn the entry at the screen's selected index for the
 * player's selected skill, then refreshes the view.
 */
package unnamed;

class LearnSkillConfirmAction implements Action {
    final LearnSkillAction parent;

    LearnSkillConfirmAction(LearnSkillAction paramL) {
        this.parent = paramL;
    }

    public void run() {
        GameClient.getInstance().learnSkill((int)Game.state.player.selectedSkill, this.parent.screen.selectedIndex);
        Game.refreshView();
    }
}

/*
 * On confirm, passes the player's character id and the panel's selected index to
 * Analytics.learnSkill, then closes the dialog.
 */
package unnamed;

class SkillLearnConfirm implements Action {

    final SkillLearnPrompt parent;

    SkillLearnConfirm(final SkillLearnPrompt parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Analytics.getInstance().learnSkill((int) GameContext.screen.myCharacter.charId, parent.panel.selectedIndex);
        GameContext.closeDialog();
    }

}

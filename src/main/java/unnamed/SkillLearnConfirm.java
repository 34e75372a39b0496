package unnamed;

/**
 * On confirm, reports the character id and selected skill index, then closes the dialog.
 */
class SkillLearnConfirm implements Action {

    final SkillLearnPrompt parent;

    SkillLearnConfirm(final SkillLearnPrompt parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        GameClient.getInstance().learnSkill((int) Game.world.player.id, parent.panel.selectedIndex);
        Game.closeDialog();
    }

}

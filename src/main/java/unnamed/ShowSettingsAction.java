package unnamed;

/**
 * The profile's "Huấn luyện" / "Tiềm năng" button: the training points while training is on for
 * the character, else the potential points.
 */
class ShowSettingsAction implements Action {
    final MenuPanel menu;
    ShowSettingsAction(MenuPanel menu) { this.menu = menu; }
    @Override
	public void run() {
        if (SkillData.enabled) TrainingScreen.resetAll();
        else PotentialPanel.openPanel();
    }
}

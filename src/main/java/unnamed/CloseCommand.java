package unnamed;

/**
 * Menu item action that closes the skill slot menu.
 */
class CloseCommand implements Action {
    final SkillSlotMenu menu;
    CloseCommand(SkillSlotMenu menu) { this.menu = menu; }
    public void execute() { SkillSlotMenu.closeFrom(menu); }
}

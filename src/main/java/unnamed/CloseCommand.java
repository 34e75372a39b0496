package unnamed;

/**
 * Closes the skill slot menu: the right soft key and the touch frame's close button.
 */
class CloseCommand implements Action {
    final SkillSlotMenu menu;
    CloseCommand(SkillSlotMenu menu) { this.menu = menu; }
    public void run() { SkillSlotMenu.closeFrom(menu); }
}

package unnamed;

/**
 * Close action given to the touch dialog frame.
 */
class CloseListener implements Action
{
    final SkillSlotMenu menu;
    CloseListener(SkillSlotMenu menu) { this.menu = menu; }
    public void execute() { SkillSlotMenu.closeFrom(menu); }
}

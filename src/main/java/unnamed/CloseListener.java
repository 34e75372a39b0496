/*
 * Action that closes the given skill slot menu when run.
 */
package unnamed;

class CloseListener implements Action
{
    final SkillSlotMenu menu;
    CloseListener(SkillSlotMenu menu) { this.menu = menu; }
    public void run() { SkillSlotMenu.closeFrom(menu); }
}

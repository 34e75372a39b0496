/*
 * Action for one grid cell: sets the menu cursor to its list index, then assigns its skill id to
 * the slot.
 */
package unnamed;

class SkillPickCommand implements Action
{
    final SkillSlotMenu menu;
    final int index;
    final int skillId;
    SkillPickCommand(SkillSlotMenu menu, int index, int skillId)
    {
        this.menu = menu;
        this.index = index;
        this.skillId = skillId;
    }
    public void run()
    {
        SkillSlotMenu.setCursor(menu, index);
        SkillSlotMenu.assignSkillFrom(menu, skillId);
    }
}

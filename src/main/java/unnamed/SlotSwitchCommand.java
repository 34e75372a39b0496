/*
 * Action for one menu button; runs handleButton with its index, so indices 0 to 2 clear or shift.
 */
package unnamed;

class SlotSwitchCommand implements Action
{
    final SkillSlotMenu menu;
    final int index;
    SlotSwitchCommand(SkillSlotMenu menu, int index)
    {
        this.menu = menu;
        this.index = index;
    }
    public void run() { SkillSlotMenu.handleButtonFrom(menu, index); }
}

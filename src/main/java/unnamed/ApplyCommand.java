/*
 * Action for the menu's left and center keys: assigns the skill under the cursor.
 */
package unnamed;

class ApplyCommand implements Action
{
    final SkillSlotMenu menu;

    ApplyCommand(SkillSlotMenu menu)
    {
        this.menu = menu;
    }

    public void run()
    {
        SkillSlotMenu.applySelection(menu);
    }
}

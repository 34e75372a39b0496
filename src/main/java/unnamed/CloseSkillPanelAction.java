/*
 * Puts the owner bag screen back in learn mode, with no skill selected and the list scrolled to
 * the top.
 */
package unnamed;

class CloseSkillPanelAction implements Action {
   final ItemBagScreen owner;

   CloseSkillPanelAction(ItemBagScreen owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.learnMode = true;
      this.owner.selectedSkill = -1;
      this.owner.listState.setPosition(0);
   }
}

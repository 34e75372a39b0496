/*
 * Checks the skill's value from ItemBagScreen.getSkillCost before assigning it. Above zero updates
 * quick slot 0; zero or below only shows a notice.
 */
package unnamed;

class AssignQuickSlotAction implements Action {
   final int skillIndex;
   final ItemBagScreen owner;

   AssignQuickSlotAction(ItemBagScreen owner, int skillIndex) {
      this.owner = owner;
      this.skillIndex = skillIndex;
   }

   public void run() {
      if (ItemBagScreen.getSkillCost(this.skillIndex) > 0) {
         SkillSlotScreen.updateSlot(0);
      } else {
         NoticeHud.showInfo("Học chiêu này trước rồi mới gán vào ô nhanh.");
      }

   }
}

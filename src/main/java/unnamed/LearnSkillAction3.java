/*
 * Selects this skill index as the owner bag screen's slot when run.
 */
package unnamed;

class LearnSkillAction3 implements Action {
   final int index;
   final ItemBagScreen owner;

   LearnSkillAction3(ItemBagScreen owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   public void run() {
      this.owner.selectSlot(this.index);
   }
}

/*
 * Sends a use-skill request for this index to the server through the shared GameClient instance.
 */
package unnamed;

class UseSkillAction implements Action {
   final int index;
   final MenuPanel owner;

   UseSkillAction(MenuPanel owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   public void run() {
      GameClient.getInstance().sendUseSkill(this.index);
   }
}

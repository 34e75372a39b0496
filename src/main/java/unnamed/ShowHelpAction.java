/*
 * Calls TargetAssist.handleActionButton when run from the bag screen.
 */
package unnamed;

class ShowHelpAction implements Action {
   final ItemBagScreen owner;

   ShowHelpAction(ItemBagScreen owner) {
      this.owner = owner;
   }

   public void run() {
      TargetAssist.handleActionButton();
   }
}

/*
 * Calls TitleScreen.reload() when triggered from the bag screen.
 */
package unnamed;

class OpenPanelAction implements Action {
   final ItemBagScreen owner;

   OpenPanelAction(ItemBagScreen owner) {
      this.owner = owner;
   }

   public void run() {
      TitleScreen.reload();
   }
}

/*
 * Asks to confirm a purchase only when the selection lies inside the shop list; otherwise the
 * action does nothing.
 */
package unnamed;

class PurchaseAction implements Action {

   final DialogManager screen;

   PurchaseAction(DialogManager paramDialog) {
      this.screen = paramDialog;
   }

   public void run() {
      if(this.screen.selectedIndex < this.screen.shopItems.size()) {
         Game.confirm("Bạn có muốn mua không ?", new PurchaseConfirmAction(this));
      }

   }
}

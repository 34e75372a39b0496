/*
 * Dismisses by selecting slot 99 on the owning bag screen.
 */
package unnamed;

class DismissAction implements Action {
   final ItemBagScreen owner;

   DismissAction(ItemBagScreen owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.selectSlot(99);
   }
}

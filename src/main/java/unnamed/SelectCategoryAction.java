/*
 * Chip action that selects a category by index and scrolls the list back to the top, so the newly
 * filtered list starts at its first row.
 */
package unnamed;

class SelectCategoryAction implements Action {
   final int index;
   final PokedexScreen owner;

   SelectCategoryAction(PokedexScreen owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   public void run() {
      this.owner.category = this.index;
      this.owner.scroller.setPos(0);
   }
}

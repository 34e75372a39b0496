/*
 * Runs the action of the grid's selected entry, which must index an existing item.
 */
package unnamed;

class SelectListener implements Action {
   final ItemGrid owner;

   SelectListener(ItemGrid g) {
      this.owner = g;
   }

   public void run() {
      ((MenuItem)this.owner.items.elementAt(this.owner.selected)).action.run();
   }
}

/*
 * Closes the grid by showing the previous screen first, then emptying the caller's item Vector and
 * clearing title and previous.
 */
package unnamed;

class ResetListener implements Action {
   final ItemGrid owner;

   ResetListener(ItemGrid g) {
      this.owner = g;
   }

   public void run() {
      ItemGrid.getPrevious(this.owner).show();
      this.owner.items.removeAllElements();
      ItemGrid.setTitle(this.owner, (String)null);
      ItemGrid.setPrevious(this.owner, (GameScreen)null);
   }
}

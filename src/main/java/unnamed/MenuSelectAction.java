/*
 * Tap action for one CommandMenu row: -1 (the "Thêm" entry) moves to the next page with wraparound
 * and resets the selection; any other value calls select.
 */
package unnamed;

class MenuSelectAction implements Action {
   final int index;
   final CommandMenu menu;

   MenuSelectAction(CommandMenu menu, int index) {
      this.menu = menu;
      this.index = index;
   }

   public void run() {
      if(this.index < 0) {
         this.menu.pageIndex = (this.menu.pageIndex + 1) % this.menu.pageCount();
         this.menu.selectedIndex = 0;
      } else {
         this.menu.select(this.index);
      }

   }
}

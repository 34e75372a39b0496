/*
 * Action for one menu item; selecting its index also resets the menu's scroll.
 */
package unnamed;

class MenuItemSelectAction implements Action {
   final int index;
   final MenuScreen menu;

   MenuItemSelectAction(MenuScreen menu, int index) {
      this.menu = menu;
      this.index = index;
   }

   public void run() {
      this.menu.setSelectedIndex(this.index);
   }
}

package unnamed;

/**
 * Tapping the backdrop closes the menu (CommandMenu or ActionMenu) by releasing its focus.
 */
class MenuCloseAction implements Action {
   final BaseScreen2 menu;

   MenuCloseAction(BaseScreen2 menu) {
      this.menu = menu;
   }

   public void run() {
      if(Game.dialog == this.menu) {
         Game.dialog = null;
      }
   }
}

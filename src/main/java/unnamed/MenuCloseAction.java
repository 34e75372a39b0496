package unnamed;

/**
 * Tapping the backdrop closes the menu by releasing its focus.
 */
class MenuCloseAction implements Action {
   final CommandMenu menu;

   MenuCloseAction(CommandMenu menu) {
      this.menu = menu;
   }

   public void run() {
      this.menu.releaseFocus();
   }
}

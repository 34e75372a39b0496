/*
 * Back action for the menu dialog; running it closes the menu screen.
 */
package unnamed;

class MenuBackAction implements Action {
   final MenuScreen menu;

   MenuBackAction(MenuScreen menu) {
      this.menu = menu;
   }

   public void run() {
      this.menu.close();
   }
}

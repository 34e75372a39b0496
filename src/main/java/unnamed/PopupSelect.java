package unnamed;

/**
 * "Chọn" on the popup menu: closes it, then runs the selected row's action, so an action that
 * opens another menu keeps it open.
 */
class PopupSelect implements Action {
   final PopupMenu menu;

   PopupSelect(PopupMenu menu) {
      this.menu = menu;
   }

   public void run() {
      if (this.menu.items == null || this.menu.selected < 0 || this.menu.selected >= this.menu.items.size()) {
         return;
      }
      MenuItem item = (MenuItem) this.menu.items.elementAt(this.menu.selected);
      Game.closeMenu();
      Game.resetInput();
      EnvironmentController.fireFx(1);
      if (item.action != null) {
         item.action.run();
      }
   }
}

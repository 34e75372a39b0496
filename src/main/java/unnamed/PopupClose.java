package unnamed;

/** "Đóng" on the popup menu. */
class PopupClose implements Action {
   final PopupMenu menu;

   PopupClose(PopupMenu menu) {
      this.menu = menu;
   }

   public void run() {
      Game.closeMenu();
      Game.resetInput();
   }
}

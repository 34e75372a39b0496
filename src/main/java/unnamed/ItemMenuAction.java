/*
 * Shows a two-entry menu for the screen: one entry selects the item, the other moves to the next
 * tab through ItemCycleAction.
 */
package unnamed;

import java.util.Vector;

class ItemMenuAction implements Action {
   final DialogManager screen;

   ItemMenuAction(DialogManager paramDialog) {
      this.screen = paramDialog;
   }

   public void run() {
      Vector menuItems = new Vector();
      menuItems.addElement(new MenuItem("Chọn", new ItemSelectAction(this)));
      menuItems.addElement(new MenuItem("Xem thêm", new ItemCycleAction(this)));
      Game.menu.showMenu(menuItems, 0);
   }
}

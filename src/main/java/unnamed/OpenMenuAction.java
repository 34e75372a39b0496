/*
 * Shows the training screen's two-entry menu, insert and info, each entry's action holding this
 * object as its link back, then clears any dialog.
 */
package unnamed;

import java.util.Vector;

class OpenMenuAction implements Action {

    final TrainScreen owner;

    OpenMenuAction(TrainScreen owner) {
        this.owner = owner;
    }

    public void run() {
        Vector menus = new Vector();
        menus.addElement(new MenuItem("Bỏ vào", new SelectItemAction(owner, this)));
        menus.addElement(new MenuItem("Thông tin", new ShowInfoAction(this)));
        Game.menu.show(menus, 3);
        Game.dialog = null;
    }
}

/*
 * Shows a popup menu for the equip screen with an insert entry and, outside hard mode, an info
 * entry, then drops any open dialog.
 */
package unnamed;

import java.util.Vector;

class OpenEquipMenuAction implements Action {

    final EquipScreen owner;

    OpenEquipMenuAction(EquipScreen owner) {
        this.owner = owner;
    }

    public void run() {
        Vector menus = new Vector();
        menus.addElement(new MenuItem("Bỏ vào", new EquipItemMenu(owner, this)));
        // In hard mode the menu has only the insert entry.
        if (!Game.hardMode) {
            menus.addElement(new MenuItem("Thông tin", new ShowEquipInfoAction(this)));
        }
        Game.menu.show(menus, 3);
        Game.dialog = null;
    }
}

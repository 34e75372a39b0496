/*
 * Offers one menu entry for each bindable number key, each wired to a KeyBindAction for this slot.
 */
package unnamed;

import java.util.Vector;

class KeyPickMenuAction implements Action {

    final int slot;
    final DialogManager screen;

    KeyPickMenuAction(DialogManager paramDialog, int idx) {
        this.screen = paramDialog;
        this.slot = idx;
    }

    public void run() {
        Vector<MenuItem> menuItems = new Vector<MenuItem>();
        for (int key = 0; key < 2; key++) {
            // The label number is 7 + 2 * key, so key 0 is shown as key 7 and key 1 as key 9.
            String label = new StringBuffer("Phím số ").append(7 + 2 * key).toString();
            menuItems.addElement(new MenuItem(label, new KeyBindAction(this, key, this.slot)));
        }
        Game.menu.showMenu(menuItems, 2);
    }
}

/*
 * Binds the slot index to entry 3 plus key on the current key page, then saves the quick slots so
 * the binding persists.
 */
package unnamed;

class KeyBindAction implements Action {

    final int key;
    final int index;
    final KeyPickMenuAction menu;

    KeyBindAction(KeyPickMenuAction paramMenu, int idx, int slot) {
        this.menu = paramMenu;
        this.key = idx;
        this.index = slot;
    }

    public void run() {
        Player2.keyBindings[GameWorld.KEY_PAGE][3 + this.key].setKey(this.index);
        SaveStorage.saveQuickSlots();
    }
}

/*
 * Menu action that flips bit 7 of the mask it was built with, sends the result and rebuilds the
 * equip menu.
 */
package unnamed;

class EquipToggleAction implements Action {
    /**
     * Mask as captured when the menu was built; it is not read again at run time.
     */
    final int flags;

    EquipToggleAction(int bitSet) {
        flags = bitSet;
    }

    public void run() {
        EquipMenu.setEquipMask(flags ^ 0x80);
        // Index 0 keeps the menu's default selection.
        EquipMenu.showEquipMenu(0);
    }
}

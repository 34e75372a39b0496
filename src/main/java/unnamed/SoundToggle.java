/*
 * Flips ItemRenderer.showOthers, saves it as "1" or "0", ignoring save errors, then reopens the
 * equip menu.
 */
package unnamed;

class SoundToggle implements Action {

    public void run() {
        ItemRenderer.showOthers = (ItemRenderer.showOthers ? false : true);
        try {
            SaveStorage.writeString("htbbnh", ItemRenderer.showOthers ? "1" : "0");
        } catch (Throwable ignored) {
        }
        EquipMenu.showEquipMenu(EquipMenu.slotNames.length + 1);
    }
}

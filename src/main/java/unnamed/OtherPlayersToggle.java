/*
 * Flips ItemRenderer.showOthers, stores it as "1" or "0" while ignoring storage errors, and
 * reopens the menu on its last row.
 */
package unnamed;

class OtherPlayersToggle implements Action {
   public void run() {
      ItemRenderer.showOthers = !ItemRenderer.showOthers;

      try {
         SaveStorage.writeString("htbbnh", ItemRenderer.showOthers ? "1" : "0");
      } catch (Throwable ignored) {
      }

      OutfitMenu.showEquipMenu(OutfitMenu.menuLabels.length + 1);
   }
}

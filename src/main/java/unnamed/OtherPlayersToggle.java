package unnamed;

class OtherPlayersToggle implements Action {
   public void apply() {
      ItemRenderer.showOthers = !ItemRenderer.showOthers;

      try {
         LoadoutRefresher.writeSetting("htbbnh", ItemRenderer.showOthers ? "1" : "0");
      } catch (Throwable ignored) {
      }

      // Reopens on the last row, which follows the outfit row and every slot row.
      OutfitMenu.showEquipMenu(OutfitMenu.menuLabels.length + 1);
   }
}

/*
 * Flips bit 7 (value 128) of the captured mask, sends it, and reopens the menu at row 0.
 */
package unnamed;

class HeadwearToggle implements Action {
   final int mask;

   HeadwearToggle(int mask) {
      this.mask = mask;
   }

   public void run() {
      OutfitMenu.sendEquipMask(this.mask ^ 128);
      OutfitMenu.showEquipMenu(0);
   }
}

/*
 * Flips bit `bit` of the captured mask (the shift binds before the XOR), sends it, and reopens the
 * menu at row bit + 1.
 */
package unnamed;

class BitToggle implements Action {
   final int mask;
   final int bit;

   BitToggle(int mask, int bit) {
      this.mask = mask;
      this.bit = bit;
   }

   public void run() {
      OutfitMenu.sendEquipMask(this.mask ^ 1 << this.bit);
      OutfitMenu.showEquipMenu(this.bit + 1);
   }
}

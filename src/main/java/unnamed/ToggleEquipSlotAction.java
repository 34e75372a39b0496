/*
 * Flips one bit of the painter's mask and stores the result through EquipMenu.setEquipMask, so
 * each tap switches that slot between shown and hidden.
 */
package unnamed;

class ToggleEquipSlotAction implements Action {
   final int bit;
   final EquipTabPainter painter;

   ToggleEquipSlotAction(EquipTabPainter painter, int bit) {
      this.painter = painter;
      this.bit = bit;
   }

   public void run() {
      EquipMenu.setEquipMask(this.painter.mask ^ this.bit);
   }
}

/*
 * Flips one bit of the row's equip mask by XOR and sends the new mask.
 */
package unnamed;

class OutfitToggleAction implements Action {
	final int slotMask;

	final OutfitSlot slot;

	OutfitToggleAction(OutfitSlot slot, int slotMask) {
		this.slot = slot;
		this.slotMask = slotMask;
	}

	public void run() {
		OutfitMenu.sendEquipMask(this.slot.equipMask ^ this.slotMask);
	}
}

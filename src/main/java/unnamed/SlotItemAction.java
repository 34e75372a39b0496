package unnamed;

/**
 * Tap callback for filled equipment slots in drawSlot; it shows the item's details through
 * showItemInfo.
 */
class SlotItemAction implements Action {
	final BagItem item;
	final EquipmentScreen screen;
	SlotItemAction(EquipmentScreen screen, BagItem item) {
		this.screen = screen;
		this.item = item;
	}
	public void run() { screen.showItemInfo(item); }
}

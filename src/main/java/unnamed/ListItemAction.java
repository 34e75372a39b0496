package unnamed;

/**
 * Tap callback for each pet-gear grid cell drawn by drawItemList; it opens that item's info.
 */
class ListItemAction implements Action {
	final BagItem item;
	final EquipmentScreen screen;
	ListItemAction(EquipmentScreen screen, BagItem item) {
		this.screen = screen;
		this.item = item;
	}
	public void run() { screen.showItemInfo(item); }
}

/*
 * Sends a purchase request for the selected shop entry, then refreshes the view.
 */
package unnamed;

class PurchaseConfirmAction implements Action {
    final PurchaseAction parent;

    PurchaseConfirmAction(PurchaseAction paramF) {
        this.parent = paramF;
    }

    public void run() {
        // An InventoryItem is bought by its minLevel with flag 0; any other entry is cast to
        // ListEntry and bought by its itemId with flag 1.
        if (parent.screen.shopItems.elementAt(parent.screen.selectedIndex) instanceof InventoryItem) {
            InventoryItem item = (InventoryItem) parent.screen.shopItems.elementAt(parent.screen.selectedIndex);
            GameClient.getInstance().purchase(parent.screen.shopId, parent.screen.tabId, parent.screen.pageId, item.minLevel, 0);
        } else {
            ListEntry entry = (ListEntry) parent.screen.shopItems.elementAt(parent.screen.selectedIndex);
            GameClient.getInstance().purchase(parent.screen.shopId, parent.screen.tabId, parent.screen.pageId, entry.itemId, 1);
        }
        Game.refreshView();
    }
}

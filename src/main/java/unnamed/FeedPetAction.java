/*
 * Finds which inventory item the player picked and asks to confirm feeding it to a pet through
 * FeedPetConfirmAction.
 */
package unnamed;

class FeedPetAction implements Action {
    private final int itemId;
    final DialogManager screen;

    FeedPetAction(DialogManager paramDialog, int idx) {
        this.screen = paramDialog;
        this.itemId = idx;
    }

    public void run() {
        this.screen.refresh();
        if (this.screen.isEmpty()) return;
        
        int count = 0;
        InventoryItem selected = null;

        // With a filter id, the screen lists only items whose template strength equals it, so the
        // index counts matches, not inventory positions; selectedIndex 1 picks the second matching
        // item.
        if (this.itemId != -1) {
            int invSize = Game.state.inventory.size();
            for (int i = 0; i < invSize; i++) {
                InventoryItem item = (InventoryItem) Game.state.inventory.elementAt(i);
                if (Assets.findTemplate(item.typeId, item.subId).strength == this.itemId) {
                    if (count == this.screen.selectedIndex) {
                        selected = item;
                        break;
                    }
                    count++;
                }
            }
        } else {
            // An id of -1 means the list is unfiltered, so the selected index maps straight into
            // the inventory.
            selected = (InventoryItem) Game.state.inventory.elementAt(this.screen.selectedIndex);
        }

        InventoryItem item = selected;
        ItemTemplate template = Assets.findTemplate(item.typeId, item.subId);
        Game.confirm("Bạn có muốn cho thú cưng ăn vật phẩm này không?", new FeedPetConfirmAction(this, template, item));
    }
}

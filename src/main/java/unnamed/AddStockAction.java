/*
 * Adds a chosen count of an item to the parent picker's screen list, then rebuilds the screen. It
 * raises the first entry with the same item id, or appends a new entry if none matches.
 */
package unnamed;

class AddStockAction implements Action {
    final Item item;
    final int baseCount;
    final int count;
    final StockPicker parent;

    AddStockAction(StockPicker paramL, Item idx, int stock, int num) {
        this.parent = paramL;
        this.item = idx;
        this.baseCount = stock;
        this.count = num;
    }

    public void run() {
        boolean added = false;
        int size = parent.screen.items.size();

        for (int i = 0; i < size; i++) {
            Item stock = (Item) parent.screen.items.elementAt(i);
            if (stock.itemId != item.itemId) continue;
            // Example: baseCount 100, stored 150 and count 60 give 310, so the message shows and
            // nothing changes; a total of exactly 300 is allowed.
            if (this.baseCount + stock.quantity + this.count > 300) {
                Game.showMessage("Không được mua nhiều hơn 300 cái.");
                return;
            }
            stock.quantity += this.count;
            added = true;
            break;
        }
        
        if (!added) {
            Item stock = new Item();
            stock.itemId = this.item.itemId;
            stock.quantity = (short) this.count;
            parent.screen.items.addElement(stock);
        }
        parent.screen.rebuild();
    }
}

/*
 * Sends op 5 with its item's id through DecorManager.sendAction; onItemAction hands it to the buy
 * confirmation dialog.
 */
package unnamed;

class BuyItemAction implements Action {
    final DecorItem item;
    
    BuyItemAction(final DecorItem item) {
        super();
        this.item = item;
    }
    
    @Override
    public void run() {
        DecorManager.sendAction(5, 0, 0, this.item.id);
    }
}

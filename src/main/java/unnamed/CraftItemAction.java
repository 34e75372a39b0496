/*
 * Sends op 4 with its item's id; onItemAction hands it to the confirmation dialog for obtainType
 * 2.
 */
package unnamed;

class CraftItemAction implements Action {
    final DecorItem item;
    
    CraftItemAction(final DecorItem item) {
        super();
        this.item = item;
    }
    
    @Override
    public void run() {
        DecorManager.sendAction(4, 0, 0, this.item.id);
    }
}

/*
 * Runs DecorManager.onItemAction for its item when a cell's action button is clicked.
 */
package unnamed;

class UseItemAction implements Action {
    final DecorItem item;
    
    UseItemAction(final DecorItem item) {
        super();
        this.item = item;
    }
    
    @Override
    public void run() {
        DecorManager.onItemAction(this.item);
    }
}

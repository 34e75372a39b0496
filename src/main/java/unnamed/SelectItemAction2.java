/*
 * Toggles its item as DecorManager's trial selection when the selectable part of a cell is
 * clicked.
 */
package unnamed;

class SelectItemAction2 implements Action {
    final DecorItem item;
    
    SelectItemAction2(final DecorItem item) {
        super();
        this.item = item;
    }
    
    @Override
    public void run() {
        DecorManager.selectItem(this.item);
    }
}

package unnamed;

/**
 * Bag category chip of the menu: shows category index from the top of the list.
 */
class BagCategoryHandler implements Action {
    final MenuPanel menu;
    final int index;
    BagCategoryHandler(MenuPanel menu, int index) { this.menu = menu; this.index = index; }
    public void run() {
        this.menu.category = this.index;
        this.menu.scroller.setPos(0);
    }
}

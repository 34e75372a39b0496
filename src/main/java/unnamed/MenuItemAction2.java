/*
 * Touch action for one popup row: a -1 index turns to the next page, wrapping to the first, and
 * any other index runs that item.
 */
package unnamed;

class MenuItemAction2 implements Action {
    final ActionMenu menu;
    final int index;

    MenuItemAction2(ActionMenu menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    public void run() {
        if (index < 0) {
            menu.page = (menu.page + 1) % menu.pageCount();
            menu.selected = 0;
            return;
        }
        menu.runItem(index);
    }
}

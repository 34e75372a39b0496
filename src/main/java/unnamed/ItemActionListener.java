package unnamed;

/**
 * Runs when the item card of the menu's selected item closes: drops the selection, and the
 * remembered item too, so tapping the same item again opens its card again.
 */
class ItemActionListener implements Action {
    final MenuPanel menu;
    ItemActionListener(MenuPanel menu) { this.menu = menu; }
    public void run() {
        this.menu.selectedItem = null;
        MenuPanel.setLastRendered(this.menu, null);
    }
}

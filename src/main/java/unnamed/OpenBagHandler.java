package unnamed;

/**
 * "Hành trang" button of the menu: opens the whole bag (slot 99) on the equipment tab.
 */
class OpenBagHandler implements Action {
    final MenuPanel menu;
    OpenBagHandler(MenuPanel menu) { this.menu = menu; }
    public void run() { this.menu.openCategory(99); }
}

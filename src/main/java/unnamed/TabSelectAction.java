package unnamed;

/**
 * Tab of the profile menu: switches to tab (which also resets the scroll and selections).
 */
class TabSelectAction implements Action {
    final MenuPanel menu;
    final int tab;
    TabSelectAction(MenuPanel menu, int tab) {
        this.menu = menu;
        this.tab = tab;
    }
    @Override
    public void run() {
        this.menu.setTab(this.tab);
    }
}

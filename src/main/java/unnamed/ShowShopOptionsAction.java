/*
 * Calls the static MenuPanel.showShopOptions each time it runs.
 */
package unnamed;

class ShowShopOptionsAction implements Action {
    final MenuPanel menu;
    ShowShopOptionsAction(MenuPanel menu) { this.menu = menu; }
    @Override
	public void run() { MenuPanel.showShopOptions(); }
}

package unnamed;

/**
 * Hands the tap to the owning menu's onBack handler.
 */
class MenuPanelBackAction implements Action {
    final MenuPanel menu;
    MenuPanelBackAction(MenuPanel menu) { this.menu = menu; }
    @Override
	public void run() { this.menu.onBack(); }
}

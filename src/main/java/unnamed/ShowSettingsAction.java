/*
 * Calls AutoTarget.triggerAutoAction each time it runs; nothing on the menu is changed.
 */
package unnamed;

class ShowSettingsAction implements Action {
    final MenuPanel menu;
    ShowSettingsAction(MenuPanel menu) { this.menu = menu; }
    @Override
	public void run() { AutoTarget.triggerAutoAction(); }
}

/*
 * Resets only the menu's selectedMove to -1; pendingAction and the scroll position stay as they
 * are.
 */
package unnamed;

class ClearSlotAction implements Action {
    final MenuPanel menu;
    ClearSlotAction(MenuPanel menu) { this.menu = menu; }
    @Override
	public void run() { this.menu.selectedMove = -1; }
}

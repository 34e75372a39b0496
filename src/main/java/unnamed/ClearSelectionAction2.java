/*
 * Turns off the menu's pendingAction, sets selectedMove to -1 and rewinds its scroller to 0.
 */
package unnamed;

class ClearSelectionAction2 implements Action {
    final MenuPanel menu;
    ClearSelectionAction2(MenuPanel menu) { this.menu = menu; }
    @Override
	public void run() { this.menu.pendingAction = false; this.menu.selectedMove = -1; this.menu.scroller.setPos(0); }
}

/*
 * Counterpart of ClearSelectionAction2: sets pendingAction true, selectedMove to -1 and scrolls to
 * 0.
 */
package unnamed;

class SelectAllAction implements Action {
    final MenuPanel menu;
    SelectAllAction(MenuPanel menu) { this.menu = menu; }
    @Override
	public void run() { this.menu.pendingAction = true; this.menu.selectedMove = -1; this.menu.scroller.setPos(0); }
}

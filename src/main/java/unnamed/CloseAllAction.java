/*
 * Button callback that forwards to closeAll on the MenuPanel it was built with.
 */
package unnamed;

class CloseAllAction implements Action {
    final MenuPanel menu;
    CloseAllAction(MenuPanel menu) { this.menu = menu; }
    @Override
	public void run() { this.menu.closeAll(); }
}

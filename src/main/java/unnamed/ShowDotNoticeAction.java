/*
 * Shows the stored name followed by a period as a game message.
 */
package unnamed;

class ShowDotNoticeAction implements Action {
    final String name; final MenuPanel menu;
    ShowDotNoticeAction(MenuPanel menu, String name) { this.menu = menu; this.name = name; }
    @Override
	public void run() { Game.showMessage(this.name + "."); }
}

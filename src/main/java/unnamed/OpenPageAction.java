/*
 * Asks the GameClient singleton to open the page whose id was given at construction.
 */
package unnamed;

class OpenPageAction implements Action {
    final int pageId; final MenuPanel menu;
    OpenPageAction(MenuPanel menu, int pageId) { this.menu = menu; this.pageId = pageId; }
    @Override
	public void run() { GameClient.getInstance().openPage(this.pageId); }
}

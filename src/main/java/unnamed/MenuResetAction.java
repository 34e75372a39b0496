/*
 * Closes the current screen, then returns the given menu to its first entry with scroll reset to
 * zero.
 */
package unnamed;

class MenuResetAction implements Action {

    final MenuScreen menu;

    MenuResetAction(MenuScreen menuscreen) {
        menu = menuscreen;
    }

    @Override
    public void run() {
        Game.currentScreen.close();
        MenuScreen menu2 = menu;
        menu.scroll = 0;
        menu2.selection = 0;
    }
}

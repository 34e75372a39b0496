/*
 * Closes help by showing the world and discarding the shared HelpScreen and its text.
 */
package unnamed;

class HelpCloseListener implements Action {
    final HelpScreen owner;

    HelpCloseListener(HelpScreen screen) {
        owner = screen;
    }

    public void run() {
        Game.world.show();
        HelpScreen.setInstance((HelpScreen) null);
        owner.lines = null;
    }
}

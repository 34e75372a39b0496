package unnamed;

/** "Đóng" on the credits screen: back to the screen it was opened from (the world if none). */
class ChangelogCloseAction implements Action {
    final ChangelogScreen screen;

    ChangelogCloseAction(ChangelogScreen screen) {
        this.screen = screen;
    }

    /** Dropping the instance makes the next open reload the text. */
    public void run() {
        BaseScreen back = ChangelogScreen.getReturnScreen(screen);
        ChangelogScreen.setInstance(null);
        if (back != null) {
            back.show();
        } else if (Game.world != null) {
            Game.world.show();
        }
    }
}

package unnamed;

/**
 * Action that dismisses the current overlay by clearing Game.dialog.
 */
class ScreenResetAction implements Action {

    final GameScreen owner;

    ScreenResetAction(final GameScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Game.dialog = null;
    }

}

package unnamed;

class CloseAction implements Action {
    final TrainingScreen screen;

    CloseAction(TrainingScreen screen) {
        this.screen = screen;
    }

    public void execute() {
        // Pops only when this screen is on top, so a late close leaves other screens alone.
        if (Game.currentScreen == this.screen) Game.popScreen();
    }
}

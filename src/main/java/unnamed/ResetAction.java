package unnamed;

class ResetAction implements Action {
    final TrainingScreen screen;

    ResetAction(TrainingScreen screen) {
        this.screen = screen;
    }

    public void run() {
        // Only starts the checks and the confirm dialog, not the reset itself.
        this.screen.resetPoints();
    }
}

package unnamed;

class ResetConfirmAction implements Action {
    final TrainingScreen screen;

    ResetConfirmAction(TrainingScreen screen) {
        this.screen = screen;
    }

    public void run() {
        // Runs after the user confirms. Pending allocations are not cleared here.
        SkillData.requestAll();
    }
}

/*
 * Button action that forwards a press to its training screen's confirm step.
 */
package unnamed;

class ConfirmAction implements Action {
    final TrainingScreen screen;

    ConfirmAction(TrainingScreen screen) {
        this.screen = screen;
    }

    public void run() {
        this.screen.confirm();
    }
}

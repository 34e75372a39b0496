/*
 * Per-slot minus button that lowers one pending allocation on the training screen, never below
 * zero and only while the index fits the current array.
 */
package unnamed;

class DecreaseAction implements Action {
    final TrainingScreen screen;
    final int index;

    DecreaseAction(TrainingScreen screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    public void run() {
        if (this.index < this.screen.allocated.length
                && this.screen.allocated[this.index] > 0) {
            this.screen.allocated[this.index]--;
        }
    }
}

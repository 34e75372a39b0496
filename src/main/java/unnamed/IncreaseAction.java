/*
 * Per-slot plus button that raises one pending allocation when canAllocate allows it; the length
 * check keeps the index inside the current array.
 */
package unnamed;

class IncreaseAction implements Action {
    final TrainingScreen screen;
    final int index;

    IncreaseAction(TrainingScreen screen, int index) {
        this.screen = screen;
        this.index = index;
    }

    public void run() {
        if (this.index < this.screen.allocated.length
                && this.screen.canAllocate(this.index)) {
            this.screen.allocated[this.index]++;
        }
    }
}

/*
 * Cancelling only clears the current dialog; it moves no coins and makes no server call.
 */
package unnamed;

class TrainCancelAction implements Action {
    final TrainAction parent;

    TrainCancelAction(TrainAction paramL) {
        this.parent = paramL;
    }

    public void run() {
        Game.currentDialog = null;
    }
}

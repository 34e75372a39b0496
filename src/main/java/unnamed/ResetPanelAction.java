/*
 * If a reset is pending, clears the flag, returns to the main view, resets the item list and
 * message, and picks the retrain phase when canRetrain holds, else the list phase; otherwise it
 * clears the selection and refreshes the panel.
 */
package unnamed;

class ResetPanelAction implements Action {

    final TrainScreen owner;

    ResetPanelAction(TrainScreen owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.pendingReset) {
            owner.pendingReset = false;
            owner.view = owner.mainView;
            owner.itemList.reset();
            owner.message = new String[]{""};
            if (owner.canRetrain) {
                owner.phase = owner.phaseRetrain;
            } else {
                owner.phase = owner.phaseList;
            }
        } else {
            owner.clearSelection();
            owner.panel.refresh();
        }
    }
}

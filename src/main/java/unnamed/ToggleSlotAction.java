/*
 * Reselects the training screen's current tab, passing true as the second argument.
 */
package unnamed;

class ToggleSlotAction implements Action {

    final TrainScreen owner;

    ToggleSlotAction(TrainScreen owner) {
        this.owner = owner;
    }

    public void run() {
        owner.selectTab(owner.tab, true);
    }
}

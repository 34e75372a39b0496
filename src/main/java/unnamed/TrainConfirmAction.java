/*
 * Deducts the screen's cost locally, then sends a magic training request for slot code 21 or a
 * normal one otherwise, and refreshes.
 */
package unnamed;

class TrainConfirmAction implements Action {
    final TrainAction parent;

    TrainConfirmAction(TrainAction paramL) {
        this.parent = paramL;
    }

    public void run() {
        // A balance exactly equal to the cost is enough; only a smaller one is refused.
        if (Game.state.player.coins < parent.screen.cost) {
            Game.showMessage("Không đủ tiền");
        } else {
            Game.state.player.coins -= parent.screen.cost;
            if (DialogManager.slotCodes[DialogManager.slotIndex] == 21) {
                GameClient.getInstance().trainMagic(1);
            } else {
                GameClient.getInstance().trainNormal(1);
            }
            Game.refreshView();
        }
    }
}

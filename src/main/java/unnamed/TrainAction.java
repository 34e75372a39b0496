/*
 * When the player has a training target, asks to confirm paying the screen's cost, with
 * TrainConfirmAction and TrainCancelAction as the two outcomes; without a target nothing happens.
 */
package unnamed;

class TrainAction implements Action {

    final DialogManager screen;

    TrainAction(DialogManager paramDialog) {
        this.screen = paramDialog;
    }

    public void run() {
        if (Game.state.player.trainingTarget != null) {
            if (Game.state.player.canTrain()) {
                Game.confirm("Bạn phải mất " + CurrencyHelper.formatAmount(0, this.screen.cost) + " để luyện.", 
                             new TrainConfirmAction(this), new TrainCancelAction(this));
            } else {
                // When training is not possible, slot code 21 picks the second message and any
                // other code picks the first.
                String msg = (DialogManager.slotCodes[DialogManager.slotIndex] != 21) ? "Chưa đặt ngọc" : "Chưa đặt luyện kim dược";
                Game.showMessage(msg);
            }
        }
    }
}

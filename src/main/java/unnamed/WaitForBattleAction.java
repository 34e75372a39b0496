/*
 * Sends a battle request with the selected training entry's minimum level and the stored units,
 * slot and targets, then marks the owner screen waiting with status text, stops auto-training and
 * shows a wait message.
 */
package unnamed;

import java.util.Vector;

class WaitForBattleAction implements Action {

    final Vector units;
    final int slot;
    final Vector targets;
    final PrepScreen owner;

    WaitForBattleAction(PrepScreen owner, Vector units, int slot, Vector targets) {
        this.owner = owner;
        this.units = units;
        this.slot = slot;
        this.targets = targets;
    }

    public void run() {
        GameClient.instance().sendBattleRequest(TrainScreen.selected.minLevel, units, slot, targets, -1);
        owner.screen.waiting = true;
        owner.screen.statusText = "Xin chờ";
        TrainScreen.autoTraining = false;
        Game.showMessage("Xin chờ");
    }
}

/*
 * Sends a leave request through MatchState.sendLeave when the action runs.
 */
package unnamed;

class RefreshAction4 implements Action {
    final BattleScreen2 owner;

    RefreshAction4(BattleScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        MatchState.sendLeave();
    }
}

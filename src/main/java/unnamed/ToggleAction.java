/*
 * Sends MatchState's chat flag with the value true when the action runs.
 */
package unnamed;

class ToggleAction implements Action {
    final BattleScreen2 owner;

    ToggleAction(BattleScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        MatchState.sendChatFlag(true);
    }
}

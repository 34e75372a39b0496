/*
 * Sends a play with first argument 0 and the stored option; SelectOptionAction sends the same with
 * 1.
 */
package unnamed;

class SelectAlternateAction implements Action {
    final int option;
    final BattleScreen2 owner;

    SelectAlternateAction(BattleScreen2 owner, int option) {
        this.owner = owner;
        this.option = option;
    }

    public void run() {
        MatchState.sendPlay(0, this.option);
    }
}

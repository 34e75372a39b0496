/*
 * Sends a play with first argument 1 and the option fixed at construction; SelectAlternateAction
 * uses 0.
 */
package unnamed;

class SelectOptionAction implements Action {
    final int option;
    final BattleScreen2 owner;

    SelectOptionAction(BattleScreen2 owner, int option) {
        this.owner = owner;
        this.option = option;
    }

    public void run() {
        MatchState.sendPlay(1, this.option);
    }
}

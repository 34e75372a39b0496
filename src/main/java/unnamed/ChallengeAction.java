/*
 * Challenges one listed opponent by sending that Soldier's id through MatchState.sendTimed when
 * its fight button is pressed.
 */
package unnamed;

class ChallengeAction implements Action {

    final unnamed.Soldier opponent;
    final OpponentListPainter parent;

    ChallengeAction(OpponentListPainter parent, unnamed.Soldier opponent) {
        this.parent = parent;
        this.opponent = opponent;
    }

    public void run() {
        unnamed.MatchState.sendTimed(opponent.id);
    }
}

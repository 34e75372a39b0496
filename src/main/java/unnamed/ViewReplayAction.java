/*
 * Asks for a replay of one history row by sending that row's first element to MatchState.sendPick.
 */
package unnamed;

class ViewReplayAction implements Action {

    final int[] result;
    final HistoryListPainter parent;

    ViewReplayAction(HistoryListPainter parent, int[] result) {
        this.parent = parent;
        this.result = result;
    }

    public void run() {
        unnamed.MatchState.sendPick(result[0]);
    }
}

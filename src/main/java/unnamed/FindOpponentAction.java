/*
 * Starts an opponent search with sendFlag(false), the same call the fight tab makes on entry.
 */
package unnamed;

class FindOpponentAction implements Action {

    final ArenaScreen arena;

    FindOpponentAction(ArenaScreen arena) {
        this.arena = arena;
    }

    public void run() {
        unnamed.MatchState.sendFlag(false);
    }
}

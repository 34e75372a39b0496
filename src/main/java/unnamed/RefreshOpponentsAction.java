/*
 * Requests a new opponent list with sendFlag(true), unlike the plain search, which passes false.
 */
package unnamed;

class RefreshOpponentsAction implements Action {

    final ArenaScreen arena;

    RefreshOpponentsAction(ArenaScreen arena) {
        this.arena = arena;
    }

    public void run() {
        unnamed.MatchState.sendFlag(true);
    }
}

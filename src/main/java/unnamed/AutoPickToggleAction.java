/*
 * Flips the MatchState login-cached flag, which the fight tab labels as the auto-move toggle.
 */
package unnamed;

class AutoPickToggleAction implements Action {

    final ArenaScreen arena;

    AutoPickToggleAction(ArenaScreen arena) {
        this.arena = arena;
    }

    public void run() {
        unnamed.MatchState.setLoginCached(!unnamed.MatchState.isLoginCached());
    }
}

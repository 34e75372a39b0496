package unnamed;

/** "Lưu đội": sends an arena team (0 attack, 1 defence) as it stands in the grid. */
class SaveTeamAction implements Action {
    final ArenaScreen arena;
    final int team;

    SaveTeamAction(ArenaScreen arena, int team) {
        this.arena = arena;
        this.team = team;
    }

    public void run() {
        MatchState.sendDeck(team, arena.teams[team]);
    }
}

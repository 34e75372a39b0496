package unnamed;

class ClearAndStopAction implements Action {
    final BattleScreen2 owner;

    ClearAndStopAction(BattleScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        // matchKey is zeroed before returning to the map.
        MatchState.matchKey = 0;
        Game.world.show();
    }
}

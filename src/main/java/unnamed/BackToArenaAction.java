package unnamed;

/** "Về Đấu trường" on a battle's result: leaves the battle for the arena screen. */
class BackToArenaAction implements Action {
    final BattleScreen2 owner;

    BackToArenaAction(BattleScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        BattleScreen2.exitBattle();
        ArenaScreen.open();
    }
}

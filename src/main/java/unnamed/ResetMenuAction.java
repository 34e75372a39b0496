/*
 * Exits the battle through the static BattleScreen2.exitBattle when the action runs.
 */
package unnamed;

class ResetMenuAction implements Action {
    final BattleScreen2 owner;

    ResetMenuAction(BattleScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        BattleScreen2.exitBattle();
    }
}

package unnamed;

class LayoutAction implements Action {
    final BattleScreen2 owner;

    LayoutAction(BattleScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        // Closes the owning screen; BattleScreen2 asks before a ranked battle is left.
        owner.close();
    }
}

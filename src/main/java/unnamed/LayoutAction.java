package unnamed;

class LayoutAction implements Action {
    final BattleScreen2 owner;

    LayoutAction(BattleScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        // Closes the owning screen directly.
        owner.close();
    }
}

package unnamed;

/** Walks the player to the given NPC. */
class NavigateToAction implements Action {
    final BattleActor destination;

    NavigateToAction(BattleActor destination) {
        this.destination = destination;
    }

    /**
     * Nothing happens without a world or destination, and errors while walking are swallowed.
     */
    public void execute() {
        try {
            BattleScreen world = Game.battle;
            if (world == null || destination == null) return;
            AutoTarget.moveToTarget(world, destination);
        } catch (Throwable ignored) { /* no target, keep state clean */ }
    }
}

package unnamed;

/** Walks the player to the given NPC. */
class NavigateToAction implements Action {
    final Sprite3 destination;

    NavigateToAction(Sprite3 destination) {
        this.destination = destination;
    }

    /**
     * Nothing happens without a world or destination, and errors while walking are swallowed.
     */
    public void run() {
        try {
            GameWorld world = Game.world;
            if (world == null || destination == null) return;
            AutoTarget.moveToTarget(world, destination);
        } catch (Throwable ignored) { /* no target, keep state clean */ }
    }
}

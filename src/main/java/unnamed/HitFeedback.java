package unnamed;

/**
 * Screen feedback of a landed hit: the camera shakes for a few frames (GameWorld.hitStop), longer
 * for a critical or strong hit (strength 150 or more), briefly for an elemental one (kind 1).
 */
final class HitFeedback {
    static void trigger(int strength, boolean critical, int kind) {
        GameWorld w = Game.world;
        if (w == null) return;
        int frames = critical ? 8 : strength >= 150 ? 4 : kind == 1 ? 2 : 0;
        if (frames > w.hitStop) w.hitStop = frames;
    }
}

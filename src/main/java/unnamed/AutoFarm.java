package unnamed;

/**
 * Auto fishing, started from the profile's action button while a line is out: it reels on each
 * bite and casts again after each catch, from the spot where it started. Walking away, losing the
 * water, a failed cast (FishingEffects.handleMessage) or opening the auto fight ends it.
 */
final class AutoFarm {
    static boolean running;
    private static int startX, startY;
    /** No new cast before this time, so a catch shows before the next line goes out. */
    private static long nextCast;

    static void start() {
        GameWorld w = Game.world;
        if (w == null || w.player == null) return;
        running = true;
        startX = w.player.x;
        startY = w.player.y;
        nextCast = 0L;
    }

    static void stop() {
        running = false;
    }

    /** Called each frame with the auto fight's update. */
    static void update() {
        GameWorld w = Game.world;
        if (!running || w == null || w.player == null) return;
        if (AutoBattle.running || Math.abs(w.player.x - startX) > 24 || Math.abs(w.player.y - startY) > 24) {
            stop();
            return;
        }
        if (Game.currentScreen != w || Game.dialog != null) return;
        long now = System.currentTimeMillis();
        if (FishingEffects.isFishing()) {
            nextCast = now + 2500L;
            if (FishingEffects.isBiting()) AutoTarget.fishAction();
        } else if (now >= nextCast) {
            if (!FishingEffects.canCast()) {
                stop();
                return;
            }
            nextCast = now + 2500L;
            AutoTarget.fishAction();
        }
    }
}

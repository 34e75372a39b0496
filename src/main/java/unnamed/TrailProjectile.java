/*
 * Walks a straight path from a start point to a target, leaving two effects at each point, one 3
 * px right of and 15 px below the other. The path is precomputed with a point about every 30 px of
 * |dx|+|dy|. Each tick drops the effects at the current point and advances. At the end, the last
 * point is set to the target, effects are added there, finished is set and the target's spawnX is
 * shown as damage unless it is 0 or 2000000.
 */
package unnamed;

public class TrailProjectile extends Effect {
    private int[] pathX;
    private int[] pathY;
    public int dx;
    public int dy;
    public int distance;
    public int step;
    public int startDelay = 0;
    public int endDelay = 0;
    public int targetX;
    public int targetY;
    Actor target = null;

    public void tick() {
        // Step 0 places nothing, so the start point itself gets no trail.
        if (step >= 1) {
            spawnEffect(pathX[step] + 3, pathY[step] + 15, 52);
            spawnEffect(pathX[step], pathY[step], 51);
        }

        if (step < pathX.length) {
            ++step;
        }

        // E.g. dx 90 and dy 0 give points x, x+30 and x+60: effects appear at x+30, then x+60, and
        // the last point becomes x+90 and gets its own pair.
        if (step >= pathX.length) {
            step = pathX.length - 1;
            pathX[step] = targetX;
            pathY[step] = targetY;
            spawnEffect(pathX[step] + 3, pathY[step] + 15, 52);
            spawnEffect(pathX[step], pathY[step], 51);
            finished = true;
            if (target != null && target.spawnX != 0 && target.spawnX != 2000000) {
                Game.world.showText("-" + target.spawnX, 0, target.x + 0, target.y + target.speed - 15, 1, -2);
            }
        }

    }

    public TrailProjectile(int fromX, int fromY, int toX, int toY, Actor victim) {
        super();
        target = victim;
        x = fromX;
        y = fromY;
        targetX = toX;
        targetY = toY;
        computePath();
    }

    public void computePath() {
        dx = targetX - x;
        dy = targetY - 0 - y;
        distance = MathUtil.angle(dx, dy);
        // At least two points are made, so a zero-length shot still takes two ticks.
        int count = (Math.abs(dx) + Math.abs(dy)) / 30;
        if (count < 2) {
            count = 2;
        }

        pathX = new int[count];
        pathY = new int[count];

        for (int i = 0; i < count; ++i) {
            pathX[i] = x + i * dx / count;
            pathY[i] = y + i * dy / count;
        }

    }

    public void spawnEffect(int px, int py, int kind) {
        EffectList.addFgItem(new Effect(px, py, kind));
    }
}

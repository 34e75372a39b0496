/*
 * Plays a delayed shot that first rises, then travels in a straight line to a target. After delay
 * runs out, the sprite climbs 10 px per tick from 30 px below the start to groundY, 60 px above
 * it, and stage then counts up. At stage 2 a background effect is added, from stage 6 the
 * projectile is drawn, and at stage 7 it steps along the precomputed path. At the last point the
 * path is snapped to the target, an impact effect is added, finished is set and the target's
 * spawnX is shown as damage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArrowShot extends Effect {
    private int[] pathX;
    private int[] pathY;
    public int dx;
    public int dy;
    public int step;
    public int stage;
    public int groundY;
    public int shake = 0;
    public int targetX;
    public int targetY;
    public int spriteIndex;
    short spriteId;
    byte animPhase;
    byte flapPhase;
    int delay;
    boolean landed;
    Actor target = null;

    public void tick() {
        animPhase = (byte) ((animPhase + 1) % 3);
        flapPhase = (byte) ((flapPhase + 1) % 2);
        // delay must reach -1 before anything moves, so a startDelay of 0 starts on the first
        // tick.
        if (delay >= 0) {
            --delay;
        }

        if (delay < 0) {
            if (y > groundY) {
                y -= 10;
            }

            // stage stops at 7, the value that lets step advance.
            if (y <= groundY && stage <= 6) {
                ++stage;
            }

            if (stage == 2) {
                EffectList.addBg(x, y, 54);
            }

            if (stage >= 6 && !landed) {
                landed = true;
            }

            if (stage > 6 && step < pathX.length) {
                ++step;
            }

            // The path's own last point lies one step short of the target, so it is overwritten
            // with the exact target before finishing.
            if (step >= pathX.length) {
                step = pathX.length - 1;
                pathX[step] = targetX;
                pathY[step] = targetY;
                EffectList.addFg(targetX, targetY, 53);
                finished = true;
                // spawnX values of 0 and 2000000 show no text.
                if (target != null && target.spawnX != 0 && target.spawnX != 2000000) {
                    Game.world.showText("-" + target.spawnX, 0, target.x + 0, target.y + target.speed - 15, 1, -2);
                }
            }
        }

    }

    public ArrowShot(int fromX, int fromY, int toX, int toY, Actor victim, int startDelay) {
        super();
        spriteId = 55;
        target = victim;
        x = fromX;
        y = fromY + 30;
        targetX = toX;
        targetY = toY;
        spriteIndex = 15;
        groundY = fromY - 60;
        delay = startDelay;
        computePath();
    }

    /**
     * The path starts at (x, groundY) rather than the start y, because the rise ends there. Points
     * are spaced about 20 px of |dx|+|dy| apart, with at least two; e.g. dx 100 and dy 60 give 8
     * points at x + i*100/8, the last at 7/8 of the way.
     */
    public void computePath() {
        dx = targetX - x;
        dy = targetY - 0 - groundY;
        int count = (Math.abs(dx) + Math.abs(dy)) / 20;
        if (count < 2) {
            count = 2;
        }

        pathX = new int[count];
        pathY = new int[count];

        for (int i = 0; i < count; ++i) {
            pathX[i] = x + i * dx / count;
            pathY[i] = groundY + i * dy / count;
        }

    }

    public void paint(Graphics g) {
        if (delay < 0) {
            Image image;
            // The rising sprite alternates between the top and bottom halves of its image each
            // tick and is hidden once groundY is reached.
            if (y > groundY) {
                image = Assets.getEffectImage(spriteId);
                if (image != null) {
                    g.drawRegion(image, 0, flapPhase * image.getHeight() / 2, image.getWidth(), image.getHeight() / 2, 0, x, y, 3);
                }
            }

            if (landed) {
                image = Assets.getImage(spriteIndex);
                if (image != null) {
                    g.drawRegion(image, 0, animPhase * Projectile.sizes[1][spriteIndex], Projectile.sizes[0][spriteIndex], Projectile.sizes[1][spriteIndex], 0, pathX[step], pathY[step], 3);
                }
            }

        }
    }
}

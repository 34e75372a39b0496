/*
 * Invisible effect that flies 10 px per tick toward an actor, leaving a particle trail: kind 35
 * when built with altParticle, else kind 4. Within 10 px it stops moving, and on each even
 * Game.tick it adds five jittered kind-35 particles around the actor's current position. After the
 * fourth such pulse it leaves fgList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SeekingOrb extends Effect {
    Actor target;
    private boolean homing;
    private boolean reached = false;
    int pulseCount = 0;

    public void paint(Graphics g) {
    }

    public void tick() {
        if (!reached) {
            int heading = MathUtil.angle(target.x - x, -(target.y - y));
            int stepX = 10 * MathUtil.cos(heading) >> 10;
            int stepY = -(10 * MathUtil.sin(heading)) >> 10;
            x += stepX;
            y += stepY;
            EffectList.addFg(x, y, homing ? 35 : 4);
            if (MathUtil.distance(x, y, target.x, target.y) <= 10) {
                reached = true;
            }
        } else if (Game.tick % 2 == 0) {
            for (int i = 0; i < 5; ++i) {
                // Jitter is 20 minus random(40) across and 10 minus random(20) down, applied
                // around the target's live position.
                byte jitterX = (byte) (20 - Assets.random(40));
                byte jitterY = (byte) (10 - Assets.random(20));
                EffectList.addFg(target.x + jitterX, target.y + jitterY, 35);
            }

            ++pulseCount;
            if (pulseCount > 3) {
                EffectList.fgList.removeElement(this);
            }
        }

    }

    public SeekingOrb(Actor victim, int fromX, int fromY, boolean altParticle) {
        super();
        x = fromX;
        y = fromY;
        target = victim;
        homing = altParticle;
    }
}

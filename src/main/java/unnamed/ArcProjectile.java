/*
 * Moves an effect along a circular arc from a launch point to a hit point and plays the impact
 * there. The constructor picks a pivot beside the midpoint of the launch-to-hit segment, pushed
 * out along its normal, and stores the radius and the start and end angles about that pivot. Each
 * tick swings the angle by turnRate and places the effect on that circle. Once the angle is within
 * turnRate of hitAngle, the impact text, particles and follow-up effects are queued and the object
 * leaves EffectList.bgList. Variant 1 shows no text and ends with a BurstEffect carrying drops.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ArcProjectile extends Effect {
    private short startX;
    private short startY;
    private short targetX;
    private short targetY;
    /**
     * Degrees added to angle per tick, and also the arrival tolerance; tick lowers it to between 6
     * and 10 whenever a step covers more than 10 px.
     */
    private short turnRate = 10;
    private short angle;
    private short launchAngle;
    private short hitAngle;
    private short distance;
    private short originX;
    private short originY;
    /**
     * +1 when the hit point lies left of the launch point, otherwise -1; it sets which way the
     * angle turns and which side of the segment the pivot sits on.
     */
    private short direction;
    private int damage;
    int[] animFrames = new int[]{0, 2, 4};
    public Vector drops;
    int prevX;
    int prevY;

    public void tick() {
        // Position is the pivot plus the radius along the angle; the trig products are shifted
        // right by 10 bits to bring them back to pixels.
        angle = (short) MathUtil.normalizeAngle(angle + turnRate * direction);
        int offsetX = distance * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
        int offsetY = -(distance * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
        prevX = x;
        prevY = y;
        // Variant 1 leaves x unchanged, so its body moves only vertically.
        if (variant != 1) {
            x = targetX + offsetX;
        }

        y = targetY + offsetY;
        int moved = MathUtil.distance(prevX, prevY, x, y);
        // E.g. a 17 px step gives 17 % 10 / 2 = 3, so turnRate becomes 7; steps of 10 px or less
        // keep the previous rate.
        if (moved > 10) {
            turnRate = (short) (10 - moved % 10 / 2);
        }

        // the arc has swung round to the hit point
        if (MathUtil.abs(angle - hitAngle) < turnRate) {
            if (variant != 1) {
                if (damage != 0) {
                    Game.world.showText("-" + damage, 0, startX + 0, startY - 45, 1, -2);
                } else {
                    Game.world.showText("MISS", 0, startX + 0, startY - 45, 1, -2);
                }
            }

            EffectList.addBg(startX, startY - 10, 12);
            ParticleGroup particles;
            if (variant != 1) {
                particles = new ParticleGroup(startX, startY, 28, 3, 32, 31, false, false);
                EffectList.fgList.addElement(particles);
            } else {
                particles = new ParticleGroup(startX, startY, 28, 3, 32, 31, false, true);
                EffectList.bgList.addElement(particles);
                EffectList.addBg(startX, startY, 48);
            }

            // Leaving bgList is what ends the arc, since the impact branch sets no flag of its
            // own.
            EffectList.bgList.removeElement(this);
            if (variant == 1) {
                EffectList.fgList.addElement(new BurstEffect(startX, startY, drops));
            }
        }

    }

    public ArcProjectile(int hitX, int hitY, int fromX, int fromY, int hitDamage) {
        super();
        damage = hitDamage;
        if (hitX < fromX) {
            direction = 1;
        } else {
            direction = -1;
        }

        startX = (short) hitX;
        startY = (short) hitY;
        x = (short) fromX;
        originX = (short) x;
        y = (short) fromY;
        originY = (short) y;
        // angle starts as the direction from the launch point to the hit point and is kept as
        // launchAngle for paint; below it is replaced by the angle about the pivot.
        angle = (short) MathUtil.angle(hitX - fromX, -(hitY - fromY));
        launchAngle = angle;
        int span = MathUtil.distance(hitX, hitY, fromX, fromY);
        int midX = span / 2 * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
        int midY = -(span / 2 * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
        int normal = MathUtil.normalizeAngle(angle + 90 * direction);
        int bulge = span / 3;
        int tilt;
        // tilt is half the launch angle's distance from 90, or from 270 past 180, so launches near
        // those angles bulge deeper. E.g. with a 90 px span, launchAngle 0 gives tilt 45 and bulge
        // 30, while launchAngle 90 gives tilt 0 and bulge 75.
        if (launchAngle < 180) {
            tilt = MathUtil.abs(launchAngle - 90) / 2;
        } else {
            tilt = MathUtil.abs(launchAngle - 270) / 2;
        }

        bulge += 45 - tilt;
        int bulgeX = bulge * MathUtil.cos(MathUtil.normalizeAngle(normal)) >> 10;
        int bulgeY = -(bulge * MathUtil.sin(MathUtil.normalizeAngle(normal))) >> 10;
        // Pivot = launch point + half the segment + bulge along the normal; distance is then the
        // circle's radius, measured to the launch point.
        targetX = (short) (fromX + midX + bulgeX);
        targetY = (short) (fromY + midY + bulgeY);
        distance = (short) MathUtil.distance(targetX, targetY, fromX, fromY);
        // angle now points from the pivot to the launch point and hitAngle from the pivot to the
        // hit point; tick swings from the first to the second.
        angle = (short) MathUtil.angle(fromX - targetX, -(fromY - targetY));
        hitAngle = (short) MathUtil.angle(hitX - targetX, -(hitY - targetY));
    }

    public void paint(Graphics g) {
        // The arc image sits on the straight launch line at the distance already covered from the
        // origin, not on the circle itself.
        g.drawImage(Assets.arcImage, originX + (MathUtil.distance(originX, originY, x, y) * MathUtil.cos(MathUtil.normalizeAngle(launchAngle)) >> 10), originY + (-(MathUtil.distance(originX, originY, x, y) * MathUtil.sin(MathUtil.normalizeAngle(launchAngle))) >> 10), 3);
        if (variant == 1) {
            g.drawImage(Assets.targetImage, x, y, 3);
        } else {
            // Otherwise three 14x14 frames, each with its own counter wrapping after 4, are
            // jittered a few pixels around the body on every paint.
            for (int i = 0; i < 3; ++i) {
                Assets.drawFrame(g, 4, 0, animFrames[i] * 14, 14, 14, x + Assets.random(10) - 5, y + Assets.random(10) - 10, 3);
                ++animFrames[i];
                if (animFrames[i] >= 5) {
                    animFrames[i] = 0;
                }
            }
        }

    }
}

/*
 * Animated projectile that flies to a target point, then either leaves a timed impact mark (a
 * miss) or shows damage text and an effect (a hit). init sets the start, target and angles. After
 * that, tick moves two points each frame: the missile at (x, y), and a shadow at (drawX, drawY)
 * that starts 30 px lower. paint draws both. The object sits in GameWorld.missiles while in
 * flight, and on a miss it also sits in Game.world.timedSprites until its lifetime runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Missile3 extends Actor3 {
    private byte kind;
    private byte direction;
    private byte speed;
    /**
     * Frames left before a landed miss is removed from timedSprites. It stays 0 while the missile
     * is in flight.
     */
    private byte lifetime = 0;
    public short x;
    public short y;
    public short drawX;
    public short drawY;
    public short targetX;
    public short targetY;
    public short launchAngle;
    public short aimAngle;
    /**
     * Chosen at init: true plays the damage-text landing, false the impact-mark landing.
     */
    public boolean hit;
    int damage;

    public Missile3(byte kind) {
        this.kind = kind;
    }

    public void tick() {
        // trigonometric values are fixed-point, scaled by 1024
        int stepX = (speed * MathUtil.cos(launchAngle)) >> 10;
        // y is negated because screen y grows downward while the angles use upward y. The shift
        // acts on the negated product, so it rounds toward negative infinity.
        int stepY = -((speed * MathUtil.sin(launchAngle))) >> 10;
        x = (short) (x + stepX);
        y = (short) (y + stepY);

        // The shadow moves at the same speed along its own angle, so it meets the missile at the
        // target.
        int aimStepX = (speed * MathUtil.cos(aimAngle)) >> 10;
        int aimStepY = -((speed * MathUtil.sin(aimAngle))) >> 10;
        drawX = (short) (drawX + aimStepX);
        drawY = (short) (drawY + aimStepY);

        // Landing triggers within two steps of the target, so a fast missile cannot skip past it.
        // The lifetime check stops it from landing twice.
        if (lifetime == 0 && MathUtil.distance(targetX, targetY, x, y) <= speed * 2) {
            drawX = x = targetX;
            drawY = y = targetY;
            speed = 0;
            if (!hit) {
                // A miss lingers for 20 plus Assets.random(30) frames and draws an impact just
                // below the landing point.
                lifetime = (byte) (Assets.random(30) + 20);
                Game.world.timedSprites.addElement(this);
                Game.world.showImpact(x, (short) (y + 10));
            } else {
                if (damage != 0) {
                    Game.world.showText(new StringBuffer("-").append(damage).toString(), 0, x, y - 15, 1, -2);
                }
                EffectList.addBg(x, y - 20, 12);
            }
            GameWorld.missiles.removeElement(this);
        } else if (MathUtil.distance(targetX, targetY, x, y) > 1000) {
            GameWorld.missiles.removeElement(this);
        }
        // Counts down only after a miss has landed, and removes the mark on the frame it reaches
        // 0.
        if (lifetime > 0 && --lifetime == 0) {
            Game.world.timedSprites.removeElement(this);
        }
    }

    public void paint(Graphics g) {
        if (Assets.getImage(kind) != null) {
            // Anchor 17 (TOP|HCENTER) puts the shadow centred under drawX. The sprite uses anchor
            // 3 (HCENTER|VCENTER) at x, y.
            g.drawImage(Assets.shadow, drawX, drawY, 17);
            Image img = Assets.getImage(kind);
            if (img != null) {
                // The frame's row is picked by the direction index times the frame height for this
                // kind, and colTable supplies the transform for that direction.
                g.drawRegion(img, 0, Projectile.rowTable[direction] * Projectile.sizes[1][kind], Projectile.sizes[0][kind], Projectile.sizes[1][kind], Projectile.colTable[direction], (int) x, (int) y, 3);
            }
        }
    }

    public void init(int ownerId, int startX, int startY, int damage, byte kind, int targetX, int targetY, byte speed, boolean hit) {
        this.damage = damage;
        this.hit = hit;
        this.speed = speed;
        int dx = targetX - startX;
        int dy = targetY - startY;
        drawX = x = (short) startX;
        y = (short) startY;
        this.targetX = (short) targetX;
        this.targetY = (short) targetY;
        // The shadow starts 30 px below the missile, which is why aimAngle is computed separately
        // from launchAngle.
        drawY = (short) (startY + 30);
        // Both dy terms are negated to match tick's upward-y angle convention. direction picks the
        // sprite frame from the launch angle.
        direction = (byte) Projectile.angleToIndex(MathUtil.angle(dx, -dy));
        launchAngle = (short) MathUtil.angle(targetX - startX, -(targetY - startY));
        aimAngle = (short) MathUtil.angle(targetX - drawX, -(targetY - drawY));
    }
}

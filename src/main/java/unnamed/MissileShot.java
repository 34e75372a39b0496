/*
 * Drops a missile onto a fixed point, starting 100 px left of it and 200 px above. Each tick speed
 * grows by 1, a trail effect is left at the current spot and the missile moves speed px toward the
 * point. Once the remaining distance is at most speed, it shows the damage (unless 2000000),
 * leaves bgList and bursts particles at the target. From the start distance of about 224 px, this
 * takes roughly 20 ticks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MissileShot extends Effect {
    private int targetX;
    private int targetY;
    private int speed;
    private int damage;
    private byte frame;

    public void tick() {
        ++speed;
        EffectList.addBg(x, y, 32);
        int heading = MathUtil.angle(targetX - x, -(targetY - y));
        int stepX = speed * MathUtil.cos(heading) >> 10;
        int stepY = -(speed * MathUtil.sin(heading)) >> 10;
        x += stepX;
        y += stepY;
        if (MathUtil.distance(x, y, targetX, targetY) <= speed) {
            if (damage != 2000000) {
                Game.world.showText("-" + damage, 0, x, y - 15, 1, -2);
            }

            EffectList.bgList.removeElement(this);
            ParticleGroup particles = new ParticleGroup(targetX, targetY, 28, 3, 32, 31, false, false);
            EffectList.fgList.addElement(particles);
        }

    }

    public MissileShot(int destX, int destY, int amount) {
        super();
        targetX = destX;
        targetY = destY;
        x = destX - 100;
        y = destY - 200;
        speed = 1;
        damage = amount;
    }

    public void paint(Graphics g) {
        // frame counts 0..5, and frame/3 picks one of two 20 px rows, each held for three paints.
        Assets.drawFrame(g, 31, 0, frame / 3 * 20, 20, 20, x, y, 3);
        ++frame;
        if (frame >= 6) {
            frame = 0;
        }

    }
}

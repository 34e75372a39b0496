/*
 * Chases an actor at 10 px per tick, re-aiming at its current position every tick. Within 20 px it
 * adds an impact effect just above the actor and leaves bgList. paint steps through three 25x14
 * frames once per paint call, not per tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HomingShot extends Effect {
    Actor target;
    private int angle;
    private int frame;

    public void tick() {
        angle = MathUtil.angle(target.x - x, -(target.y - y));
        int stepX = 10 * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
        int stepY = -(10 * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
        x += stepX;
        y += stepY;
        if (MathUtil.distance(x, y, target.x, target.y) <= 20) {
            EffectList.addBg(target.x, target.y - 10, 30);
            EffectList.bgList.removeElement(this);
        }

    }

    public HomingShot(Actor victim, int fromX, int fromY) {
        super();
        target = victim;
        x = fromX;
        y = fromY;
    }

    public void paint(Graphics g) {
        Assets.drawFrame(g, 19, 0, frame % 3 * 14, 25, 14, x, y, 3);
        ++frame;
    }
}

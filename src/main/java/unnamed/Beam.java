/*
 * Draws a thick straight beam from a start point to an end point as a timed effect, with a
 * coloured outer band and a white core half as wide. Each constructor stores the offset dx/dy and
 * its angle, and paint uses that angle to decide whether to thicken the line up and down or side
 * to side. tickLife counts down an optional delay and then a life span, and after that narrows the
 * width until the beam sets done. tick narrows the width on every call and removes the beam from
 * the world sprite list and the effects list once the width reaches zero. The third constructor
 * also applies its hit to the target the moment the beam is created.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Beam extends Actor3
{
    int startX;
    int startY;
    public int endX; 
    public int endY; // ĐTTB bay tới

    int dx; // toa do vx, vy
    int dy;
    int angle; // xac dinh xoay A
    int width;
    int value;// sat thuong

    int life;
    /**
     * A value of -1 means no delay. paint draws nothing while delay is zero or more, so a beam
     * with delay 3 stays hidden for four tickLife calls.
     */
    int delay = -1;
    /**
     * colorIndex picks one of these three colours, so it must stay within 0..2 or paint throws.
     */
    int[] palette = new int[] { 16741818, 8388469, 7710463 };

    int colorIndex;
    
    public Beam(final int startX, final int startY, final int endX, final int endY, final int life, final int width)
    {
        colorIndex = 0;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        dx = this.endX - startX;
        dy = this.endY - startY;
        angle = MathUtil.angle(dx, dy);
        this.width = width;
        this.life = life;
    }
    
    public Beam(final int startX, final int startY, final int endX, final int endY, final int life, final int width, final int delay)
    {
        colorIndex = 0;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        dx = this.endX - startX;
        dy = this.endY - startY;
        angle = MathUtil.angle(dx, dy);
        this.width = width;
        this.life = life;
        this.delay = delay;
    }
    
    /**
     * The palette argument is stored as colorIndex, not as a colour. life stays 0, so the first
     * tickLife call already starts narrowing the width.
     */
    public Beam(Actor source, Actor target, int offsetX, int offsetY, int value, int palette)
    {
        colorIndex = 0;
        this.startX = source.x + offsetX;
        this.startY = source.y + offsetY;
        this.endX = target.x;
        // The beam aims 28 pixels above the target's position rather than at it.
        this.endY = target.y - 28;
        this.dx = this.endX - this.startX;
        this.dy = this.endY - this.startY;
        this.angle = MathUtil.angle(this.dx, this.dy);
        this.width = 6;
        this.value = value;
        this.colorIndex = palette;
        // The hit lands at construction, not when the beam is drawn: the target is stunned,
        // background effect 11 is placed at it, and the damage text appears above it.
        target.startStun();
        EffectList.addBg(target.x, target.y + target.speed - 10, 11);
        Game.world.showText("-" + value, 0, target.x + 0, target.y + target.speed - 15, 1, -2);
    }
    
    public void tickLife()
    {
        if (this.delay >= 0) {
            --this.delay;
        }
        if (this.life >= 0) {
            --this.life;
        }
        // Once life is used up, the width drops by one per call. For example, width 6 with life 0
        // sets done on the sixth call.
        if (this.life <= 0) {
            --this.width;
        }
        if (this.width <= 0) {
            this.done = true;
        }
    }
    
    public void paint(final Graphics g)
    {
        if (this.delay < 0) {
            // Outside the steep ranges around 90 and 270 the beam is mostly horizontal, so its
            // copies are offset vertically. Otherwise they are offset sideways, which keeps the
            // band visibly thick.
            if ((this.angle <= 60 || this.angle >= 120) && (this.angle <= 240 || this.angle >= 300)) {
                g.setColor(this.palette[this.colorIndex]);
                int i;
                // Each pass draws one copy above and one below the centre line, so the band spans
                // 2*width-1 lines.
                for (i = 0; i < this.width; ++i) {
                    g.drawLine(this.startX, this.startY + i, this.startX + this.dx, this.startY + this.dy + i);
                    g.drawLine(this.startX, this.startY - i, this.startX + this.dx, this.startY + this.dy - i);
                }
                // The white core is drawn over the band at half the width, using integer division,
                // so a width of 1 leaves no core.
                g.setColor(16777215);
                for (i = 0; i < this.width / 2; ++i) {
                    g.drawLine(this.startX, this.startY + i, this.startX + this.dx, this.startY + this.dy + i);
                    g.drawLine(this.startX, this.startY - i, this.startX + this.dx, this.startY + this.dy - i);
                }
            }
            else {
                g.setColor(this.palette[this.colorIndex]);
                int i;
                for (i = 0; i < this.width; ++i) {
                    g.drawLine(this.startX + i, this.startY, this.startX + i + this.dx, this.startY + this.dy);
                    g.drawLine(this.startX - i, this.startY, this.startX - i + this.dx, this.startY + this.dy);
                }
                g.setColor(16777215);
                for (i = 0; i < this.width / 2; ++i) {
                    g.drawLine(this.startX + i, this.startY, this.startX + i + this.dx, this.startY + this.dy);
                    g.drawLine(this.startX - i, this.startY, this.startX - i + this.dx, this.startY + this.dy);
                }
            }
        }
    }
    
    public void tick()
    {
        // This path narrows the width on every call, whatever life and delay hold.
        --this.width;
        if (this.width <= 0) {
            if (Game.world.sprites.contains(this)) {
                Game.world.sprites.removeElement(this);
            }
            if (GameWorld.effects.contains(this)) {
                GameWorld.effects.removeElement(this);
            }
        }
    }
}

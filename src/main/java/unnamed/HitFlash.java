/*
 * Two hit effects share this class; the constructor used picks one and records it in variant.
 * Variant 0 sits at a point jittered by up to 10 px, is drawn with the given transform only while
 * timer is above 0, and leaves both lists once timer passes 50. Variant 1 falls from its start
 * with velocity growing by 2 per tick until it passes the given actor's y, then leaves bgList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HitFlash extends Effect {
    int posX;
    int posY;
    int drawX;
    int timer;
    int groundY;
    int velocityY;

    public void tick() {
        if (variant == 0) {
            ++timer;
            // timer goes back to 0 after removal, so any later paint draws nothing.
            if (timer > 50) {
                EffectList.bgList.removeElement(this);
                EffectList.fgList.removeElement(this);
                timer = 0;
            }
        } else {
            // Velocity starts at 0 and grows by 2, so after n ticks the drop is n*(n-1) px; e.g. 7
            // ticks cover 42 px.
            posY += velocityY;
            velocityY += 2;
            if (posY > groundY) {
                velocityY = 0;
                EffectList.bgList.removeElement(this);
            }
        }
    }

    public HitFlash(int px, int py, Actor ground) {
        super();
        posX = px;
        posY = py;
        // Only the actor's y at construction is kept, so later moves of that actor do not change
        // where the fall stops.
        groundY = ground.y;
        variant = 1;
    }

    public HitFlash(int px, int py, int transform) {
        super();
        posX = Game.randomBetween(px - 10, px + 10);
        posY = Game.randomBetween(py - 10, py + 10);
        drawX = transform;
        variant = 0;
    }

    public void paint(Graphics g) {
        Image image;
        if (variant == 0) {
            if (timer > 0) {
                image = Assets.getImage(7);
                if (image != null) {
                    g.drawRegion(image, 0, 38, 20, 18, drawX, posX, posY, 3);
                }
            }
        } else {
            image = Assets.getSpriteImage(5);
            if (image != null) {
                g.drawRegion(image, 0, 0, 32, 32, 0, posX, posY, 3);
                // Sprite 5's two stacked 32x32 regions are drawn over each other, then again 2 px
                // down and right.
                g.drawRegion(image, 0, 32, 32, 32, 0, posX, posY, 3);
                g.drawRegion(image, 0, 0, 32, 32, 0, posX + 2, posY + 2, 3);
                g.drawRegion(image, 0, 32, 32, 32, 0, posX + 2, posY + 2, 3);
            }
        }

    }
}

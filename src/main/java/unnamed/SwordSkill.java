/*
 * Drops a sword image onto a point, then spreads rings of particles there. After a 10-tick delay,
 * lifetime, used as the height above the point, falls by a step that grows by 5 each tick; on
 * reaching 0 the object moves from bgList to fgList. On odd Game.tick values it then adds rings of
 * ten particles of growing radius, and it leaves fgList after the third ring. The constructor also
 * adds a layer-3 base effect under the point.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SwordSkill extends Effect {
    private static FrameStrip swordFrames;
    private static Image effectImage;

    int lifetime = 120;
    byte frame = 0;
    byte dropSpeed = 5;
    byte delay = 10;
    byte radius;

    static {
        try {
            // On IOException the error is printed and both images stay null; paint then skips them.
            swordFrames = new FrameStrip(Image.createImage("/sword skill/kiem01.png"), 12, 39);
            effectImage = Image.createImage("/sword skill/all1.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void tick() {
        if (delay > 0) {
            delay--;
        }

        if (delay <= 0 && lifetime > 0) {
            // E.g. steps 5, 10, 15, 20, 25, 30 and 35 take lifetime from 120 to 115, 105, 90, 70,
            // 45, 15 and -20, so it lands on the seventh falling tick.
            lifetime -= dropSpeed;
            dropSpeed += 5;

            if (lifetime < 0) {
                lifetime = 0;
                EffectList.bgList.removeElement(this);
                EffectList.fgList.addElement(this);
            }
        }

        if (lifetime == 0 && Game.tick % 2 == 1) {
            // ring of ten particles, flattened vertically
            for (int i = 0; i < 10; i++) {
                // Points are 36 degrees apart. Subtracting twice a third of the vertical offset
                // flattens the ring (e.g. -9 becomes -3), and the ring is raised 10 px.
                int offsetX = radius * MathUtil.cos(i * 36) >> 10;
                int offsetY = -(radius * MathUtil.sin(i * 36)) >> 10;
                EffectList.addFg(x + offsetX, y + (offsetY + -(offsetY / 3) * 2) - 10, 15);
            }

            // radius goes 0, 10, 20, so the first ring collapses onto one point, and removal
            // happens as radius reaches 30.
            radius += 10;
            if (radius == 30) {
                EffectList.fgList.removeElement(this);
            }
        }
    }

    public SwordSkill(int posX, int posY) {
        super();
        x = posX;
        y = posY;
        Effect base = new Effect(posX, posY, 34);
        base.layer = 3;
        EffectList.fgList.addElement(base);
    }

    public void paint(Graphics g) {
        if (lifetime > 0 && swordFrames != null) {
            // frame/3 alternates between the first two sword frames every three paints; anchor 33
            // is Graphics.HCENTER | Graphics.BOTTOM.
            swordFrames.drawFrame(frame / 3, x, y - lifetime, 0, 33, g);
        } else if (lifetime <= 0 && effectImage != null) {
            g.drawImage(effectImage, x, y, 33);
        }

        ++frame;
        if (frame >= 6) {
            frame = 0;
        }
    }
}

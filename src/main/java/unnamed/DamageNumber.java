/*
 * Drops an object from 120 px above its point, then shows a damage number where it lands. After
 * waiting randomBetween(5, 20) ticks, it falls with a speed that grows by 8 each tick and moves
 * from bgList to fgList on landing. From then, on the first odd Game.tick, it adds an impact
 * effect, removes itself and shows the text. The constructor also adds a layer-3 base effect under
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DamageNumber extends Effect {
    byte lifetime = 10;
    byte frameIndex;
    byte frame = 0;
    byte[] frameOrder = new byte[]{0, 1, 2, 3};
    int damage;

    public void tick() {
        ++frameIndex;
        if (frameIndex > frameOrder.length - 1) {
            frameIndex = 0;
        }

        // frame cycles through frameOrder, one entry per tick.
        frame = frameOrder[frameIndex];
        if (lifetime > 0) {
            --lifetime;
        }

        // E.g. speeds 5, 13, 21, 29, 37 and 45 take rise from 120 to 115, 102, 81, 52, 15 and -30,
        // so it lands on the sixth falling tick and is clamped to 0.
        if (lifetime <= 0 && rise > 0) {
            rise -= riseSpeed;
            riseSpeed += 8;
            if (rise < 0) {
                rise = 0;
                EffectList.bgList.removeElement(this);
                EffectList.fgList.addElement(this);
            }
        }

        if (rise == 0 && Game.tick % 2 == 1) {
            EffectList.addFg(x, y, 62);
            EffectList.fgList.removeElement(this);
            Game.world.showText("- " + damage, 0, x, y - 25, 1, -2);
        }

    }

    int rise = 120;
    byte riseSpeed = 5;

    public DamageNumber(int posX, int posY, int amount) {
        super();
        x = posX;
        y = posY;
        lifetime = (byte) Game.randomBetween(5, 20);
        Effect base = new Effect(posX, posY, 34);
        base.layer = 3;
        EffectList.addFgItem(base);
        damage = amount;
    }

    public void paint(Graphics g) {
        Image image = Assets.getEffectImage(61);
        if (image != null) {
            g.drawRegion(image, 0, frame * Effect.heights[61], Effect.widths[61], Effect.heights[61], 0, x, y - rise, 3);
        }

    }
}

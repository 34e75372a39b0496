/*
 * Spark effect that starts at a random point within about 20 px of its center and homes in on it.
 * Each tick moves the drawn point toward the center by velocity on each axis, and velocity grows
 * by 1 per tick. It finishes once both axes are within 5 px, and paint draws nothing after that.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SparkCloud extends Effect {
    /** Spark sheet: 7x7 frames stacked downward; null without art, then nothing is drawn. */
    static final Image sparkImage = Assets.load("/img/spark.png");
    Vector sparks = new Vector();
    Actor owner;
    int[] trail = new int[0];
    int speed;
    int currentX;
    int currentY;
    int velocity;

    public void tick() {
        // velocity starts at 0, so the first tick does not move; e.g. a 20 px offset shrinks to
        // 20, 19, 17, 14, 10 and 5, finishing on the sixth tick.
        if (currentX < x) {
            currentX += velocity;
        }

        if (currentX > x) {
            currentX -= velocity;
        }

        if (currentY < y) {
            currentY += velocity;
        }

        if (currentY > y) {
            currentY -= velocity;
        }

        ++velocity;
        // Within 5 px on both axes the cloud finishes; EffectList.tickAll then takes it off the list.
        if (Math.abs(x - currentX) <= 5 && Math.abs(y - currentY) <= 5) {
            finished = true;
            velocity = 0;
        }

    }

    public SparkCloud(int centerX, int centerY, Actor source, Vector list) {
        super();
        layer = 2;
        speed = 2;
        x = centerX;
        y = centerY;

        // Each pass overwrites currentX and currentY, so only the last random offset is kept.
        for (int i = 0; i < 20; ++i) {
            byte jitterX = (byte) (20 - Assets.random(40));
            byte jitterY = (byte) (20 - Assets.random(40));
            currentX = x + jitterX;
            currentY = y + jitterY;
        }

        owner = source;
        sparks = list;
    }

    public void paint(Graphics g) {
        for (int i = 0; i < 5; ++i) {
            if (!finished && sparkImage != null) {
                // The sheet regions at y 7 and y 14 are used; the second is scattered with
                // random(15) around the point on each of the five passes.
                g.drawRegion(sparkImage, 0, 7, 7, 7, 0, currentX, currentY, 0);
                g.drawRegion(sparkImage, 0, 14, 7, 7, 0, currentX + 7 - Assets.random(15), currentY + 7 - Assets.random(15), 0);
            }
        }

    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame tables of a follower mob's sheet (MobSprite.spriteCache, by type id): the frame ids of each
 * animation (0 idle, 1 walk, 3 attack) and direction row (0 facing down, 1 up), and per frame id
 * its source rectangle in the sheet image and its draw offset from the mob's feet.
 */
public class MobSheet {
    public Layer[][] layers = new Layer[4][2];
    /** Per frame id: source x, y, width, height. */
    public short[][] rects;
    /** Per frame id: draw offset x, y (also where the ground mark goes). */
    public byte[][] offsets;
    public int width;
    public int height;
    /** Offset of the top of the body; -5 or less marks a large mob. */
    public int topOffset;

    public static final class Layer {
        public short[] parts;
    }

    public Layer getLayer(int anim, int dir) {
        return this.layers[anim][dir];
    }

    public short getLayerValue(int frame, int anim, int dir) {
        return getLayer(anim, dir).parts[frame];
    }

    public byte[] getFrameOffset(int frameId) {
        return this.offsets[frameId];
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /** Draws frame frameId with its offset; a raging mob shakes sideways by rage / 10 pixels. */
    public void draw(Graphics g, int frameId, int x, int y, int transform, Image image, int rage) {
        short[] r = this.rects[frameId];
        int shake = rage > 0 ? ((Game.tick & 1) == 0 ? rage : -rage) / 10 : 0;
        g.drawRegion(image, r[0], r[1], r[2], r[3], transform, x + this.offsets[frameId][0] + shake, y + this.offsets[frameId][1], 0);
    }
}

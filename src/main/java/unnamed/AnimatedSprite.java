package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends SpriteEffect {
    int frameIndex;
    int tick;
    private static byte[] imageIds;
    private static final byte[][] frameSequences;
    byte type;

    public AnimatedSprite(int x, int y, int type) {
        this.x = x;
        this.y = y;
        this.type = (byte) type;
    }

    public void draw(Graphics g) {
        GameData.drawImageRegion(g, AnimatedSprite.imageIds[type], 0, AnimatedSprite.frameSequences[type][frameIndex] * ImageSizes.heights[AnimatedSprite.imageIds[type]], ImageSizes.widths[AnimatedSprite.imageIds[type]], ImageSizes.heights[AnimatedSprite.imageIds[type]], x, y, 33);
    }

    public void advanceFrame() {
        ++tick;
        if (tick % 2 == 0) {
            ++frameIndex;
            if (frameIndex >= AnimatedSprite.frameSequences[type].length) {
                frameIndex = 0;
                done = true;
            }
        }
    }

    static {
        AnimatedSprite.imageIds = new byte[]{15};
        frameSequences = new byte[][]{new byte[]{0, 1, 2, 1, 0, 1, 2, 0}};
    }
}

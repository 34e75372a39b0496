/*
 * Plays an effect once through a per-type frame sequence, then marks it finished; type indexes
 * both static tables.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Effect {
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

    public void paint(Graphics g) {
        int id = AnimatedSprite.imageIds[type];
        // Loading the sheet records its frame size in Effect.widths/heights.
        if (Effect.getImage(id) != null) {
            // Frames are stacked vertically, so source y is the sequence entry times the frame
            // height; anchor 33 (HCENTER|BOTTOM) puts the frame's bottom centre at x, y.
            Assets.drawFrame(g, id, 0, AnimatedSprite.frameSequences[type][frameIndex] * Effect.heights[id], Effect.widths[id], Effect.heights[id], x, y, 33);
        }
    }

    public void advanceFrame() {
        ++tick;
        // The sequence steps every second call, so its 8 entries last 16 calls before finished is
        // set and it restarts at 0.
        if (tick % 2 == 0) {
            ++frameIndex;
            if (frameIndex >= AnimatedSprite.frameSequences[type].length) {
                frameIndex = 0;
                finished = true;
            }
        }
    }

    static {
        AnimatedSprite.imageIds = new byte[]{15};
        frameSequences = new byte[][]{new byte[]{0, 1, 2, 1, 0, 1, 2, 0}};
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames of frameWidth x frameHeight, numbered row by row, so a strip one
 * frame wide stacks its frames downward and one frame high lays them to the right.
 */
public class FrameStrip {
    final Image image;
    final int frameWidth;
    final int frameHeight;

    public FrameStrip(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        if (this.image == null) {
            return;
        }
        int columns = Math.max(1, this.image.getWidth() / this.frameWidth);
        g.drawRegion(this.image, frame % columns * this.frameWidth, frame / columns * this.frameHeight,
                this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }
}

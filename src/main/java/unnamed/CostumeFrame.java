package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One frame record of the costume atlas (see CostumeAtlas.loadData): its id, kind (draw layer),
 * direction variant, flag and group, offsets and anchor, and its rectangle in the atlas image.
 * The pixels, their opaque bounding box (minX..maxX, minY..maxY) and the scaled images (slots 0-3
 * unflipped, 4-7 flipped) are filled on first use.
 */
public class CostumeFrame {
    public int id, kind, variant, flag, group;
    public int offsetX, offsetY, anchorX, anchorY;
    public int atlasX, atlasY, width, height;
    public int minX, minY, maxX, maxY;
    public int[] pixels;
    public final Image[] scaledImages = new Image[8];
}

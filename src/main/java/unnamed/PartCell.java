package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One accessory part cell of /pk/phukien.bin (see AccessoryData.load): which accessory type, item
 * and facing it draws, its layer (0 behind the sprite, 1 in front), the sprite anchor kind it
 * hangs from, offsets and pivot, and its pixels as 4-bit palette codes. images caches the built
 * images of the cache generation it was made in.
 */
public class PartCell {
    public int category, slot, variant, alt;
    public int layer, kind;
    public int offsetX, offsetY, anchorX, anchorY;
    public int width, height;
    public byte[] pixels;
    public Image[] images;
    public int generation;
}

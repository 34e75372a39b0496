package unnamed;

import javax.microedition.lcdui.Image;

/** Ten image slots of the current map; TileMap empties them on every map change. */
public class ImageCache {
    public static Image[] slots = new Image[10];
}

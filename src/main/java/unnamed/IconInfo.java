package unnamed;

import javax.microedition.lcdui.Image;

/** One loaded icon: its image, or unavailable once loading it failed. */
public class IconInfo {
    public Image image;
    public boolean unavailable;
}

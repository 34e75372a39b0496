/*
 * A sheet image paired with four SkinPart entries.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Skin {
   public Image sheet;
   public SkinPart[] parts = new SkinPart[4];
}

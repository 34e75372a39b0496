/*
 * Holds display data for one item badge and draws it as the IconCache icon numbered 7500 plus
 * iconOffset. The shared image and load flag are static, so ensureLoaded sends request type 4 only
 * on its first call in the process.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemBadge {

    public byte xOffset;
    public byte yOffset;
    public byte kind;
    public short frame;
    public static Image image;
    private static boolean loaded = false;
    public long timestamp;
    public int count;
    public String label = "";
    public String tooltip = "";

    public byte level = -1;
    // D: added to 7500 to pick the icon drawn by draw()
    public byte iconOffset = 0;


    public void draw(Graphics g, int x, int y) {
        IconCache.drawIcon(g, (short) (this.iconOffset + 7500), x, y);
    }


    public static void ensureLoaded() {
        if (!loaded) {
            GameClient.getInstance().sendRequest((byte) 4, 0);
        }
        // The flag is set even though the request's outcome is not seen here, so later calls never
        // resend it.
        loaded = true;
    }
}

/*
 * Holds the description of one place and draws its icon; request asks the server, once per run,
 * for the list of places.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapData {

    public String name = "";
    public String description = "";
    public byte kind;
    public short code;
    public byte variant;

    public byte layer;

    public byte rank = -1;
    /** Where a travel to this place goes (TravelAction): the map and its entry cell. */
    public int mapId, entryId;
    public byte iconIndex = 0;


    public static Image image;

    public int count;
    public long timeStamp;

    public MapData() {
        super();

    }
    private static boolean requested = false;

    /**
     * Icon ids are offset by 7500, the same offset used for other icons.
     */
    public void draw(Graphics g, final int x, final int y) {
        IconCache.drawIcon(g, (short) (iconIndex + 7500), x, y);
    }

    static public void request() {
        // The flag is set after the first call, so any later call sends nothing.
        if (!requested) {
            GameClient.getInstance().sendRequest((byte) 4, 0);
        }
        requested = true;
    }
}

package unnamed;

import java.util.Vector;

/**
 * The goods of the open shop (BagItem, or UnitInfo in the material shop) and the id it was opened
 * for, with the titles the server gives the item shop ("mua" makes it a buy shop).
 */
public final class ShopData {
    static ShopData instance;
    public static String shopTitle;
    public static String itemsTitle;
    public Vector shopItems = new Vector();
    public short selectedId;

    public static ShopData getInstance() {
        if (instance == null) instance = new ShopData();
        return instance;
    }
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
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

    /**
     * Reads the goods a shop opens with (ShopScreen.enter's data): u title, u item-shop title, s the
     * id it was opened for, b n, n × (s id, s template, b rarity, i price, s pack, b k, k × (b stat,
     * i value)). In the material
     * shop (mode 4) an entry is the unit whose id is its template; in the Poké Mart (mode 0) the
     * template is the potion type; otherwise it is a BagItem whose price and pack size are its
     * stats 125 and 126. A short read keeps the goods read so far.
     */
    static void load(int mode, byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        Vector goods = new Vector();
        ShopData shop = getInstance();
        try {
            shopTitle = in.readUTF();
            itemsTitle = in.readUTF();
            shop.selectedId = in.readShort();
            for (int n = in.readUnsignedByte(); n > 0; n--) {
                short id = in.readShort();
                short template = in.readShort();
                byte rarity = in.readByte();
                int price = in.readInt();
                short pack = in.readShort();
                // The goods' stats, as ItemActionPanel.readDetails reads an item's.
                Vector stats = new Vector();
                for (int k = in.readUnsignedByte(); k > 0; k--) stats.addElement(new ItemEffect(in.readUnsignedByte(), in.readInt()));
                if (mode == 4) {
                    UnitInfo unit = new UnitInfo();
                    unit.width = template;
                    goods.addElement(unit);
                    continue;
                }
                BagItem item = new BagItem();
                item.id = id;
                item.templateId = template;
                item.typeId = (byte) template;
                item.rarity = rarity;
                item.count = 1;
                // Goods carry their stats here, so the item panel asks the server for none.
                item.infoRequested = true;
                item.effects = stats;
                if (price > 0) item.effects.addElement(new ItemEffect(125, price));
                if (pack > 1) item.effects.addElement(new ItemEffect(126, pack));
                goods.addElement(item);
            }
        } catch (IOException e) {
        }
        shop.shopItems = goods;
    }
}

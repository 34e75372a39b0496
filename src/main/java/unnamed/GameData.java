package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Static data tables the server sends once (item and material templates, consumable item
 * definitions) and the player's item lists (bag and storage).
 */
public class GameData {
    /** Consumable items (potions, quest items) by item id: name, icon, price. */
    public static ItemInfo[] itemDefs = new ItemInfo[0];
    /** Equipment templates: one ItemInfo[] per variant (0 = base), indexed by template id. */
    public static Vector itemTables = new Vector();
    /** Material and gem units (UnitInfo; the unit id is its width field). */
    public static Vector units = new Vector();
    /** Special items (UnitInfo), looked up like units. */
    public static Vector specialUnits = new Vector();
    public static Material[] materials = new Material[0];
    /** Equipment items in the bag (BagItem). */
    public static Vector bagItems = new Vector();
    /** Items kept in storage (BagItem). */
    public static Vector storageItems = new Vector();

    /**
     * The item catalog (message GameClient.ITEMS): consumables by id (b id, u name, s icon,
     * i price, i cooldown ms), the ItemDatabase text, equipment templates (s id, u name, b type,
     * s icon, b level, b gender, b faction, b rank, i price), material units (s id, u name,
     * u description, s icon, i score, z sellable, b state), quest items (u name, s icon) and the
     * stat labels; each list is preceded by its count (templates by a short, the others a byte).
     */
    public static void readCatalog(DataInputStream in) throws IOException {
        ItemInfo[] defs = new ItemInfo[0];
        for (int n = in.readUnsignedByte(); n > 0; n--) {
            ItemInfo d = new ItemInfo();
            d.id = (short) in.readUnsignedByte();
            d.name = in.readUTF();
            d.iconId = in.readShort();
            d.price = in.readInt();
            d.duration = in.readInt();
            if (d.id >= defs.length) {
                ItemInfo[] a = new ItemInfo[d.id + 1];
                System.arraycopy(defs, 0, a, 0, defs.length);
                defs = a;
            }
            defs[d.id] = d;
        }
        ItemDatabase.load(in.readUTF());
        ItemInfo[] table = new ItemInfo[0];
        for (int n = in.readShort(); n > 0; n--) {
            ItemInfo t = new ItemInfo();
            t.id = in.readShort();
            t.name = in.readUTF();
            t.type = in.readByte();
            t.iconId = in.readShort();
            t.requiredLevel = in.readByte();
            t.genderReq = in.readByte();
            t.faction = in.readByte();
            t.rank = in.readByte();
            t.price = in.readInt();
            if (t.id >= table.length) {
                ItemInfo[] a = new ItemInfo[t.id + 1];
                System.arraycopy(table, 0, a, 0, table.length);
                table = a;
            }
            table[t.id] = t;
        }
        Vector unitList = new Vector();
        for (int n = in.readUnsignedByte(); n > 0; n--) {
            UnitInfo u = new UnitInfo();
            u.width = in.readShort();
            u.name = in.readUTF();
            u.description = in.readUTF();
            u.health = in.readShort();
            u.score = in.readInt();
            u.alive = in.readBoolean();
            u.state = in.readByte();
            unitList.addElement(u);
        }
        String[] questNames = new String[in.readUnsignedByte()];
        short[] questIcons = new short[questNames.length];
        for (int i = 0; i < questNames.length; i++) {
            questNames[i] = in.readUTF();
            questIcons[i] = in.readShort();
        }
        String[] labels = new String[in.readUnsignedByte()];
        for (int i = 0; i < labels.length; i++) labels[i] = in.readUTF();
        itemDefs = defs;
        itemTables = new Vector();
        itemTables.addElement(table);
        units = unitList;
        QuestItems.names = questNames;
        QuestItems.icons = questIcons;
        ItemEffect.labels = labels;
    }

    /** The template of an item in the given variant, falling back to the base table; null if none. */
    public static ItemInfo itemInfo(int templateId, int variant) {
        ItemInfo info = tableEntry(variant, templateId);
        return info != null || variant == 0 ? info : tableEntry(0, templateId);
    }

    static ItemInfo tableEntry(int variant, int templateId) {
        if (variant < 0 || variant >= itemTables.size() || templateId < 0) return null;
        ItemInfo[] table = (ItemInfo[]) itemTables.elementAt(variant);
        return table != null && templateId < table.length ? table[templateId] : null;
    }

    public static Material material(int id) {
        return id >= 0 && id < materials.length ? materials[id] : null;
    }

    public static UnitInfo getUnit(int id) {
        return findUnit(units, id);
    }

    public static UnitInfo getSpecialUnit(int id) {
        return findUnit(specialUnits, id);
    }

    static UnitInfo findUnit(Vector list, int id) {
        for (int i = 0; list != null && i < list.size(); i++) {
            UnitInfo unit = (UnitInfo) list.elementAt(i);
            if (unit.width == id) return unit;
        }
        return null;
    }
}

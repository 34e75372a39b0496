package unnamed;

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

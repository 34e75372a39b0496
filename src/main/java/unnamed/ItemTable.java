/*
 * Keeps the item catalogue as parallel static arrays parsed from a packed byte table, plus a
 * separate per-id byte table, both reachable by item id through 1201-slot dense lookups. The
 * loaders build every array in locals and only swap them in after a full parse, so a truncated or
 * malformed body leaves the previous data in place. The accessors map an id to its row and fall
 * back to a neutral value for unknown ids. revision goes up on every load or clear, which lets
 * callers spot a change.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// D: item definitions received as a packed table, looked up by item id.
public final class ItemTable {

    /**
     * RGB colours indexed by rarity, aligned with rarityNames; indices 0 and 1 are both white.
     */
    public static final int[] rarityColors = {
            16777215, 16777215, 7127114, 3968230, 10835424, 15764004, 14695484};

    // D: rarity display names, indexed by rarity.
    public static final String[] rarityNames = {
            "", "Phổ biến", "Không phổ biến", "Hiếm",
            "Rất hiếm", "Cực hiếm", "Huyền thoại"};

    public static int version;
    public static int count;

    /**
     * Parallel arrays: row i of each belongs to the same item, and count equals their length after
     * a load.
     */
    public static short[] ids = new short[0];
    public static String[] names = new String[0];
    public static byte[] rarities = new byte[0];
    public static byte[] categories = new byte[0];
    public static byte[] prices = new byte[0];
    public static byte[] levels = new byte[0];
    public static byte[] flags = new byte[0];
    // D: id -> index+1 dense lookup table (<=1200 ids)
    static short[] indexById = new short[1201];

    // D: per-id byte value, 0 when absent
    public static byte[] extraValues = new byte[1201];
    public static boolean extrasLoaded;

    // D: bumped whenever either table is loaded or cleared
    public static int revision;

    public static boolean hasData() {
        return count > 0;
    }

    /**
     * The body is a 4-byte version and a 2-byte count, hence the 6-byte minimum, followed per item
     * by a short id, a UTF name, rarity and category bytes, then price, level and flag bytes.
     */
    public static synchronized boolean loadData(byte[] body) {
        if (body == null || body.length < 6) return false;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            int newVersion = in.readInt();
            int n = in.readUnsignedShort();
            short[] idArr = new short[n];
            String[] nameArr = new String[n];
            byte[] rarityArr = new byte[n];
            byte[] catArr = new byte[n];
            byte[] priceArr = new byte[n];
            byte[] levelArr = new byte[n];
            byte[] flagArr = new byte[n];
            // Slots hold row+1 so that 0 marks an absent id; for example, item 42 in row 0 stores
            // 1 at slot 42.
            short[] dense = new short[1201];
            for (int i = 0; i < n; i++) {
                idArr[i] = in.readShort();
                nameArr[i] = in.readUTF();
                rarityArr[i] = in.readByte();
                catArr[i] = in.readByte();
                priceArr[i] = (byte) in.readUnsignedByte();
                levelArr[i] = (byte) in.readUnsignedByte();
                flagArr[i] = (byte) in.readUnsignedByte();
                // Ids outside 1..1200 still get a row but cannot be reached by id; for a duplicate
                // id the later row wins.
                if (idArr[i] > 0 && idArr[i] <= 1200)
                    dense[idArr[i]] = (short) (i + 1);
            }
            version = newVersion;
            ids = idArr; names = nameArr; rarities = rarityArr; categories = catArr;
            prices = priceArr; levels = levelArr; flags = flagArr; indexById = dense;
            count = n;
            revision++;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // D: id -> byte table in the same dense 1200-slot layout; a new one replaces the previous one.
    public static synchronized boolean loadExtras(DataInputStream in) {
        try {
            // Each entry is a short id followed by an unsigned byte value; out-of-range ids are
            // skipped and a duplicate id keeps its last value.
            int n = in.readUnsignedShort();
            byte[] extra = new byte[1201];
            for (int i = 0; i < n; i++) {
                short id = in.readShort();
                int value = in.readUnsignedByte();
                if (id > 0 && id <= 1200) extra[id] = (byte) value;
            }
            extraValues = extra;
            extrasLoaded = true;
            revision++;
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns the row for an id, or -1 when the id is out of range or was never loaded, because
     * the empty slot 0 minus 1 gives -1.
     */
    public static int indexOf(int id) {
        if (id <= 0 || id > 1200) return -1;
        return indexById[id] - 1;
    }

    public static String nameOf(int id) {
        int idx = indexOf(id);
        return idx < 0 ? "" : names[idx];
    }

    public static int rarityOf(int id) {
        int idx = indexOf(id);
        return idx < 0 ? -1 : rarities[idx];
    }

    public static int categoryOf(int id) {
        int idx = indexOf(id);
        return idx < 0 ? -1 : categories[idx];
    }

    public static int priceOf(int id) {
        int idx = indexOf(id);
        // Unknown ids yield 0 here, where rarityOf and categoryOf yield -1.
        return idx < 0 ? 0 : prices[idx];
    }

    public static int levelOf(int id) {
        int idx = indexOf(id);
        return idx < 0 ? 0 : levels[idx];
    }

    public static boolean hasFlag(int id) {
        int idx = indexOf(id);
        // Only bit 0 of the flag byte is tested.
        return idx >= 0 && (flags[idx] & 1) != 0;
    }

    public static int extraOf(int id) {
        // Reads the byte table directly with no row lookup; since the byte is signed, a stored 200
        // comes back as -56.
        return (id <= 0 || id > 1200) ? 0 : extraValues[id];
    }

    // D: color for a rarity index, white when out of range.
    public static int colorOf(int rarity) {
        return (rarity < 0 || rarity >= rarityColors.length)
                ? 16777215 : rarityColors[rarity];
    }

    /**
     * Swaps in an empty table, so a later extraOf returns 0 for every id until loadExtras runs
     * again.
     */
    public static synchronized void clearExtras() {
        extraValues = new byte[1201];
        extrasLoaded = false;
        revision++;
    }
}

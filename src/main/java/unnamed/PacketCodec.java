/*
 * Reads fixed-layout records from a DataInputStream and applies them to a GroupState. getCategory
 * sorts an item id into category 1 (written as exp), category 2 (written as happiness) or 0
 * (ignored). applyCategory applies a value by that category. readStats and applyData carry a whole
 * stats record. Every write that changes the group marks save slot 1 dirty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PacketCodec {
    static final int[] typeOneIds = {1, 2, 3, 21, 22, 93, 94};
    static final int[] typeTwoIds = {4, 5, 6, 23, 24, 95, 96, 127};

    static boolean contains(int[] haystack, int needle) {
        for (int i = 0; i < haystack.length; i++) if (haystack[i] == needle) return true;
        return false;
    }

    public static int getCategory(int itemId, int typeHint) {
        if (contains(typeOneIds, itemId)) return 1;
        if (contains(typeTwoIds, itemId)) return 2;
        // Ids 34, 82, 85 and 126 take their category from the hint: hint 1 gives 1, and any other
        // hint gives 2. All other ids not in the two tables give 0.
        return itemId != 34 && itemId != 82 && itemId != 85 && itemId != 126 ? 0 : (typeHint == 1 ? 1 : 2);
    }

    /**
     * Layout: short id, byte level, short item, int value, then an optional byte. If the trailing
     * byte is absent, the read throws and extra stays 0.
     */
    public static int[] readHeader(DataInputStream ds) throws IOException {
        short id = ds.readShort();
        byte level = ds.readByte();
        short item = ds.readShort();
        int value = ds.readInt();
        byte extra = 0;
        try {
            extra = ds.readByte();
        } catch (Exception ignored) {
        }
        return new int[] {id, level, item, value, extra};
    }

    public static void setExp(GroupState friend, int exp) {
        // Negative values are clamped to 0. expBase is set to the same value and the timer is
        // reset.
        if (exp < 0) exp = 0;
        friend.exp = exp;
        friend.expBase = exp;
        friend.expTimer = 0;
    }

    public static void setHappiness(GroupState friend, int h) {
        if (h < 0) h = 0;
        friend.happiness = h;
    }

    public static int applyCategory(GroupState friend, int itemId, int value, int typeHint) {
        int cat = getCategory(itemId, typeHint);
        if (cat == 1) {
            setExp(friend, value);
            // A category-1 value of 0 or below also sets state 3.
            if (value <= 0) friend.state = 3;
        } else if (cat == 2) setHappiness(friend, value);
        if (cat != 0) SaveState.markDirty(1);
        return cat;
    }

    public static int[] readStats(DataInputStream ds) throws IOException {
        short id = ds.readShort();
        int gold = ds.readInt();
        int gems = ds.readInt();
        short steps = ds.readShort();
        int exp = ds.readInt();
        // -1 marks happiness as absent when the optional trailing short and int are not there.
        // applyData then leaves happiness unchanged. The short itself is read and discarded.
        int happiness = -1;
        try {
            ds.readShort();
            happiness = ds.readInt();
        } catch (Exception ignored) {
        }
        return new int[] {id, gold, gems, steps, exp, happiness};
    }

    public static void applyData(GroupState friend, int[] vals) {
        friend.coins = vals[1];
        friend.gems = vals[2];
        // Steps are narrowed back to short, as they were read.
        friend.steps = (short) vals[3];
        setExp(friend, vals[4]);
        if (vals[5] >= 0) setHappiness(friend, vals[5]);
        SaveState.markDirty(1);
    }
}

/*
 * Keeps a client-side static cache of titles from packets of type -110, and sends requests as
 * packets of type -111. handlePacket passes the stream to read, which switches on a leading action
 * byte: 0 replaces the names and the whole title list, 1 updates one world object and records its
 * code in flags, and 2 sets the unseen count. The request helpers write an action byte, plus a
 * short id for select, through send. The query methods copy the items reference before looping, so
 * a list swapped in mid-loop does not affect them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class InventoryCache {

    public static Vector  items    = null;
    public static int     count    = 0;
    public static boolean dirty    = false;
    public static int     version  = 0;
    public static int     selectedIndex = -1;
    public static String[] names = new String[0];

    // Hash table of known codes, indexed by the code's low bits.
    private static final short[] flags = new short[256];

    public static boolean handlePacket(CacheEntry2 p) {
        if (p.type != -110) return false;
        // Any read failure is swallowed and the packet still counts as handled. Fields assigned
        // before the failure keep their new values, so names may be replaced while items stays
        // old.
        try { read(p.getInput()); } catch (Throwable ignored) {}
        return true;
    }

    public static void read(DataInputStream in) throws IOException {
        byte action = in.readByte();
        if (action == 0) {
            boolean open = in.readByte() != 0;
            selectedIndex = in.readShort();
            byte nameCount = in.readByte();
            // nameCount is a signed byte, so a negative value throws here and is caught by
            // handlePacket.
            String[] nameList = new String[nameCount];
            for (int i = 0; i < nameCount; i++) nameList[i] = in.readUTF();
            // Names are stored before the titles are read. A failure later in the loop leaves the
            // new names next to the old items.
            names = nameList;
            short itemCount = in.readShort();
            Vector list = new Vector(itemCount);
            long now = System.currentTimeMillis();
            int unseen = 0;
            for (int i = 0; i < itemCount; i++) {
                Title t  = new Title();
                t.id          = in.readShort();
                t.name        = in.readUTF();
                t.statText    = in.readUTF();
                t.description = in.readUTF();
                t.kind        = in.readByte();
                t.hint        = in.readUTF();
                t.tier        = in.readByte();
                t.hidden      = in.readByte() != 0;
                t.progress    = in.readInt();
                t.progressMax = in.readInt();
                t.expiresIn   = in.readInt();
                t.icon        = in.readUTF();
                t.soundName   = in.readUTF();
                t.isNew       = in.readByte() != 0;
                // Every title in one packet gets the same receive time, taken once before the
                // loop.
                t.receivedAt  = now;
                if (t.isNew) unseen++;
                list.addElement(t);
            }
            items   = list;
            // count becomes the number of titles flagged new. For example, 5 titles with 2 new
            // gives 2.
            count   = unseen;
            dirty   = false;
            version = version + 1;
            // The screen is refreshed only after items, count and version are all replaced, so it
            // reads the new list.
            if (open) TitleScreen.refresh();
        } else if (action == 1) {
            short id        = in.readShort();
            short newCode   = in.readShort();
            String newName  = in.readUTF();
            byte newTier    = in.readByte();
            Friend f = findObject(id);
            if (f != null) {
                f.stateId = newCode;
                // The label is cleared when the code is negative or the name is empty.
                f.label = (newCode >= 0 && newName.length() != 0) ? newName : null;
                if (f instanceof PlayerState) ((PlayerState) f).titleColor = newTier;
            }
            // A negative code is not stored. For example, code 300 lands in slot 300 & 255 = 44,
            // and a later code with the same low bits overwrites it.
            if (newCode >= 0) flags[newCode & 0x7FFF & (flags.length - 1)] = newCode;
        } else if (action == 2) {
            // Negative counts are clamped to 0.
            count = Math.max(0, (int) in.readShort());
        }
    }

    public static boolean isFlagged(int code) {
        // The check needs an exact match, not just a match of the low bits. After storing 300,
        // isFlagged(300) is true but isFlagged(44) is false.
        return code >= 0 && flags[code & 0x7FFF & (flags.length - 1)] == code;
    }

    static Friend findObject(short id) {
        GameWorld wd = Game.world;
        if (wd == null) return null;
        // The local player is checked before the world's object lookup. A found object that is not
        // a Friend gives null.
        if (wd.player != null && wd.player.id == id) return wd.player;
        Sprite3 o = wd.findObject(id);
        return (o instanceof Friend) ? (Friend) o : null;
    }

    static void send(int action, int arg) {
        try {
            CacheEntry2 p = new CacheEntry2(-111);
            p.getOutput().writeByte(action);
            // Only action 1 carries an argument, truncated to 16 bits by writeShort. Other actions
            // send just the byte.
            if (action == 1) p.getOutput().writeShort(arg);
            GameClient.getInstance().connection.offer(p);
            p.close();
        } catch (Throwable ignored) {}
    }

    public static void requestRefresh()  { dirty = true; send(0, 0); }
    public static void sendSelect(int id) { send(1, id); }
    public static void sendClose()        { send(2, 0); }
    /**
     * The cancel is sent only while count is positive, but count is reset either way.
     */
    public static void sendCancel()       { if (count > 0) send(3, 0); count = 0; }

    public static String getName(int id) {
        // Out-of-range ids give an empty string rather than throwing.
        return (id >= 0 && id < names.length) ? names[id] : "";
    }

    public static Title findActive() {
        Vector list = items;
        for (int i = 0; list != null && i < list.size(); i++) {
            Title t = (Title) list.elementAt(i);
            // Returns the first equipped title in list order.
            if (t.isEquipped()) return t;
        }
        return null;
    }

    public static Vector filterByKind(int k) {
        Vector out = new Vector();
        Vector list = items;
        for (int i = 0; list != null && i < list.size(); i++) {
            Title t = (Title) list.elementAt(i);
            // 0 keeps unlocked titles, 1 keeps visible locked ones, and any other value keeps
            // hidden locked ones.
            boolean keep = (k == 0) ? t.isTimed()
                         : (k == 1) ? (!t.isTimed() && !t.hidden)
                         :             (!t.isTimed() && t.hidden);
            if (keep) out.addElement(t);
        }
        return out;
    }

    public static int countByKind(int k) { return filterByKind(k).size(); }

    // Maps an id string to its code; unknown or null ids give 15.
    public static int codeOf(String id) {
        if (id == null) return 15;
        String[] ids = { "sao", "la", "lua", "giot", "set", "khien", "tim", "loc",
                         "thep", "cong", "nhanh", "ma", "mat_troi", "ngu", "song",
                         "no", "tang", "nanh", "vuot", "bong" };
        byte[] codes = { 15, 10, 2, 21, 24, 12, 16, 4, 20, 18, 14, 19, 13, 17, 23, 8, 6, 3, 1, 22 };
        // The two arrays are parallel by index. For example, "la" sits at index 1 and returns
        // codes[1] = 10.
        for (int i = 0; i < ids.length; i++) if (ids[i].equals(id)) return codes[i];
        return 15;
    }
}

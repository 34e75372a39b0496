/*
 * Routes the two packet types -125 and -126 between client and server and caches the item table in
 * the record store "loaibang". Incoming -125 packets assign a pack to each listed object; the
 * assignment goes to the live monster now or waits in pendingUpdates until applyPending is called
 * for that monster. Incoming -126 packets carry a subcommand byte: a pack data chunk, a full item
 * table, a reload from the store, or extras. Outgoing -126 packets use subcommand bytes 0, 1 and
 * 3, and sendMessage either queues them or hands them to the game client's connection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Record store sync.
 * Handles RMS data sync between client and server.
 */
public final class RecordSync {
    // Message handling queue — when set, messages are queued instead of sent
    public static Vector queue = null;
    
    // Pending object state updates, keyed by object id
    static final Hashtable pendingUpdates = new Hashtable();
    /**
     * Set by the first save-state request, so later readUpdates calls send nothing more unless
     * forced; only reset() clears it.
     */
    private static boolean saved = false;
    /**
     * Nothing here clears this flag, so the record store is read at most once per run.
     */
    private static boolean loaded = false;

    // --- Sending ---

    static boolean sendMessage(CacheEntry2 packet) {
        // While queue is non-null, packets are held in it and reported as sent; nothing in this
        // class drains it.
        if (queue != null) {
            queue.addElement(packet);
            return true;
        }
        try {
            GameClient hub = GameClient.getInstance();
            // Returns false when there is no ready connection or when any call throws.
            if (hub.connection != null && hub.connection.isReady()) {
                hub.connection.offer(packet);
                return true;
            }
        } catch (Throwable e) {}
        return false;
    }

    static boolean sendFlag(int objectId, boolean hasEffect) {
        try {
            // Subcommand 0 layout: byte 0, object id as a 16-bit short, then 1 or 0 for the effect
            // flag.
            CacheEntry2 packet = new CacheEntry2(-126);
            packet.getOutput().writeByte(0);
            packet.getOutput().writeShort(objectId);
            packet.getOutput().writeByte(hasEffect ? 1 : 0);
            return sendMessage(packet);
        } catch (Throwable e) {
            return false;
        }
    }

    public static void sendSaveState(boolean force) {
        if (saved && !force) return;
        saved = true;
        // Runs before the version is written so that a stored table can supply ItemTable.version;
        // 0 is sent when no table is held.
        loadFromStore();
        try {
            CacheEntry2 packet = new CacheEntry2(-126);
            packet.getOutput().writeByte(1);
            packet.getOutput().writeInt(ItemTable.hasData() ? ItemTable.version : 0);
            sendMessage(packet);
        } catch (Throwable e) {}
    }

    public static void sendReset() {
        try {
            CacheEntry2 packet = new CacheEntry2(-126);
            packet.getOutput().writeByte(3);
            sendMessage(packet);
        } catch (Throwable e) {}
    }

    // --- Store ---

    static void loadFromStore() {
        if (loaded || ItemTable.hasData()) return;
        loaded = true;
        try {
            // The false argument does not create the store, so a missing store throws, the throw
            // is swallowed, and the table stays empty.
            RecordStore store = RecordStore.openRecordStore("loaibang", false);
            byte[] data;
            try {
                data = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
            ItemTable.loadData(data);
        } catch (Throwable e) {}
    }

    static void saveToStore(byte[] data) {
        try {
            SaveStorage.writeRecord("loaibang", data);
        } catch (Throwable e) {}
    }

    // --- Pending Updates ---

    public static void clearPending() {
        pendingUpdates.clear();
    }

    public static void reset() {
        pendingUpdates.clear();
        // Clearing saved lets the next readUpdates send a fresh save-state request; loaded is left
        // set.
        saved = false;
        ItemTable.clearExtras();
        RecordPageCache.clear();
    }

    // --- Message Routing ---

    public static boolean handleMessage(CacheEntry2 packet) {
        byte type = packet.type;
        // Other types return false so the caller can route them elsewhere; the two handled types
        // return true even when parsing throws.
        if (type != -125 && type != -126) return false;
        try {
            if (type == -125) {
                readUpdates(packet.getInput());
            } else {
                readCommand(packet.getInput());
            }
        } catch (Throwable e) {}
        return true;
    }

    // --- State Reading ---

    static void readUpdates(DataInputStream input) throws IOException {
        // Each entry is 6 bytes (short id, short pack id, byte flag, byte extra), so a count of 2
        // reads 12 bytes.
        int count = input.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            short id = input.readShort();
            short packId = input.readShort();
            int effectFlag = input.readUnsignedByte();
            int extra = input.readUnsignedByte();
            applyUpdate(id, packId, effectFlag != 0, extra);
            if (packId > 0) ensureLoaded(packId, effectFlag != 0);
        }
        // Runs after the whole batch, not after each entry.
        sendSaveState(false);
    }

    public static void applyUpdate(short id, int val1, boolean hasEffect, int val3) {
        Monster obj = findObject(id);
        if (obj != null) {
            applyState(obj, val1, hasEffect, val3);
            pendingUpdates.remove(new Short(id));
        } else if (val1 > 0) {
            pendingUpdates.put(new Short(id), new int[]{val1, hasEffect ? 1 : 0, val3});
        } else {
            pendingUpdates.remove(new Short(id));
        }
    }

    public static void applyPending(Monster obj) {
        if (obj == null || pendingUpdates.isEmpty()) return;
        // Removing the entry means it is applied only once.
        int[] data = (int[]) pendingUpdates.remove(new Short(obj.id));
        if (data != null) {
            applyState(obj, data[0], data[1] != 0, data[2]);
        }
    }

    /**
     * A monster draws with the pack its sprite entry names (Monster.drawFull reads
     * SpriteEntry2.values/flags/maxCounts[spriteId]), so the object's state is stored there.
     */
    static void applyState(Monster obj, int packId, boolean hasEffect, int extra) {
        SpriteEntry2.setEntry(obj.spriteId, packId, hasEffect, extra);
    }

    static Monster findObject(short id) {
        GameWorld battle = Game.world;
        if (battle == null) return null;
        Vector objects = battle.actors;
        // Scans from the end and returns the first match of type 1 with this id.
        for (int i = objects.size() - 1; i >= 0; i--) {
            Object obj = objects.elementAt(i);
            if (obj instanceof Monster && ((Sprite3)obj).type == 1 && ((Sprite3)obj).id == id) {
                return (Monster) obj;
            }
        }
        return null;
    }

    static void ensureLoaded(int val1, boolean hasEffect) {
        if (!SpriteCache.packExists(val1)) {
            RecordPageCache.request(val1);
        }
        // The effect variant of the pack is checked and enqueued separately from the base pack.
        if (hasEffect && !SpriteCache.checkPackExists(val1, true)) {
            RecordPageCache.enqueue(val1, true);
        }
    }

    // --- Command Handling ---

    static void readCommand(DataInputStream input) throws IOException {
        int cmd = input.readUnsignedByte();
        switch (cmd) {
            case 0: { // Pack data chunk
                short val1 = input.readShort();
                boolean hasEffect = input.readUnsignedByte() != 0;
                int val2 = input.readInt();
                int size = input.readInt();
                byte[] data = null;
                // Payload bytes follow only when val2 is positive, with an unsigned short length
                // before them.
                if (val2 > 0) {
                    int len = input.readUnsignedShort();
                    data = new byte[len];
                    input.readFully(data);
                }
                int ready = RecordPageCache.appendChunk(val1, hasEffect, val2, size, data);
                // A positive value from appendChunk is passed on for a sprite refresh.
                if (ready > 0) SpriteCache.queueRefresh(ready);
                break;
            }
            case 1: { // Full table data
                // available() treats the rest of the packet as the table.
                byte[] data = new byte[input.available()];
                input.readFully(data);
                // Only a table that loadData accepts is written to the store.
                if (ItemTable.loadData(data)) {
                    saveToStore(data);
                }
                break;
            }
            case 2: // Reload from store
                loadFromStore();
                break;
            case 3: // Extras
                ItemTable.loadExtras(input);
                break;
        }
    }
}

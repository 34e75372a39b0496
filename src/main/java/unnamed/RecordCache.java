/*
 * Stores CacheEntry2 payloads in MIDP record stores named from the kind's index in slotKinds and a
 * slot number. Record 1 of a store holds a fixed header (magic, kind, seed, length, use counter,
 * record count). The following records hold payload pieces of at most 8192 bytes, and the
 * hashBytes hash of the pieces must equal the seed. writeIndex validates the stores, fills
 * keyToStore and writes a list of cached entries. readEntry then either opens a cached entry or,
 * for kind 0, records a pending request. releaseEntry fulfils that request by writing the matching
 * entry with writeEntry. A failed read sets disabled and deletes every store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordCache {

    /**
     * Kinds are compared after a cast to byte. A kind's position in this array is the index used
     * in its store names.
     */
    static final int[] slotKinds = {25, 26, 1, -108, 105};
    static boolean disabled = false;
    /**
     * This stays -1 until isAvailable probes record storage, then holds 1 if storage is usable and
     * 0 if not.
     */
    static int availability = -1;
    /**
     * Maps entryKey strings to the name of the store holding that entry. writeIndex rebuilds it
     * and writeEntry adds to it.
     */
    private static final Hashtable keyToStore = new Hashtable();
    /**
     * The value 999 means no request is pending. readEntry sets kind, seed and count from a kind 0
     * record, and releaseEntry consumes them.
     */
    private static int pendingKind = 999;
    private static long pendingSeed = 0;
    private static int pendingCount = 0;
    /**
     * Holds the highest use counter seen. Every open and write stores ++recordCounter in a header,
     * so larger counters mean more recent use. writeEntry evicts the slot with the smallest
     * counter.
     */
    private static int recordCounter = 0;
    public static int loadCount = 0;
    public static int saveCount = 0;
    public static long bytesLoaded = 0;
    static final CacheEntry2 emptyEntry = new CacheEntry2();

    static boolean isSupported() {
        // Returns true when bit 0 of the capabilities is clear, and in that case isAvailable
        // returns false.
        return (NetworkSession.getCapabilities() & 0x1) == 0;
    }

    static int slotCount() {
        return isSupported() ? 1 : 2;
    }

    /**
     * Returns -1 for kinds that are not listed, which makes writeEntry refuse the entry.
     */
    static int indexOfKind(final int kind) {
        for (int i = 0; i < slotKinds.length; ++i) {
            if ((byte) slotKinds[i] == (byte) kind) {
                return i;
            }
        }
        return -1;
    }

    static String storeName(final int kindIndex, final int slot) {
        return new StringBuffer().append("gc").append(kindIndex).append("_").append(slot).toString();
    }

    /**
     * Builds the key for one cached payload. For example, kind 25, seed 77 and length 300 give
     * "25:77:300".
     */
    static String entryKey(final int kind, final long seed, final int len) {
        return new StringBuffer().append((byte) kind).append(":").append(seed).append(":").append(len).toString();
    }

    // 64-bit FNV-1a step over buf[off, off + len)
    public static long hashBytes(long hash, final byte[] buf, final int off, final int len) {
        for (int i = off; i < off + len; ++i) {
            hash = (hash ^ ((long) buf[i] & 0xFFL)) * 1099511628211L;
        }
        return hash;
    }

    /**
     * Probes storage only once, by opening or creating a scratch store, and caches the result in
     * availability. disabled and isSupported are still checked on every call.
     */
    static boolean isAvailable() {
        if (disabled || isSupported()) {
            return false;
        }
        if (availability < 0) {
            try {
                final String name = "gcthu";
                final RecordStore store = RecordStore.openRecordStore(name, true);
                store.closeRecordStore();
                availability = 1;
            } catch (final Throwable ignore) {
                availability = 0;
            }
        }
        return availability == 1;
    }

    public static int storageMask() {
        return isAvailable() ? 4 : 0;
    }

    /**
     * Returns {kind, len, counter, numChunks} and puts the seed in seedOut[0]. Returns null when
     * the store is empty, the magic differs, len or numChunks is not positive, fewer than
     * numChunks + 1 records exist, or any read fails.
     */
    static int[] readHeader(final RecordStore store, final long[] seedOut) {
        try {
            if (store.getNumRecords() < 1) {
                return null;
            }
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // header magic
            if (in.readInt() != 1213482819) {
                return null;
            }
            // readByte sign-extends, so kind falls in -128..127 and matches the (byte) casts used
            // for comparison.
            final int kind = in.readByte();
            seedOut[0] = in.readLong();
            final int len = in.readInt();
            final int counter = in.readInt();
            final int numChunks = in.readShort();
            if (len <= 0 || numChunks <= 0 || store.getNumRecords() < numChunks + 1) {
                return null;
            }
            return new int[]{kind, len, counter, numChunks};
        } catch (final Throwable ignore) {
            return null;
        }
    }

    /**
     * Reads records 2 through numChunks + 1. It accepts them only if their total size equals len
     * and their hash equals seed. With wantChunks false, a non-null empty array just signals
     * success.
     */
    static byte[][] readPayload(final RecordStore store, final int[] header, final long seed, final boolean wantChunks) {
        try {
            final byte[][] chunks = wantChunks ? new byte[header[3]][] : null;
            long hash = -3750763034362895579L;
            int total = 0;
            for (int i = 0; i < header[3]; ++i) {
                byte[] chunk = store.getRecord(i + 2);
                // A null record counts as empty: it hashes nothing and adds 0 to the total.
                if (chunk == null) {
                    chunk = new byte[0];
                }
                hash = hashBytes(hash, chunk, 0, chunk.length);
                total += chunk.length;
                if (wantChunks) {
                    chunks[i] = chunk;
                }
            }
            if (total != header[1] || hash != seed) {
                return null;
            }
            return wantChunks ? chunks : new byte[0][];
        } catch (final Throwable ignore) {
            return null;
        }
    }

    static void deleteStore(final String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (final Throwable ignore) {
        }
    }

    /**
     * Deletes both slots of every kind whatever slotCount returns; deleteStore ignores stores that
     * do not exist.
     */
    static void clearAll() {
        for (int i = 0; i < slotKinds.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                deleteStore(storeName(i, j));
            }
        }
        keyToStore.clear();
    }

    /**
     * Clears the key map and any pending request. Slots at or above slotCount are deleted, and the
     * others are validated. Writes a count byte, then for each entry a kind byte, a seed long and
     * a length int, stopping after the first 16.
     */
    public static void writeIndex(final DataOutputStream out) throws IOException {
        keyToStore.clear();
        pendingKind = 999;
        final Vector entries = new Vector();
        if (isAvailable()) {
            final int slots = slotCount();
            for (int i = 0; i < slotKinds.length; ++i) {
                for (int j = 0; j < 2; ++j) {
                    final String name = storeName(i, j);
                    if (j >= slots) {
                        deleteStore(name);
                    } else {
                        RecordStore store = null;
                        try {
                            store = RecordStore.openRecordStore(name, false);
                            final long[] seed = new long[1];
                            final int[] header = readHeader(store, seed);
                            // The header must parse, its kind must match this slot's kind, and the
                            // payload's length and hash must check out.
                            final boolean ok = header != null && header[0] == (byte) slotKinds[i] && readPayload(store, header, seed[0], false) != null;
                            // The counter is taken from any parsed header, even one whose store is
                            // then deleted, so new counters stay above it.
                            if (header != null && header[2] > recordCounter) {
                                recordCounter = header[2];
                            }
                            store.closeRecordStore();
                            store = null;
                            // Invalid stores are deleted, so a later writeEntry finds the slot
                            // empty.
                            if (ok) {
                                final String key = entryKey(header[0], seed[0], header[1]);
                                keyToStore.put(key, name);
                                entries.addElement(new Object[]{new Integer(header[0]), new Long(seed[0]), new Integer(header[1])});
                            } else {
                                deleteStore(name);
                            }
                        } catch (final Throwable ignore) {
                        } finally {
                            try {
                                if (store != null) {
                                    store.closeRecordStore();
                                }
                            } catch (final Throwable ignore) {
                            }
                        }
                    }
                }
            }
        }
        final int count = (entries.size() > 16) ? 16 : entries.size();
        out.writeByte(count);
        for (int k = 0; k < count; ++k) {
            final Object[] e = (Object[]) entries.elementAt(k);
            out.writeByte((Integer) e[0]);
            out.writeLong((Long) e[1]);
            out.writeInt((Integer) e[2]);
        }
    }

    /**
     * Reads a kind byte, a global kind byte, a seed and a length. Kind 0 records a pending request
     * and returns the shared emptyEntry, while any other kind opens the cached payload. A miss or
     * any exception sets disabled, which nothing in this class resets, deletes all stores and
     * returns null.
     */
    static CacheEntry2 readEntry(final CacheEntry2 record) {
        try {
            final DataInputStream in = record.getInput();
            final int kind = in.readByte();
            final int global = in.readByte();
            final long seed = in.readLong();
            final int len = in.readInt();
            if (kind == 0) {
                pendingKind = global;
                pendingSeed = seed;
                pendingCount = len;
                return RecordCache.emptyEntry;
            }
            final CacheEntry2 entry = openEntry(global, seed, len);
            if (entry == null) {
                Watchdog.logMessage(new StringBuffer().append("kho goi: khong doc duoc lenh ").append(global).append(" - xoa kho, noi lai").toString());
                disabled = true;
                clearAll();
                return null;
            }
            ++loadCount;
            // bytesLoaded grows by the stated length each time; for example, loads of 300 and 500
            // bytes add 800.
            bytesLoaded += len;
            return entry;
        } catch (final Throwable ignore) {
            disabled = true;
            clearAll();
            return null;
        }
    }

    /**
     * Finds the store by key, then re-checks the header's kind, length and seed against the
     * request and verifies the payload. It then stores a new use counter in the header. A failure
     * to rewrite the header does not stop the load.
     */
    static CacheEntry2 openEntry(final int global, final long seed, final int len) {
        final String name = (String) keyToStore.get(entryKey(global, seed, len));
        if (name == null) {
            return null;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            final long[] seedHolder = new long[1];
            final int[] header = readHeader(store, seedHolder);
            if (header == null || header[0] != (byte) global || header[1] != len || seedHolder[0] != seed) {
                return null;
            }
            final byte[][] chunks = readPayload(store, header, seed, true);
            if (chunks == null) {
                return null;
            }
            // A new int array is all zeros, so every chunk is read from its first byte.
            final int[] offs = new int[chunks.length];
            try {
                // refresh the usage counter in the header
                final RecordBuffer head = new RecordBuffer();
                writeHeader(head.data, header[0], seed, len, ++recordCounter, chunks.length);
                final byte[] headArr = head.bytes.toByteArray();
                // Every field is fixed-width, so the new header is always 23 bytes (4 + 1 + 8 + 4
                // + 4 + 2).
                store.setRecord(1, headArr, 0, headArr.length);
            } catch (final Throwable ignore) {
            }
            return new CacheEntry2((byte) global, new ChunkedInputStream(chunks, offs));
        } catch (final Throwable ignore) {
            return null;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (final Throwable ignore) {
            }
        }
    }

    /**
     * readHeader reads the fields back in the same order. numChunks goes out as a short, so a
     * count of 32768 or more reads back negative and the header is rejected.
     */
    static void writeHeader(final DataOutputStream out, final int kind, final long seed, final int len, final int counter, final int numChunks) throws IOException {
        out.writeInt(1213482819);
        out.writeByte(kind);
        out.writeLong(seed);
        out.writeInt(len);
        out.writeInt(counter);
        out.writeShort(numChunks);
    }

    /**
     * Saves the entry only when its type matches the pending kind. The pending request is cleared
     * before availability is checked, so each request is attempted at most once, and write errors
     * are swallowed.
     */
    static void releaseEntry(final CacheEntry2 source) {
        if (source == null || pendingKind == 999 || source.type != (byte) pendingKind) {
            return;
        }
        final int global = pendingKind;
        final long seed = pendingSeed;
        final int len = pendingCount;
        pendingKind = 999;
        if (!isAvailable()) {
            return;
        }
        try {
            writeEntry(source, global, seed, len);
        } catch (final Throwable ignore) {
        }
    }

    /**
     * Returns {chunks, offsets}. A byte-array entry becomes one chunk at offset 0, and a chunked
     * entry reuses its stream's arrays. A write-only entry gives null.
     */
    static Object[] entryChunks(final CacheEntry2 source) {
        if (source.payload != null) {
            return new Object[]{new byte[][]{source.payload}, new int[]{0}};
        }
        if (source.stream != null) {
            return new Object[]{source.stream.getChunks(), source.stream.getOffsets()};
        }
        return null;
    }

    /**
     * Returns false without storing anything when the kind is unlisted, the entry has no readable
     * data, or its hash or length differs from seed and len. Only data that matches its key gets
     * stored.
     */
    static boolean writeEntry(final CacheEntry2 source, final int global, final long seed, final int len) throws Exception {
        final int idx = indexOfKind(global);
        final Object[] parts = entryChunks(source);
        if (idx < 0 || parts == null) {
            return false;
        }
        final byte[][] chunks = (byte[][]) parts[0];
        final int[] offs = (int[]) parts[1];
        long hash = -3750763034362895579L;
        int total = 0;
        for (int i = 0; i < chunks.length; ++i) {
            hash = hashBytes(hash, chunks[i], offs[i], chunks[i].length - offs[i]);
            total += chunks[i].length - offs[i];
        }
        if (hash != seed || total != len) {
            return false;
        }
        // pick an empty slot, else the least recently used one
        final int slots = slotCount();
        // For example, with counters 7 and 3 in slots 0 and 1, slot 1 is picked. A slot with a
        // missing or unreadable header ends the search at once.
        int pick = 0;
        int bestCounter = Integer.MAX_VALUE;
        for (int j = 0; j < slots; ++j) {
            int counter = -1;
            RecordStore sr = null;
            try {
                sr = RecordStore.openRecordStore(storeName(idx, j), false);
                final int[] header = readHeader(sr, new long[1]);
                counter = (header == null) ? -1 : header[2];
            } catch (final Throwable ignore) {
            } finally {
                try {
                    if (sr != null) {
                        sr.closeRecordStore();
                    }
                } catch (final Throwable ignore) {
                }
            }
            // A store that does not exist throws when opened without create, which leaves counter
            // at -1, so the slot counts as empty.
            if (counter < 0) {
                pick = j;
                break;
            }
            if (counter < bestCounter) {
                bestCounter = counter;
                pick = j;
            }
        }
        final String name = storeName(idx, pick);
        // The old store is deleted before writing, so the slot's previous entry is gone even if
        // this write fails.
        deleteStore(name);
        RecordStore store = null;
        boolean committed = false;
        try {
            store = RecordStore.openRecordStore(name, true);
            // Requires room for the payload plus 4096 bytes. Returning here leaves committed
            // false, so the finally block deletes the new store.
            if (store.getSizeAvailable() < len + 4096) {
                return false;
            }
            int recordsNeeded = 0;
            for (int i = 0; i < chunks.length; ++i) {
                // This is ceiling division: a 20000-byte chunk needs (20000 + 8191) / 8192 = 3
                // records.
                recordsNeeded += ((chunks[i].length - offs[i] + 8192 - 1) / 8192);
            }
            final RecordBuffer head = new RecordBuffer();
            writeHeader(head.data, global, seed, len, ++recordCounter, recordsNeeded);
            final byte[] headArr = head.bytes.toByteArray();
            store.addRecord(headArr, 0, headArr.length);
            for (int i = 0; i < chunks.length; ++i) {
                int pos = offs[i];
                while (pos < chunks[i].length) {
                    // Pieces are at most 8192 bytes, so the same 20000-byte chunk is stored as
                    // 8192, 8192 and 3616.
                    final int segment = (chunks[i].length - pos > 8192) ? 8192 : (chunks[i].length - pos);
                    store.addRecord(chunks[i], pos, segment);
                    pos += segment;
                }
            }
            // This is set only after every record is added. Any exception before it leaves
            // committed false, so the finally block deletes the partial store while the exception
            // propagates.
            committed = true;
            keyToStore.put(entryKey(global, seed, len), name);
            ++saveCount;
            return true;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (final Throwable ignore) {
            }
            if (!committed) {
                deleteStore(name);
            }
        }
    }

}

/*
 * Persists small settings and game data in MIDP record stores, each named store holding a single
 * record. writeRecord and readRecord are the core; the string, byte, server-list and quick-slot
 * helpers build or parse byte arrays on top of them. Quick slots are written and read field by
 * field in the same order, so both methods must change together. Failures are swallowed, printed
 * or logged, and reads report absence as null or -1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class SaveStorage {
    /** Flag byte stored with each quick slot; the last one read wins. */
    public static byte slotFlag;


    /**
     * Deletes each listed store in turn; an exception ends the loop silently, leaving any
     * remaining stores.
     */
    public static void deleteAllStores() {
        try {
            String[] stores = RecordStore.listRecordStores();
            if (stores != null) {
                for (String store : stores) {
                    RecordStore.deleteRecordStore(store);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens without creating, so a missing store, like any other failure, yields null; the store
     * is closed in finally either way.
     */
    public static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getRecord(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encodes the text as UTF-8; failures are printed, not thrown.
     */
    public static void writeString(String name, String text) {
        try {
            writeRecord(name, text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            // Keeps one record per store: overwrite record 1 if any exists, otherwise add it,
            // which in a new store receives id 1.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Layout: a one-byte count, then per entry a UTF name, a two-byte port and a UTF host; ports
     * and hosts must be at least as long as names.
     */
    public static void saveServerList(String[] names, short[] ports, String[] hosts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeByte(names.length);
            for (int i = 0; i < names.length; i++) {
                dos.writeUTF(names[i]);
                dos.writeShort(ports[i]);
                dos.writeUTF(hosts[i]);
            }
            writeRecord("nqshIP", out.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readString(String name) {
        byte[] data = readRecord(name);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            // Falls back to the platform default encoding if UTF-8 decoding throws.
            return new String(data);
        }
    }

    public static int readFirstByte(String name) {
        byte[] data = readRecord(name);
        if (data == null) {
            return -1;
        }
        // Bytes are signed, so a stored 200 comes back as -56.
        return data[0];
    }

    public static void writeByte(String name, int value) {
        try {
            // Only the low eight bits are kept: 300 is stored and read back as 44. Errors are
            // ignored.
            writeRecord(name, new byte[]{(byte) value});
        } catch (Exception e) {
        }
    }

    public static void saveQuickSlots() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            // Layout: the player name, then row by row for each slot a type byte, an id byte, the
            // enabled flag and the shared slotFlag.
            dos.writeUTF(Game.world.player.name);
            for (int r = 0; r < PlayerState.quickSlots.length; r++) {
                for (int c = 0; c < PlayerState.quickSlots[r].length; c++) {
                    LineupSlot slot = PlayerState.quickSlots[r][c];
                    dos.writeByte(slot.type);
                    // Type 1 stores a skill id and every other type an item id, each cut to one
                    // byte.
                    if (slot.type == 1) {
                        dos.writeByte(slot.getSkillId());
                    } else {
                        dos.writeByte(slot.getItemId());
                    }
                    dos.writeBoolean(slot.enabled);
                    dos.writeByte(SaveStorage.slotFlag);
                }
            }
            writeRecord("nqshQuickSlot", out.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadQuickSlots() {
        byte[] data = readRecord("nqshQuickSlot");
        if (data == null) {
            return;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);
        try {
            String name = dis.readUTF();
            // A save made under another player name is ignored and the current slots keep their
            // values.
            if (!name.equals(Game.world.player.name)) {
                return;
            }
            // The grid size must match the saved one; short data ends in an IOException after
            // earlier slots have already been overwritten.
            for (int r = 0; r < PlayerState.quickSlots.length; r++) {
                for (int c = 0; c < PlayerState.quickSlots[r].length; c++) {
                    LineupSlot slot = PlayerState.quickSlots[r][c];
                    slot.type = dis.readUnsignedByte();
                    byte id = dis.readByte();
                    slot.enabled = dis.readBoolean();
                    // Type 1 restores a skill and type 2 an item; any other type clears the slot,
                    // discarding the id read.
                    if (slot.type == 1) {
                        slot.setSkill(id);
                    } else if (slot.type == 2) {
                        slot.setItem(id);
                    } else {
                        slot.clear();
                    }
                    SaveStorage.slotFlag = dis.readByte();
                }
            }
            dis.close();
        } catch (IOException e) {
            Log.print("ERROR LOAD QUICKSLOT");
        }
    }
}

/*
 * Decodes a state packet into static fields, then copies those values onto a player object. While
 * copying, it builds a bit mask of what changed, bumps a render version, merges the flags and asks
 * the canvas to repaint. handleCommand is the entry point, and readState has to consume fields in
 * exactly the wire order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StateSync {

    public static volatile int renderVersion;
    public static volatile int renderFlags;

    public static void markDirty(int flags) {
        // The version increases even when flags is 0, so every call counts as a change. Flags
        // accumulate by OR, and any failure while requesting a repaint is swallowed.
        renderVersion++;
        renderFlags |= flags;
        try {
            if (Game.canvas != null) Game.canvas.repaint();
        } catch (Throwable t) {}
    }

    public static int mode = -1;
    public static int level, capacity, grade, rank, bonus, bonusSlot, shortValue, offsetX, offsetY;
    public static long goldTotal, timestamp;

    public static int updateCount;
    public static final int[] slotValues = new int[256];

    public static boolean handleCommand(Packet packet) {
        // Only type -105 is claimed; it returns true even when decoding throws, so the packet
        // counts as handled.
        if (packet.type != -105) return false;
        try {
            GameData data = Game.session == null ? null : Game.session.player;
            readState(packet.getInput(), data);
        } catch (Throwable t) {}
        return true;
    }

    public static void readState(DataInputStream in, Friend f) throws IOException {
        in.readByte();
        mode = in.readByte();
        level = in.readInt();
        capacity = in.readInt();
        grade = in.readInt();
        rank = in.readInt();
        goldTotal = in.readLong();
        bonus = in.readInt();
        bonusSlot = in.readInt();
        shortValue = (int) in.readShort();
        timestamp = in.readLong();
        // All 256 slots are zeroed first, so a slot missing from the packet reads as 0.
        for (int i = 0; i < slotValues.length; i++) {
            slotValues[i] = 0;
        }
        // The count is a signed byte, so a value above 127 is negative and reads no entries; the
        // slot index is an unsigned byte (0 to 255) and so always fits the array.
        int count = in.readByte();
        for (int i2 = 0; i2 < count; i2++) {
            int slot = in.readUnsignedByte();
            int value = in.readInt();
            if (slot < slotValues.length) {
                slotValues[slot] = value;
            }
        }
        offsetX = (int) in.readShort();
        offsetY = (int) in.readShort();
        updateCount++;
        if (f == null) return;
        // changed bits: 1 stats, 2 currencies, 4 slot values, 32 status level
        int changed = 0;
        // Old and new values are compared before overwriting; bit 1 covers capacity, exp, rank and
        // happiness.
        if (f.capacity != capacity || f.exp != level || f.rank != rank || f.happiness != grade) changed |= 1;
        f.capacity = capacity;
        f.rank = rank;
        PacketCodec.setExp(f, level);
        PacketCodec.setHappiness(f, grade);
        if (f.xu != goldTotal || f.luong != bonus || f.luongKhoa != bonusSlot) changed |= 2;
        f.xu = goldTotal;
        f.luong = bonus;
        f.luongKhoa = bonusSlot;
        // The status level is taken only in the range 1 to 127, which fits the byte cast; zero or
        // negative values leave it unchanged.
        if (shortValue > 0 && shortValue <= 127 && f.statusLevel != shortValue) {
            f.statusLevel = (byte) shortValue;
            changed |= 32;
        }
        if (f.slotValues != null) {
            for (int i3 = 0; i3 < f.slotValues.length; i3++) {
                // Entries past the 256 decoded slots are set to 0.
                int value2 = (i3 < slotValues.length) ? slotValues[i3] : 0;
                if (f.slotValues[i3] != value2) {
                    f.slotValues[i3] = value2;
                    changed |= 4;
                }
                try {
                    if (GameData.slotEntries != null && i3 < GameData.slotEntries.length && GameData.slotEntries[i3] != null) {
                        GameData.slotEntries[i3].amount = value2;
                    }
                } catch (Throwable t) {}
            }
        }
        markDirty(changed == 0 ? 0 : changed);
    }
}

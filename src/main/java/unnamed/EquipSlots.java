/*
 * Decodes an equipment record from a stream into seven slot arrays, an active slot and four rank
 * values, reading each field as one unsigned byte in a fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EquipSlots {
    public final int[] ids = new int[7];
    public final int[] upgradeLevels = new int[7];
    public final int[] gemLevels = new int[7];
    public final int[] stats = new int[7];
    public int activeSlot = -1;
    public int rankA;
    public int rankB;
    public int rankC;
    public int rankD;

    public static EquipSlots read(DataInputStream s) throws IOException {
        EquipSlots slots = new EquipSlots();
        // the leading byte is not used
        s.readUnsignedByte();
        // Bits 0–6 mark the slots present; absent slots read no bytes and keep 0, so each present
        // slot adds three bytes to the record.
        int presentMask = s.readUnsignedByte();
        for (int i = 0; i < 7; i++) {
            if ((presentMask & (1 << i)) != 0) {
                slots.ids[i] = s.readUnsignedByte();
                int levels = s.readUnsignedByte();
                // High nibble is the upgrade level and low nibble the gem level: 0x35 gives 3 and
                // 5.
                slots.upgradeLevels[i] = (levels >> 4) & 0x0F;
                slots.gemLevels[i] = levels & 0x0F;
                slots.stats[i] = s.readUnsignedByte();
            }
        }
        int active = s.readUnsignedByte();
        // 0xFF means no active slot and is stored as -1.
        slots.activeSlot = active == 0xFF ? -1 : active;
        slots.rankA = s.readUnsignedByte();
        slots.rankB = s.readUnsignedByte();
        slots.rankC = s.readUnsignedByte();
        slots.rankD = s.readUnsignedByte();
        return slots;
    }
}

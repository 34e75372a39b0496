/*
 * Reads one character's stats from a byte stream. A leading byte is skipped, and a bit mask then
 * says which of seven slots follow, each as three bytes: an id, a byte split into high and low
 * nibbles, and a value. After the slots come the selected slot and four base stats. readExtra can
 * then take an optional tagged block of four more values, and copy builds a duplicate with its own
 * arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Chỉ số của một nhân vật đọc từ gói dữ liệu: tối đa 7 ô theo mặt nạ bit,
 * ô đang chọn và các chỉ số cơ bản.
 */
public final class CharacterStats {
    /**
     * All four slot arrays are indexed by the slot's bit position in the mask, and a slot whose
     * bit is clear keeps 0 in each array.
     */
    public final int[] slotIds = new int[7];
    public final int[] slotHigh = new int[7];
    public final int[] slotLow = new int[7];
    public final int[] slotValues = new int[7];
    public int selectedSlot = -1;
    public int baseAttack, baseDefense, baseSpeed, baseLuck;
    public int extraA, extraB, extraC, extraD;

    public static CharacterStats parse(DataInputStream in) throws IOException {
        CharacterStats stats = new CharacterStats();
        // The leading byte is consumed only so that the mask read next lines up.
        in.readUnsignedByte();
        int mask = in.readUnsignedByte();
        for (int i = 0; i < 7; i++) {
            // When bit i is set, slot i's three bytes are present. For example, mask 0x05 reads
            // slots 0 and 2, nine bytes in all.
            if ((mask & (1 << i)) == 0) continue;
            stats.slotIds[i] = in.readUnsignedByte();
            int packed = in.readUnsignedByte();
            // A packed byte of 0xA3 gives slotHigh 10 and slotLow 3.
            stats.slotHigh[i] = (packed >> 4) & 0x0f;
            stats.slotLow[i] = packed & 0x0f;
            stats.slotValues[i] = in.readUnsignedByte();
        }
        int selected = in.readUnsignedByte();
        // 255 means no slot is selected and maps to -1, the same as the field's default.
        stats.selectedSlot = selected == 255 ? -1 : selected;
        stats.baseAttack = in.readUnsignedByte();
        stats.baseDefense = in.readUnsignedByte();
        stats.baseSpeed = in.readUnsignedByte();
        stats.baseLuck = in.readUnsignedByte();
        return stats;
    }

    public void readExtra(DataInputStream in) {
        // Khối phụ tùy chọn, bắt đầu bằng byte 84; thiếu thì bỏ qua.
        try {
            // At least 6 bytes must be available. The tag byte is used up even when it is not 84,
            // and any read failure leaves the extra fields as they were.
            if (in.available() < 6 || in.readUnsignedByte() != 84) return;
            // The byte after the tag is skipped.
            in.readUnsignedByte();
            extraA = in.readUnsignedByte();
            extraB = in.readUnsignedByte();
            extraC = in.readUnsignedByte();
            extraD = in.readUnsignedByte();
        } catch (Throwable ignored) {
        }
    }
    public CharacterStats copy() {
        CharacterStats stats = new CharacterStats();
        System.arraycopy(slotIds, 0, stats.slotIds, 0, 7);
        System.arraycopy(slotHigh, 0, stats.slotHigh, 0, 7);
        System.arraycopy(slotLow, 0, stats.slotLow, 0, 7);
        System.arraycopy(slotValues, 0, stats.slotValues, 0, 7);
        stats.selectedSlot = selectedSlot;
        stats.baseAttack = baseAttack;
        stats.baseDefense = baseDefense;
        stats.baseSpeed = baseSpeed;
        stats.baseLuck = baseLuck;
        stats.extraA = extraA; stats.extraB = extraB; stats.extraC = extraC; stats.extraD = extraD;
        return stats;
    }
}

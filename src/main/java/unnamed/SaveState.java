/*
 * Keeps the latest server save-data snapshot in static fields and applies it to a group.
 * tryHandlePacket accepts only type -105 and passes the input to readSaveData. readSaveData reads
 * a fixed header, a sparse flag list and an optional trailing block, then compares the values into
 * the group and collects change bits 0x1, 0x2, 0x4 and 0x20. markDirty adds to the counter, merges
 * the bits and asks the canvas to repaint. getLevelCap and getEffectiveCap derive caps from the
 * trailing block or the player's level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SaveState {
    /** Change counter and the accumulated change bits for the screens. */
    public static volatile int dirtyCount;
    /**
     * This class only sets bits here by OR; readSaveData also sets 0x4 directly.
     */
    public static volatile int dirtyFlags;

    public static int loadCount;

    public static int saveVersion = -1;

    public static int ownerId;
    public static int sessionId;
    public static int stamp;
    public static int coins;
    public static int playTime;
    public static int badgeCount;
    public static int avatarId;
    public static long timestamp;
    public static final int[] flagValues = new int[256];
    public static int itemCount;
    public static int partyCount;
    public static long money;
    public static int lastSlot = -1;
    public static int lastSubSlot = -1;
    public static int lastLevel = 10;
    public static int lastMapId = -1;
    public static int lastSeed;
    public static int lastWeather = -1;
    public static int lastFlags = -1;

    /**
     * A positive value from the trailing block wins. Otherwise the cap is 42 per level with a
     * minimum of 42; for example level 3 gives 126, and a null player gives 42.
     */
    public static int getLevelCap(PlayerState player) {
        if (lastSlot > 0) {
            return lastSlot;
        }
        return 42 * Math.max(1, player == null ? 1 : (int) player.level);
    }

    public static int getEffectiveCap(PlayerState player) {
        // Uses lastSubSlot only when it is positive and larger than the level cap.
        return Math.max(getLevelCap(player), lastSubSlot > 0 ? lastSubSlot : getLevelCap(player));
    }

    public static void sendAction(int action) {
        try {
            GameClient.getInstance().sendAction(action);
        } catch (Throwable ignored) {
        }
    }

    public static void markDirty(int dirtyBit) {
        dirtyCount++;
        dirtyFlags |= dirtyBit;
        try {
            if (Game.canvas != null) {
                Game.canvas.repaint();
            }
        } catch (Throwable ignored) {
        }
    }

    /** Applies a save-data packet (type -105); returns false for any other packet. */
    public static boolean tryHandlePacket(CacheEntry2 p) {
        if (p.type != -105) {
            return false;
        }
        try {
            PlayerState player = Game.world == null ? null : Game.world.player;
            // Read failures are swallowed, but the packet still counts as handled.
            readSaveData(p.getInput(), player);
        } catch (Throwable ignored) {
        }
        return true;
    }

    /** Reads the save data and copies the changed values into the group, then signals the change. */
    public static void readSaveData(DataInputStream in, GroupState group) throws IOException {
        // The first byte is skipped.
        in.readByte();
        saveVersion = in.readByte();
        ownerId = in.readInt();
        sessionId = in.readInt();
        stamp = in.readInt();
        coins = in.readInt();
        money = in.readLong();
        playTime = in.readInt();
        badgeCount = in.readInt();
        avatarId = in.readShort();
        timestamp = in.readLong();
        // Cleared first, so flags missing from this packet read as 0.
        for (int i = 0; i < flagValues.length; i++) {
            flagValues[i] = 0;
        }
        // Read as a signed byte, so a count above 127 becomes negative and no entries are read.
        byte flagCount = in.readByte();
        for (int i = 0; i < flagCount; i++) {
            int slotId = in.readUnsignedByte();
            int value = in.readInt();
            if (slotId < flagValues.length) {
                flagValues[slotId] = value;
            }
        }
        itemCount = in.readShort();
        partyCount = in.readShort();
        // Optional trailing block.
        if (in.available() >= 16) {
            short slotLevel = in.readShort();
            short cappedSlot = in.readShort();
            byte level = in.readByte();
            int mapId = in.readInt();
            int baseSeed = in.readInt();
            short weather = in.readShort();
            byte flags = in.readByte();
            // A change of slot, seed or map sets bit 0x4 directly, without bumping dirtyCount
            // until markDirty runs below.
            if (lastSlot != slotLevel || lastSeed != baseSeed || lastMapId != mapId) {
                dirtyFlags |= 0x4;
            }
            lastSlot = slotLevel;
            lastSubSlot = cappedSlot;
            lastLevel = level;
            lastMapId = mapId;
            lastSeed = baseSeed;
            lastWeather = weather;
            lastFlags = flags;
        }
        // Counted even without a group, in which case no fields are copied and markDirty is not
        // called.
        loadCount++;
        if (group == null) {
            return;
        }
        int dirty = 0;
        // Bit 0x1 covers capacity, exp, rank and happiness; exp and happiness are written through
        // PacketCodec.
        if (group.capacity != sessionId || group.exp != ownerId || group.rank != coins
                || group.happiness != stamp) {
            dirty |= 0x1;
        }
        group.capacity = sessionId;
        group.rank = coins;
        PacketCodec.setExp(group, ownerId);
        PacketCodec.setHappiness(group, stamp);
        if (group.coins != money || group.gems != playTime || group.luongKhoa != badgeCount) {
            dirty |= 0x2;
        }
        group.coins = money;
        group.gems = playTime;
        group.luongKhoa = badgeCount;
        // Applied only for values 1..127, so the byte cast keeps the value.
        if (avatarId > 0 && avatarId <= Byte.MAX_VALUE && group.statusLevel != avatarId) {
            group.statusLevel = (byte) avatarId;
            dirty |= 0x20;
        }
        if (group.slotValues != null) {
            for (int i = 0; i < group.slotValues.length; i++) {
                // Group slots beyond the 256 flag values are set to 0.
                int value = i < flagValues.length ? flagValues[i] : 0;
                if (group.slotValues[i] != value) {
                    group.slotValues[i] = value;
                    dirty |= 0x4;
                }
            }
        }
        // Called even when nothing changed, which still bumps dirtyCount and requests a repaint.
        markDirty(dirty);
    }

}

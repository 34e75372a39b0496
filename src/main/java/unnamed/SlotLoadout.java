package unnamed;

import java.io.DataInputStream;

// Skill-slot layouts synced with the server through message -103; each layout packs up to five
// slots into one long.
public final class SlotLoadout {
    public static int slotCount = 2;  // number of layouts (clamped to 2..3)
    public static boolean synced;
    public static long syncSeed;
    public static int version;        // bumped on every sync

    // Packs one slot into 12 bits: (kind + 1) in bits 9..11, value in bits 1..8, enabled flag in bit 0.
    static int encodeSlot(final LineupSlot action) {
        if (action == null || action.type < 0) {
            return 0;
        }
        // Only the low 8 bits of the value survive the packing below.
        final int sourceRaw = (action.type == 2) ? action.getItemId() : action.getSkillId();
        // kind must be 0..6 to fit the 3 bits. Worked example: kind 1, value 37, enabled gives
        // (2<<9)|(37<<1)|1 = 1099.
        return (((action.type + 1) & 7) << 9) | ((sourceRaw & 0xFF) << 1) | (action.enabled ? 1 : 0);
    }

    public static long encodeSlots(final LineupSlot[] acts) {
        long v = 0L;
        for (int i = 0; acts != null && i < acts.length && i < 5; ++i) {
            // Slot i occupies bits 12i..12i+11. With five slots, 60 bits are used and the top 4
            // stay zero. A null slot encodes as 0.
            v |= ((long) encodeSlot(acts[i])) << (12 * i);
        }
        return v;
    }

    /**
     * Every entry of out must be non-null. A wire value of 0 decodes to kind -1 and clears the
     * slot.
     */
    public static void decodeSlots(final long v, final LineupSlot[] out, final int offset) {
        for (int i = 0; out != null && i < out.length && i < 5; ++i) {
            final int wire = (int) ((v >> (12 * i)) & 0xFFF);
            final int kind = ((wire >> 9) & 7) - 1;
            final int icon = (wire >> 1) & 0xFF;
            final boolean enabled = (wire & 1) != 0;
            // A kind-2 icon that is not a known item (GameData.itemDefs) falls through to clear().
            // The enabled flag is ignored for kind 2.
            if (kind == 2 && icon < GameData.itemDefs.length && GameData.itemDefs[icon] != null) {
                out[i].setItem(icon);
            } else if (kind == 1 || kind == 0) {
                out[i].assign(icon, offset, enabled);
            } else {
                out[i].clear(); // disabled or empty slot
            }
        }
    }

    private static int slotIndex = -1;

    private static long[] pendingSeeds; // layouts received but not yet applied

    // Server → client: {sub 1, byte slot count, byte selected slot, 3×long layouts[, long seed]}.
    public static boolean handleSync(final CacheEntry2 msg) {
        if (msg.type != -103) {
            return false;
        }
        try {
            final DataInputStream in = msg.getInput();
            if (in.readUnsignedByte() != 1) {
                return true; // ignore other subcommands
            }
            SlotLoadout.slotCount = Math.max(2, Math.min(3, in.readUnsignedByte()));
            // Stored raw and clamped only when applied.
            SlotLoadout.slotIndex = in.readUnsignedByte();
            // Buffered rather than applied directly, because the player's slot arrays may not
            // exist yet.
            SlotLoadout.pendingSeeds = new long[]{in.readLong(), in.readLong(), in.readLong()};
            // The seed is an optional trailing long. It defaults to 0 when fewer than 8 bytes
            // remain.
            SlotLoadout.syncSeed = (in.available() >= 8) ? in.readLong() : 0L;
            SlotLoadout.synced = true;
            ++SlotLoadout.version;
            applySeeds();
            return true;
        } catch (Throwable t) {
            return true;
        }
    }

    // Applies buffered layouts once the player's slot arrays exist.
    public static void applySeeds() {
        if (pendingSeeds == null || PlayerState.quickSlots == null) {
            return;
        }
        final long[] seeds = pendingSeeds;
        // Cleared before use, so each received batch is applied or answered only once.
        pendingSeeds = null;
        if (seeds[0] == 0L && seeds[1] == 0L && seeds[2] == 0L) {
            // all layouts empty on the server: send the client's current ones instead
            sendSeeds();
            return;
        }
        final int offset = (Game.world != null && Game.world.player != null) ? Game.world.player.classId : 0;
        for (int i = 0; i < 3 && i < PlayerState.quickSlots.length; ++i) {
            decodeSlots(seeds[i], PlayerState.quickSlots[i], offset);
        }
        GameWorld.activeTeam = Math.max(0, Math.min(SlotLoadout.slotCount - 1, SlotLoadout.slotIndex));
        SaveStorage.saveQuickSlots();
    }

    // Client → server: {sub 1, byte selected slot, 3×long layouts}.
    public static void sendSeeds() {
        if (!synced || PlayerState.quickSlots == null) {
            return;
        }
        try {
            CacheEntry2 ms = new CacheEntry2((byte)-103);
            ms.getOutput().writeByte(1);
            // The same clamp applySeeds uses, so the server never receives an index outside the
            // layout count.
            ms.getOutput().writeByte(Math.max(0, Math.min(SlotLoadout.slotCount - 1, GameWorld.activeTeam)));
            for (int i = 0; i < 3; i++)
                ms.getOutput().writeLong(i < PlayerState.quickSlots.length ? encodeSlots(PlayerState.quickSlots[i]) : 0L);
            GameClient.getInstance().connection.offer(ms);
            ms.close();
        } catch (Throwable t) {}
    }

    // Client → server: subcommand 2 with no payload.
    public static void requestSeeds() {
        try {
            CacheEntry2 ms = new CacheEntry2((byte)-103);
            ms.getOutput().writeByte(2);
            GameClient.getInstance().connection.offer(ms);
            ms.close();
        } catch (Throwable t) {}
    }

    // Cycles the selected layout.
    public static void advanceSlot() {
        // The floor of 1 keeps the modulo from dividing by zero.
        final int slots = Math.max(1, slotCount);
        GameWorld.activeTeam = (GameWorld.activeTeam + 1) % slots;
    }

    // Label for the selected layout, e.g. "1/2".
    public static String describeSlot() {
        // Worked example: selectedSlot 1 with slotCount 3 gives "2/3".
        return new StringBuffer().append(GameWorld.activeTeam + 1).append("/").append(Math.max(1, slotCount)).toString();
    }

}

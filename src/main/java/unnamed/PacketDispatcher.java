/*
 * Routes an incoming packet by its signed opcode byte. Opcodes -99..-95 are passed to
 * PacketHandlers.handleExtendedPacket, while -102 and -94..-90 are decoded here from the packet's
 * DataInputStream, and any other opcode returns false. Most decoded fields update the Friend that
 * findPlayer resolves, which checks the world's hero before the general object lookup. A read
 * failure drops the rest of the packet but still reports it as handled.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * CacheEntry2 dispatch for opcodes -102 and -94..-90; opcodes -99..-95 are
 * forwarded to {@link PacketHandlers}.
 */
public final class PacketDispatcher {

    /**
     * Resolve a player by id: the local hero first, then the world's
     * sprite lookup.
     */
    private static Friend findPlayer(short playerId) {
        GameWorld game = Game.world;
        // With no world loaded, every player-targeted update is dropped, because callers skip a
        // null result.
        if (game == null) {
            return null;
        }
        // The hero is matched by id before the world lookup, so it takes precedence for its own
        // id.
        if (game.hero != null && game.hero.id == playerId) {
            return game.hero;
        }
        Sprite3 s = game.findObject(playerId);
        // A sprite that is not a Friend yields null, so callers ignore it.
        return (s instanceof Friend) ? (Friend) s : null;
    }

    /**
     * Top-level packet dispatcher; returns false for opcodes it does not handle.
     */
    public static boolean handlePacket(CacheEntry2 p) {
        byte type = p.type;
        // The range test works on the signed byte, so -97 passes and -100 does not.
        if (type <= -95 && type >= -99) {           // -95..-99
            try {
                return PacketHandlers.handleExtendedPacket(type, p.getInput());
            } catch (Throwable _ex) {
                // An exception still counts the packet as consumed, so the caller does not try
                // other handlers.
                return true;
            }
        }
        if (type == -102) {
            try {
                DataInputStream in = p.getInput();
                final short who = in.readShort();
                // The slots are read before the lookup, so the stream is fully consumed even when
                // the player is unknown.
                final EquipSlots slots = EquipSlots.read(in);
                // This runs whether or not the player is found.
                OutfitMenu.loadSettings();
                Friend f = findPlayer(who);
                if (f != null) {
                    f.equipSlots = slots;
                }
            } catch (Throwable _ex) {
            }
            return true;
        }
        if (type <= -90 && type >= -94) {           // -94..-90
            try {
                DataInputStream in = p.getInput();
                switch (type) {
                    case -94: {                      // level / active flag
                        short who = in.readShort();
                        short lvl = in.readShort();
                        // Any nonzero byte counts as true.
                        boolean active = in.readUnsignedByte() != 0;
                        Friend f = findPlayer(who);
                        if (f != null) {
                            f.level = lvl;
                            f.active = active;
                            // The mark is raised only when the player was found.
                            SaveState.markDirty(0x10);
                        }
                        break;
                    }
                    case -93: {                      // rank / visibility
                        short who = in.readShort();
                        short rank = in.readShort();
                        boolean shown = in.readUnsignedByte() != 0;
                        Friend f = findPlayer(who);
                        if (f != null) {
                            f.rank = rank;
                            f.visible = shown;
                        }
                        break;
                    }
                    case -92: {                      // in-place evolution
                        short who = in.readShort();
                        // The stage is read only to keep the stream aligned with the following id.
                        short stage = in.readShort();
                        short newId = in.readShort();
                        Friend f = findPlayer(who);
                        if (f != null) {
                            // The character is drawn as its species (GroupState.paintCharacter);
                            // the stage has no field to go to.
                            if (f instanceof GroupState) ((GroupState) f).species = newId;
                            BattleEffects.showDefeat(f);
                            String evoName = PokemonEvolutions.getName(newId);
                            // An empty name falls back to the id, so 25 gives "#25".
                            if (evoName.length() == 0) {
                                evoName = new StringBuffer().append("#").append(newId).toString();
                            }
                            GameWorld.showNotice(f,
                                    new StringBuffer().append("Tiến hoá thành ").append(evoName).append("!").toString(),
                                    50);
                        }
                        break;
                    }
                    case -91: {                      // daily-evolution table
                        // The count is unsigned, 0..255. Each entry takes five bytes, so a count
                        // of 2 consumes ten more bytes.
                        int count = in.readUnsignedByte();
                        for (int i = 0; i < count; i++) {
                            int slot = in.readUnsignedByte();
                            short type2 = in.readShort();
                            boolean ok = in.readUnsignedByte() != 0;
                            int known = in.readUnsignedByte();
                            // Entries are applied as they are read, so a failure partway through
                            // keeps the earlier entries.
                            SpriteEntry2.setEntry(slot, type2, ok, known);
                        }
                        break;
                    }
                    case -90: {                      // paused / energy tick
                        short who = in.readShort();
                        short energy = in.readShort();
                        boolean paused = in.readUnsignedByte() != 0;
                        Friend f = findPlayer(who);
                        if (f != null) {
                            f.energy = energy;
                            f.paused = paused;
                        }
                        break;
                    }
                    default:
                        return false;
                }
            } catch (Throwable _ex) {
            }
            // A read failure in any of these cases still returns true.
            return true;
        }
        // Opcodes outside every handled range fall through to false.
        return false;
    }

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private PacketDispatcher() {
    }
}

package unnamed;

import java.io.DataInputStream;

/**
 * CacheEntry2 handlers for opcodes -99..-95, called from
 * {@link PacketDispatcher#handlePacket(CacheEntry2)}.
 */
public final class PacketHandlers {

    /**
     * Resolve a sprite by id.
     *
     * @param mode 0 checks the local hero first; the mode is also passed
     *             on to the world lookup as 0 or 1.
     */
    static Sprite3 findActor(short id, int mode) {
        GameWorld game = Game.world;
        if (game == null) {
            return null;
        }
        if (mode == 0 && game.hero != null && game.hero.id == id) {
            return game.hero;
        }
        // Any nonzero mode reaches the world lookup as 1; only mode 0 also matches the hero.
        return game.findObject(id, (byte) (mode == 0 ? 0 : 1));
    }

    /**
     * Handles opcodes -99..-95; returns false for any other opcode.
     */
    public static boolean handleExtendedPacket(final int type, final DataInputStream in) {
        if (type > -95 || type < -99) {
            return false;
        }
        try {
            short who;
            int flags;
            int boss;
            int round;
            int side;
            int time;
            Sprite3 s;
            switch (type) {
                case -99: { // ranking update
                    // a byte count, then (i16 id, u16 flag) pairs, then a u16 time
                    int count = in.readUnsignedByte();
                    // A u8 count caps the arrays at 255; each pair is 4 bytes, and the time
                    // follows the last pair.
                    final short[] id = new short[count];
                    final int[] flag = new int[count];
                    for (int i = 0; i < count; i++) {
                        id[i] = in.readShort();
                        flag[i] = in.readUnsignedShort();
                    }
                    final int time2 = in.readUnsignedShort();
                    BattleEffects.setRanking(id, flag, count, time2);
                    break;
                }
                case -98: { // stun stage
                    who = in.readShort();
                    round = in.readUnsignedByte();
                    boss = in.readUnsignedByte();
                    flags = in.readInt();
                    time = in.readUnsignedShort();
                    s = findActor(who, 1);
                    // A missing or non-Monster actor still gets the phase shown, with a null
                    // monster and the raw id.
                    Monster mon = s instanceof Monster ? (Monster) s : null;
                    if (mon != null && flags >= 0) { // a negative facing leaves the current one
                        mon.setFacing(flags);
                    }
                    BattleEffects.showPhase(mon, who, round, boss, time);
                    break;
                }
                case -96: { // banner
                    // the leading i16 and u16 are skipped
                    in.readShort();
                    in.readUnsignedShort();
                    boss = in.readUnsignedByte();
                    int style = in.readUnsignedByte();
                    // Java evaluates arguments left to right, so this reads five i16 values then a
                    // u16 in stream order; reordering the arguments changes which field gets which
                    // value.
                    BattleEffects.addBanner(in.readShort(), in.readShort(), style, in.readShort(),
                            in.readShort(), in.readShort(), boss, in.readUnsignedShort());
                    break;
                }
                case -97: { // attachment placement
                    // who i16, lookup mode u8, a u8, b u8, duration u16;
                    // a zero duration or an a outside 1..5 clears the mark
                    who = in.readShort();
                    // This byte is the lookup mode; 0 also matches the local hero.
                    round = in.readUnsignedByte();
                    boss = in.readUnsignedByte();
                    side = in.readUnsignedByte();
                    time = in.readUnsignedShort();
                    s = findActor(who, round);
                    if (s instanceof Actor) {
                        Actor owner = (Actor) s;
                        if (time != 0 && boss != 0 && boss <= 5) {
                            owner.lastX = boss;
                            owner.lastY = side;
                            // startTime is an absolute expiry in milliseconds, e.g. a duration of
                            // 1500 ends the mark 1.5 s from now.
                            owner.startTime = System.currentTimeMillis() + time;
                        } else {
                            // Only lastX is cleared; lastY and startTime keep their old values.
                            owner.lastX = 0;
                        }
                    }
                    break;
                }
                case -95: { // status effect
                    // the leading i16 and u8 are skipped; then target id i16,
                    // lookup mode u8, amount i32, flags u8, effect u8, mark level u8
                    in.readShort();
                    in.readUnsignedByte();
                    final short targetId = in.readShort();
                    final int targetMode = in.readUnsignedByte();
                    final int recLevel = in.readInt();
                    flags = in.readUnsignedByte();
                    final int findstate = in.readUnsignedByte();
                    final int dit = in.readUnsignedByte();
                    s = findActor(targetId, targetMode);
                    if (s == null) {
                        break;
                    }
                    // The status text is shown for every found sprite, 30 units above it, even
                    // when the effects below are skipped.
                    FloatTextManager.showStatus(s.x, s.y - 30, flags, recLevel);
                    if (!(s instanceof Actor) || (flags & 0x2) != 0) {
                        break; // flag bit 1 skips the effects below
                    }
                    Actor sub = (Actor) s;
                    // Bit 0 or bit 2 sets the notch, e.g. flags 0x04 gives 1 and 0x40 gives 0.
                    final int notch = (flags & 5) != 0 ? 1 : 0;
                    // A recent hit only adds a burst 16 above the actor, and only with a notch.
                    if (BattleEffects.elapsedSince(sub.hitTick) > 2) {
                        BattleEffects.spawnAt(sub, findstate, notch);
                    } else if (notch > 0) {
                        BattleEffects.spawnBurst(findstate, sub.x, sub.y - 16, 1);
                        BattleEffects.recordPeak(5, 2);
                    }
                    // flag bit 6 with a mark level of 1..5 sets a 3 s mark when none is active
                    if ((flags & 0x40) != 0 && dit > 0 && dit <= 5) {
                        // An expired mark counts as absent and is replaced.
                        if (sub.lastX == 0 || System.currentTimeMillis() > sub.startTime) {
                            sub.lastX = dit;
                            sub.startTime = System.currentTimeMillis() + 3000L;
                            sub.lastY = 1;
                        }
                    }
                    break;
                }
                default:
                    return false;
            }
        } catch (Throwable e) {
            // a malformed packet is dropped silently
        }
        return true;
    }

    /**
     * The rest of a hit message (64), when the server sends it: the attacker's id, the skill, the
     * damage and the combat effect (CombatEffect.EFFECT_NAMES: 1 miss, 2 critical, 3 armour
     * piercing). A player attacker plays the skill's animation, which shows the damage and the
     * effect on the target; false when there is nothing to play.
     */
    public static boolean playHit(Sprite3 target, DataInputStream in) throws java.io.IOException {
        if (in.available() < 8) {
            return false;
        }
        Sprite3 from = Game.world.findObject(in.readShort(), 0);
        byte skill = in.readByte();
        int damage = in.readInt();
        byte effect = in.readByte();
        if (!(from instanceof GroupState) || !(target instanceof Actor)) {
            return false;
        }
        GroupState attacker = (GroupState) from;
        attacker.damage = damage;
        attacker.performAction(target, null, skill, effect);
        return attacker.animator != null;
    }

    private PacketHandlers() {
    }
}

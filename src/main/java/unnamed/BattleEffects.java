/*
 * Draws short-lived combat visuals: particles, attack orbs that travel to a target, delayed-hit
 * markers, death fades, friend flashes, area banners, status icons, a boss phase timer and a
 * contribution panel. Each effect kind keeps its state in its own fixed-size pool of parallel
 * static arrays, indexed by slot. Public entry points only fill slots. update() advances every
 * pool by one tick and retires expired slots, and draw() paints the pools in a fixed layer order.
 * Orbs, delayed hits, deaths, flashes and banners feed the particle pool and the screen shake
 * through addParticle and recordPeak as they finish. All state is static and shared by every
 * caller, and reset() empties it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleEffects {

    // Particle budget.
    private static final int MAX_EFFECTS = 110;

    /**
     * State of the linear congruential generator behind nextRandom. It is shared by every effect,
     * so the sequence depends on the order of all random draws.
     */
    private static int seed = 987654321;
    /**
     * Remaining shake ticks. update() lowers it by one per tick, and jitterX/jitterY scale their
     * offset by it, so the shake fades out.
     */
    private static int peakCount;
    /**
     * Shake amplitude in pixels. It is cleared when peakCount falls back to zero.
     */
    private static int peakScore;

    // Particle buffers.
    private static final int[] effectType = new int[110];
    private static final int[] effectX = new int[110];
    private static final int[] effectY = new int[110];
    private static final int[] effectVelX = new int[110];
    private static final int[] effectVelY = new int[110];
    private static final int[] effectGravity = new int[110];
    private static final int[] effectAge = new int[110];
    private static final int[] effectLife = new int[110];
    private static final int[] effectColorFast = new int[110];
    private static final int[] effectColorSlow = new int[110];
    private static final int[] effectSize = new int[110];
    /**
     * Number of live particles. Slots 0..effectCount-1 are always packed, because update()
     * compacts survivors to the front and addParticle appends at this index.
     */
    private static int effectCount;

    // 16-direction burst table (radius ~16 px).
    private static final int[] dirX = {16, 15, 11, 6, 0, -6, -11, -15, -16, -15, -11, -6, 0, 6, 11, 15};
    private static final int[] dirY = {0, 6, 11, 15, 16, 15, 11, 6, 0, -6, -11, -15, -16, -15, -11, -6};

    // Travelling particles heading for struck targets.
    private static final int MAX_ATTACKS = 10;
    /**
     * Monster that fired each orb. It is kept only for the sprite width and the source of the
     * impact, and is nulled when the orb lands.
     */
    private static final Actor[] attackers = new Actor[MAX_ATTACKS];
    private static final Actor[] attackTargets = new Actor[MAX_ATTACKS];
    private static final int[] attackStartX = new int[MAX_ATTACKS];
    private static final int[] attackStartY = new int[MAX_ATTACKS];
    private static final int[] attackX = new int[MAX_ATTACKS];
    private static final int[] attackY = new int[MAX_ATTACKS];
    private static final int[] attackElapsed = new int[MAX_ATTACKS];
    private static final int[] attackDuration = new int[MAX_ATTACKS];
    /**
     * Effect type index of the orb, taken from scoreOf. It picks the travel sprite, the trail
     * colour and the impact burst.
     */
    private static final int[] attackScore = new int[MAX_ATTACKS];
    /**
     * Damage shown on arrival. A negative value shows no text, 0 shows MISS, and a positive value
     * shows a minus sign and the number.
     */
    private static final int[] attackHits = new int[MAX_ATTACKS];
    private static final int[] attackCrit = new int[MAX_ATTACKS];
    private static final SpriteFrameInfo[] attackSprites = new SpriteFrameInfo[MAX_ATTACKS];
    private static final boolean[] attackActive = new boolean[MAX_ATTACKS];

    // Effect sprite ids (group * 100 + index) per effect type; -1 for none.
    private static final short[] hitEffectIds = {100, 2, 306, 401, 106, -1, 201, -1, -1, 0, -1, 0, 100, 7, 7, 202, 208, -1};
    private static final short[] skillSpriteIds = {203, 1, 302, -1, 102, 103, -1, 103, 103, -1, -1, 102, 103, -1, -1, -1, -1, 203};

    // Targets marked for a delayed hit.
    private static final int MAX_FLOATS = 6;
    private static final Actor[] floatTargets = new Actor[MAX_FLOATS];
    /**
     * Ticks since the target was marked. The hit lands when this reaches floatDuration.
     */
    private static final int[] floatAge = new int[MAX_FLOATS];
    private static final int[] floatDuration = new int[MAX_FLOATS];
    private static final int[] floatValue = new int[MAX_FLOATS];
    private static final boolean[] floatActive = new boolean[MAX_FLOATS];
    /**
     * Tick of the last fireFx(16) sound. addFloatTargets and addBanner share it, so together they
     * fire it at most once per 9 ticks. The starting value of -100 lets the first call fire.
     */
    private static int lastFxTick = -100;

    // Death animations drawn from the monster's sprite.
    private static final int MAX_DEATHS = 6;
    private static final int[] deathDamage = new int[MAX_DEATHS];
    private static final boolean[] deathFlagA = new boolean[MAX_DEATHS];
    /**
     * Copied from SpriteEntry2.maxCounts for the dead monster. drawDeaths passes it on, and
     * updateDeaths uses a value above 140 to pick the larger spark burst.
     */
    private static final int[] deathFlagB = new int[MAX_DEATHS];
    private static final int[] deathX = new int[MAX_DEATHS];
    private static final int[] deathY = new int[MAX_DEATHS];
    private static final int[] deathWidth = new int[MAX_DEATHS];
    private static final int[] deathAge = new int[MAX_DEATHS];
    private static final boolean[] deathActive = new boolean[MAX_DEATHS];

    // Friend flashes: line fan (celebration) or expanding rings (defeat).
    private static final int MAX_FLASHES = 4;
    private static final Actor[] flashTargets = new Actor[MAX_FLASHES];
    private static final int[] flashAge = new int[MAX_FLASHES];
    private static final int[] flashDuration = new int[MAX_FLASHES];
    private static final boolean[] flashBright = new boolean[MAX_FLASHES];

    // Status icon colors, indexed by a unit's timed status.
    private static final int[] statusColors = {0, 0xF08030, 0xA040A0, 0xF8D030, 0x8890B8, 0x98D8D8};
    // Glyph kind drawn for each status index.
    private static final int[] statusTypes = {0, 1, 0, 2, 4, 3};

    // Expanding banners used for area skills.
    private static final int MAX_BANNERS = 6;
    private static final int[] bannerX = new int[MAX_BANNERS];
    private static final int[] bannerY = new int[MAX_BANNERS];
    private static final int[] bannerKind = new int[MAX_BANNERS];
    private static final int[] bannerRadius = new int[MAX_BANNERS];
    private static final int[] bannerSpan = new int[MAX_BANNERS];
    private static final int[] bannerAngle = new int[MAX_BANNERS];
    private static final int[] bannerTrailType = new int[MAX_BANNERS];
    private static final int[] bannerAge = new int[MAX_BANNERS];
    private static final int[] bannerLife = new int[MAX_BANNERS];
    private static final boolean[] bannerActive = new boolean[MAX_BANNERS];

    // Sine table at 5 degree steps (0..90), fixed point with scale 64.
    private static final byte[] sinTable = {0, 6, 11, 17, 22, 27, 32, 37, 41, 45, 49, 52, 55, 58, 60, 62, 63, 64, 64};

    // Boss phase display.
    private static short focusId = -1;
    /**
     * Zero-based phase number; labels show phase + 1.
     */
    private static int phase;
    /**
     * Phase time limit in seconds, as drawTimer counts it. A value of 0 or less hides the
     * countdown.
     */
    private static int timeLimit;
    private static long phaseStartTime;

    // Contribution leaderboard panel.
    private static final short[] topIds = new short[5];
    /**
     * Contribution in tenths of a percent, as formatPercent prints it, so 537 means 53.7%.
     */
    private static final int[] topPercents = new int[5];
    private static int topCount;
    /**
     * Local player's contribution in tenths of a percent. A negative value hides the ranking
     * panel.
     */
    private static int myPercent = -1;
    private static long rankingStartTime;

    /**
     * Returns a value in 0..max-1 from a 32-bit LCG; max must be positive, since 0 throws
     * ArithmeticException. The unsigned shift by 9 drops the weakest low bits before the modulo.
     */
    static int nextRandom(int max) {
        seed = seed * 1103515245 + 12345;
        int result = (seed >>> 9) % max;
        return result < 0 ? -result : result;
    }

    /**
     * Ticks since start, taking a negative difference as Game.tick having wrapped. For example,
     * start 9995 and tick 3 give -9992 + 10001 = 9.
     */
    static int elapsedSince(int start) {
        int elapsed = Game.tick - start;
        if (elapsed < 0) {
            elapsed += 10001;
        }
        return elapsed;
    }

    // ---- monster rank helpers ----

    public static int levelOf(Monster monster) {
        // A null monster counts as level 0, which callers treat as "no effect".
        if (monster == null) return 0;
        return SpriteEntry2.getValue(monster.spriteId);
    }

    /**
     * Maps the monster's level to the effect type index used for colours, sprites and bursts.
     * Level 0 or less gives type 0.
     */
    public static int scoreOf(Monster monster) {
        int level = levelOf(monster);
        if (level > 0) {
            return LookupTables.getCategory(level);
        }
        return 0;
    }

    /**
     * Friends use their amount field as the level and monsters their sprite level. Any other unit
     * gives 0.
     */
    public static int levelOfUnit(Sprite3 unit) {
        if (unit instanceof Friend) return ((Friend) unit).amount;
        if (unit instanceof Monster) return levelOf((Monster) unit);
        return 0;
    }

    /**
     * Boss when the sprite id is special or energy is at least 5,000,000. Bosses get crit-sized
     * orbs and a stronger death shake.
     */
    public static boolean isBoss(Monster monster) {
        if (monster == null) return false;
        return LookupTables.isSpecialId(monster.spriteId) || monster.energy >= 5000000;
    }

    // ---- screen shake ----

    public static void recordPeak(int count, int score) {
        // The shake lasts as long as the largest pending request. The amplitude is replaced by a
        // stronger one, or by any value while no shake is running.
        if (count > peakCount) {
            peakCount = count;
        }
        if (score > peakScore || peakCount <= 0) {
            peakScore = score;
        }
    }

    /**
     * Horizontal shake offset that flips sign every tick. With peakCount 14 and peakScore 4 it is
     * 4*14/16 = 3 px, and it shrinks as peakCount runs down.
     */
    public static int jitterX() {
        if (peakCount <= 0) return 0;
        int amount = peakScore * peakCount / (peakCount + 2);
        return (Game.tick & 1) == 0 ? amount : -amount;
    }

    /**
     * Vertical offset cycling +, -, 0 over three ticks. The divisor is peakCount + 3, so it is a
     * little weaker than the horizontal shake: with 14 and 4 it is 56/17 = 3 px.
     */
    public static int jitterY() {
        if (peakCount <= 0) return 0;
        int amount = peakScore * peakCount / (peakCount + 3);
        return (Game.tick % 3) == 0 ? amount : (Game.tick % 3) == 1 ? -amount : 0;
    }

    // ---- particles ----

    static void addParticle(int type, int x, int y, int velX, int velY, int gravity,
                                    int life, int colorFast, int colorSlow, int size) {
        // When all 110 slots are full the new particle is silently dropped. Callers never learn of
        // it.
        if (effectCount >= MAX_EFFECTS) return;
        int idx = effectCount++;
        effectType[idx] = type;
        // Positions are stored in 1/16-pixel fixed point. Velocities and gravity are added to them
        // unshifted, so a velocity of 16 moves one pixel per tick.
        effectX[idx] = x << 4;
        effectY[idx] = y << 4;
        effectVelX[idx] = velX;
        effectVelY[idx] = velY;
        effectGravity[idx] = gravity;
        effectAge[idx] = 0;
        effectLife[idx] = life;
        effectColorFast[idx] = colorFast;
        effectColorSlow[idx] = colorSlow;
        effectSize[idx] = size;
    }

    /**
     * Moves each channel halfway to 255. For example, 0x3070D0 becomes 0x97B7E7 (48+103, 112+71,
     * 208+23). Any alpha byte is dropped.
     */
    static int lighten(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return ((r + ((255 - r) / 2)) << 16)
            | ((g + ((255 - g) / 2)) << 8)
            | (b + ((255 - b) / 2));
    }

    /**
     * Scales each channel to three fifths, so 0xFF becomes 0x99.
     */
    static int darken(int color) {
        int r = ((color >> 16) & 0xFF) * 3 / 5;
        int g = ((color >> 8) & 0xFF) * 3 / 5;
        int b = (color & 0xFF) * 3 / 5;
        return (r << 16) | (g << 8) | b;
    }

    /** Spawns the particle pattern of a given skill kind. */
    public static void spawnBurst(int type, int x, int y, int power) {
        // The two colours handed to particles: base and its lightened shade. Most particles start
        // in one and end in the other.
        int base = ColorUtil.typeColor(type);
        int shade = lighten(base);
        int count = power > 0 ? 14 : 9;
        // Under heavy load the burst is halved, to 7 or 4 particles, so new bursts do not fill the
        // 110-slot pool.
        if (effectCount > 90) {
            count /= 2;
        }

        // Every type starts with one expanding ring. A powered hit makes it wider and longer-lived
        // (size 3, 9 ticks).
        addParticle(2, x, y, 0, 0, 0, power > 0 ? 9 : 7, shade, base, power > 0 ? 3 : 2);

        switch (type) {
            case 0:
            case 6:
            case 16:
                // Streaks flying out at 48 units per tick, that is 3 px per tick, in random table
                // directions. Type 16 uses a faint blue-white head instead of pure white.
                for (int n = 0; n < count; n++) {
                    int dir = nextRandom(16);
                    addParticle(1, x, y, dirX[dir] * 3, dirY[dir] * 3, 0,
                        5 + nextRandom(3), type == 16 ? 0xF0F4FF : 0xFFFFFF, base, 1);
                }
                addParticle(3, x, y, 0, 0, 0, 5, 0xFFFFFF, base, power > 0 ? 9 : 6);
                break;
            case 1:
                for (int n = 0; n < count; n++) {
                    int dir = nextRandom(16);
                    // Squares with a random speed of 1x..2x the table vector and a 16-unit upward
                    // push. Gravity -3 makes them speed upward, so they drift up like embers.
                    addParticle(0, x, y, dirX[dir] * (2 + nextRandom(3)) / 2,
                        dirY[dir] * (2 + nextRandom(3)) / 2 - 16, -3,
                        9 + nextRandom(6), nextRandom(2) == 0 ? 0xFFE060 : 0xFF7820,
                        0xC02000, 2 + nextRandom(2));
                }
                break;
            case 2:
                for (int n = 0; n < count; n++) {
                    // Slots 8..16 masked to 4 bits give directions 8..15 and 0, so only the
                    // horizontal part is used. The vertical speed is an upward -20..-39 that
                    // gravity 5 pulls back down, giving a splash fountain.
                    int slot = 8 + nextRandom(9);
                    addParticle(0, x, y, dirX[slot & 0xF] * (2 + nextRandom(3)) / 2,
                        -20 - nextRandom(20), 5, 10 + nextRandom(5), 0x9CD8FF, 0x3070D0, 2);
                }
                addParticle(2, x, y + 10, 0, 0, 0, 8, 0xB8E4FF, 0x4080E0, 1);
                break;
            case 3:
                // The bolt count grows with power: 4 bolts at power 0 and 6 at power 1. The X and
                // Y components come from independent random directions, so bolts scatter at any
                // angle.
                for (int n = 0; n < 4 + power * 2; n++) {
                    addParticle(5, x, y, dirX[nextRandom(16)] * 2, dirY[nextRandom(16)] * 2, 0,
                        5 + nextRandom(3), 0xFFF8A0, 0xF8D030, 10 + nextRandom(8));
                }
                for (int n = 0; n < count / 2; n++) {
                    int dir = nextRandom(16);
                    addParticle(1, x, y, dirX[dir] * 3, dirY[dir] * 3, 0, 5, 0xFFFFFF, 0xF8D030, 1);
                }
                break;
            case 4:
            case 11:
                for (int n = 0; n < count; n++) {
                    // Lozenges that start slightly upward and fall under gravity 2. update() damps
                    // their horizontal speed. Type 4 is green and type 11 yellow-olive.
                    int dir = nextRandom(16);
                    addParticle(6, x, y, dirX[dir] * (1 + nextRandom(3)) / 2,
                        dirY[dir] * (1 + nextRandom(3)) / 2 - 8, 2,
                        12 + nextRandom(6), type == 4 ? 0x90E070 : 0xC8D830,
                        type == 4 ? 0x3E8A30 : 0x7A8818, 3);
                }
                break;
            case 5:
                for (int n = 0; n < count; n++) {
                    int dir = nextRandom(16);
                    addParticle(1, x, y, dirX[dir] * 2, dirY[dir] * 2, 0,
                        8 + nextRandom(4), 0xE8FCFF, 0x88D8E8, 1);
                }
                addParticle(3, x, y, 0, 0, 0, 8, 0xFFFFFF, 0x98D8D8, 5);
                break;
            case 7:
            case 13:
                for (int n = 0; n < count; n++) {
                    // Dots spawned in a 17x9 box around the point. Each rises at -10..-21 with
                    // slight upward acceleration, and sideways speed is an even value in -8..8.
                    addParticle(4, x - 8 + nextRandom(17), y - 4 + nextRandom(9),
                        (nextRandom(9) - 4) * 2, -10 - nextRandom(12), -1,
                        12 + nextRandom(6), shade, base, 2 + nextRandom(3));
                }
                break;
            case 8:
            case 12:
                for (int n = 0; n < count; n++) {
                    // Same splash shape as type 2, but with the type's own colours and a stronger
                    // launch. It ends in a large soft dot 10 px below the point.
                    int slot = 8 + nextRandom(9);
                    addParticle(0, x, y + 4, dirX[slot & 0xF] * (2 + nextRandom(3)) / 2,
                        -24 - nextRandom(18), 6, 10 + nextRandom(5),
                        shade, darken(base), 2 + nextRandom(3));
                }
                addParticle(4, x, y + 10, 0, 0, 0, 10, lighten(shade), base, 6);
                break;
            case 9:
                // Three rings with lives 6, 8 and 10, so they fade out one after another.
                for (int n = 0; n < 3; n++) {
                    addParticle(2, x, y, 0, 0, 0, 6 + n * 2, 0xF0F0FF, 0xA890F0, 1);
                }
                for (int n = 0; n < count / 2; n++) {
                    int dir = nextRandom(16);
                    // dirY is not scaled, so the streaks spread mostly sideways.
                    addParticle(1, x, y, dirX[dir] * 3, dirY[dir], 0, 6, 0xFFFFFF, base, 1);
                }
                break;
            case 10:
            case 17:
                addParticle(2, x, y, 0, 0, 0, 10, shade, base, 1);
                addParticle(2, x, y, 0, 0, 0, 13, shade, base, 1);
                // Two overlapping rings with different lives, then count/2 + 2 slower twinkles at
                // 1.5x the table speed.
                for (int n = 0; n < count / 2 + 2; n++) {
                    int dir = nextRandom(16);
                    addParticle(3, x, y, dirX[dir] * 3 / 2, dirY[dir] * 3 / 2, 0,
                        10 + nextRandom(5), 0xFFFFFF, base, 2);
                }
                break;
            default:
                for (int n = 0; n < count; n++) {
                    int dir = nextRandom(16);
                    addParticle(1, x, y, dirX[dir] * 3, dirY[dir] * 3, 0,
                        6 + nextRandom(3), shade, base, 1);
                }
                addParticle(4, x, y, 0, 0, 0, 7, shade, base, 5);
                break;
        }
    }

    /** Paint a hit burst on a unit after it takes damage. */
    public static void spawnAt(Actor unit, int type, int power) {
        if (unit == null) return;
        // Stamping hitTick lets playAttack skip another burst on the same unit within the next 2
        // ticks.
        unit.hitTick = Game.tick;
        // Bursts appear at mid-body height, measured up from the unit's foot. Units 10 px tall or
        // less use 14 px.
        int half = unit.height > 10 ? unit.height / 2 : 14;
        spawnBurst(type, unit.x, unit.y - half, power);
        if (power > 0) {
            // Only powered hits shake the screen, for 5 ticks at 2 px.
            recordPeak(5, 2);
        }
    }

    // ---- attack orbs: travel from attacker to target, then strike ----

    /** Plays the hit feedback of a friend's skill on a target. */
    public static void playAttack(Friend friend, Actor target, int level, int mode, int power) {
        try {
            // A friend with no amount shows nothing. Every failure below is swallowed, so a bad
            // lookup costs only the visual.
            if (friend == null || target == null || friend.amount <= 0) return;
            // The skill's effect type; it selects both the scaled score and the burst pattern.
            int cost = FallbackLookup.getSkillType(friend.skillType, level);
            int score;
            boolean crit = (mode == 2) || (mode == 4);
            // Mode 5 forces a score of 150, which always counts as strong enough for a powered
            // burst.
            if (mode == 5) {
                score = 150;
            } else {
                score = LookupTables.getScaledValue(cost, levelOfUnit(target));
            }
            // The third argument is 1 only for skill types 2 and 4.
            FloatTextManager.setHitState(score, crit, (friend.skillType == 2 || friend.skillType == 4) ? 1 : 0);
            // The burst is skipped when power is 0 or the target was hit within the last 2 ticks.
            // This stops stacked hits from repeating bursts on one spot.
            if (power > 0 && elapsedSince(target.hitTick) > 2) {
                // The burst is powered for a crit (mode 2 or 4) or a score of at least 150.
                spawnAt(target, cost, (crit || score >= 150) ? 1 : 0);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Ids pack group*100 + index, so 306 means group 3, index 6. A negative id, an index outside
     * the table, or any failure in the factory gives null.
     */
    private static SpriteFrameInfo getSprite(short[] ids, int index) {
        if (index < 0 || index >= ids.length || ids[index] < 0) {
            return null;
        }
        try {
            return EffectFactory.getSprite(ids[index] / 100, ids[index] % 100);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Half the unit's height, or 14 px for units 10 px tall or less. It sets where effects sit on
     * the body.
     */
    static int heightOf(Actor unit) {
        return unit.height > 10 ? unit.height / 2 : 14;
    }

    /** Fires an attack orb; returns false when the orb pool is busy. */
    public static boolean queueAttack(Monster monster, Actor target, int hits, boolean travel) {
        // Monsters below level 1 fire nothing and get false, the same answer as a full pool.
        try {
            if (monster == null || target == null || levelOf(monster) <= 0) return false;
            int score = scoreOf(monster);
            boolean boss = isBoss(monster);
            // The impact plays at once and uses no orb slot. The hits value is ignored on this
            // path, so no damage text appears.
            if (!travel) {
                // No travel time asked: the effect lands immediately.
                onAttackHit(monster, target, score, boss ? 1 : 0);
                return true;
            }
            int slot = -1;
            // Takes the lowest free slot out of 10. There is no eviction, so an eleventh orb in
            // flight is refused.
            for (int idx = 0; idx < MAX_ATTACKS; idx++) {
                if (!attackActive[idx]) {
                    slot = idx;
                    break;
                }
            }
            if (slot < 0) return false;
            attackActive[slot] = true;
            attackers[slot] = monster;
            attackTargets[slot] = target;
            attackStartX[slot] = monster.x;
            // The orb starts from the monster's mid-body, using the same height rule as the
            // impact.
            attackStartY[slot] = monster.y - heightOf(monster);
            attackX[slot] = attackStartX[slot];
            attackY[slot] = attackStartY[slot];
            attackElapsed[slot] = 0;
            // Flight length in ticks: one more than what EffectFactory computes for this monster
            // and target pair.
            attackDuration[slot] = EffectFactory.computeDuration(monster, target) + 1;
            attackScore[slot] = score;
            attackHits[slot] = hits;
            attackCrit[slot] = boss ? 1 : 0;
            // The travel sprite is looked up by effect type. Null makes drawAttacks fall back to
            // drawn discs.
            attackSprites[slot] = getSprite(skillSpriteIds, score);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Spawns the impact burst of an attack when it connects. */
    private static void onAttackHit(Actor source, Actor target, int type, int power) {
        // Plays the burst on the target. An impact sprite from hitEffectIds is queued on the
        // background list only while that list holds fewer than 30 items.
        spawnAt(target, type, power);
        SpriteFrameInfo frame = getSprite(hitEffectIds, type);
        if (frame != null && EffectList.bgList.size() < 30) {
            // The source width is passed to the sprite effect. Delayed hits have no source and
            // pass 0.
            EffectList.addBgItem(new ProjectileEffect(frame, target, null, source != null ? source.width : 0));
        }
    }

    private static void updateAttacks() {
        for (int idx = 0; idx < MAX_ATTACKS; idx++) {
            if (!attackActive[idx]) continue;
            Actor target = attackTargets[idx];
            attackElapsed[idx]++;
            // The target's current position is read every tick, so the orb homes in on a moving
            // target.
            short targetX = target.x;
            int targetY = target.y - heightOf(target);
            // Linear travel, parabolic height arc.
            int elapsed = attackElapsed[idx];
            int duration = attackDuration[idx];
            // Progress is clamped so the orb never passes the target even if elapsed runs over.
            if (elapsed > duration) elapsed = duration;
            int px = attackStartX[idx] + (targetX - attackStartX[idx]) * elapsed / duration;
            // Parabolic lift: with duration 10 and elapsed 5 it is 5*5*16/100 = 4 px above the
            // straight line. It is 0 at both ends and highest midway.
            int arc = elapsed * (duration - elapsed) * 16 / (duration * duration);
            int py = attackStartY[idx] + (targetY - attackStartY[idx]) * elapsed / duration - arc;
            attackX[idx] = px;
            attackY[idx] = py;

            // A rising trail square is left every second tick.
            if ((attackElapsed[idx] & 1) == 0) {
                int color = ColorUtil.typeColor(attackScore[idx]);
                addParticle(0, px, py, 0, -4, 0, 6, lighten(color), color, 2);
            }

            // On arrival the slot is freed before the impact is played, and the references are
            // cleared afterwards so finished orbs do not hold actors.
            if (attackElapsed[idx] >= attackDuration[idx]) {
                attackActive[idx] = false;
                onAttackHit(attackers[idx], target, attackScore[idx], attackCrit[idx]);
                if (attackHits[idx] >= 0 && Game.world != null) {
                    if (attackHits[idx] == 0) {
                        // The text is placed 40 px above the target's foot.
                        Game.world.showText("MISS", 0, target.x, target.y - 40, 0, -1);
                    } else {
                        Game.world.showText(
                            new StringBuffer().append('-').append(attackHits[idx]).toString(),
                            4, target.x, target.y - 40, 0, -1);
                    }
                }
                attackers[idx] = null;
                attackTargets[idx] = null;
                attackSprites[idx] = null;
            }
        }
    }

    private static void drawAttacks(Graphics graphics) {
        for (int idx = 0; idx < MAX_ATTACKS; idx++) {
            if (!attackActive[idx]) continue;
            int x = attackX[idx];
            int y = attackY[idx];
            SpriteFrameInfo frame = attackSprites[idx];
            if (frame != null) {
                // The attacker width is 0 once the attacker reference is cleared.
                short attackerWidth = attackers[idx] != null ? attackers[idx].width : 0;
                EffectFactory.drawSprite(graphics, frame, frame.getFrameIndex(attackElapsed[idx], true),
                    x, y, attackerWidth);
            } else {
                int color = ColorUtil.typeColor(attackScore[idx]);
                // Fallback orb when there is no sprite: dark outline, body colour, a lighter
                // off-centre highlight and a white glint. Boss orbs use radius 6, others 4.
                int radius = attackCrit[idx] > 0 ? 6 : 4;
                graphics.setColor(darken(color));
                graphics.fillArc(x - radius - 1, y - radius - 1, 2 * radius + 2, 2 * radius + 2, 0, 360);
                graphics.setColor(color);
                graphics.fillArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
                graphics.setColor(lighten(color));
                graphics.fillArc(x - radius / 2 - 1, y - radius / 2 - 1, radius, radius, 0, 360);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(x - 1, y - 2, 2, 2);
            }
        }
    }

    // ---- delayed hits: targets marked by a monster, struck after a short countdown ----

    public static void addFloatTargets(Monster monster, Vector vector) {
        try {
            // Marks each Actor in the vector for a hit in 10 ticks and draws motes into the
            // caster.
            if (monster == null || vector == null) return;
            int score = scoreOf(monster);
            for (int idx = 0; idx < vector.size(); idx++) {
                Object element = vector.elementAt(idx);
                if (!(element instanceof Actor)) continue;
                // Each actor takes the lowest free slot of 6. Once all are taken, the remaining
                // actors in the vector are skipped without notice.
                for (int slot = 0; slot < MAX_FLOATS; slot++) {
                    if (!floatActive[slot]) {
                        floatActive[slot] = true;
                        floatTargets[slot] = (Actor) element;
                        floatAge[slot] = 0;
                        floatDuration[slot] = 10;
                        floatValue[slot] = score;
                        break;
                    }
                }
            }
            // The cue sound is limited by the shared lastFxTick, so rapid casts and banners do not
            // stack it.
            if (elapsedSince(lastFxTick) > 8) {
                lastFxTick = Game.tick;
                EnvironmentController.fireFx(16);
            }
            // Motes converging on the caster.
            int half = heightOf(monster);
            int color = ColorUtil.typeColor(score);
            for (int n = 0; n < 6; n++) {
                int dir = nextRandom(16);
                // Motes start about 32 px out along a table direction and move inward at 1 px per
                // tick for 7 ticks.
                addParticle(0, monster.x + dirX[dir] * 2, monster.y - half + dirY[dir] * 2,
                    -dirX[dir], -dirY[dir], 0, 7, lighten(color), color, 2);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void updateFloats() {
        for (int idx = 0; idx < MAX_FLOATS; idx++) {
            if (!floatActive[idx]) continue;
            floatAge[idx]++;
            // When the countdown ends the slot is freed first. The hit is then played with no
            // source and powered (power 1), followed by an 8-tick, 3 px shake.
            if (floatAge[idx] >= floatDuration[idx]) {
                floatActive[idx] = false;
                Actor unit = floatTargets[idx];
                floatTargets[idx] = null;
                if (unit != null) {
                    onAttackHit(null, unit, floatValue[idx], 1);
                    recordPeak(8, 3);
                }
            }
        }
    }

    private static void drawFloats(Graphics graphics) {
        for (int idx = 0; idx < MAX_FLOATS; idx++) {
            if (!floatActive[idx] || floatTargets[idx] == null) continue;
            Actor unit = floatTargets[idx];
            int age = floatAge[idx];
            // The ring shrinks as the hit approaches.
            int radius = 22 - age;
            if (radius < 8) radius = 8;
            // Bit 1 of age alternates the colour and the glyph every two ticks.
            int flip = (age & 2) == 0 ? 1 : 0;
            graphics.setColor(flip != 0 ? 0xFF3020 : 0xFFB040);
            // Ellipses are half as tall as wide, centred on the foot position.
            graphics.drawArc(unit.x - radius, unit.y - radius / 2, 2 * radius, radius, 0, 360);
            graphics.drawArc(unit.x - radius + 1, unit.y - radius / 2 + 1, 2 * radius - 2, radius - 2, 0, 360);
            graphics.setColor(0xFF6040);
            // A fixed 48x24 outer ring marks the target while the inner one shrinks.
            graphics.drawArc(unit.x - 24, unit.y - 12, 48, 24, 0, 360);
            // Blinking exclamation mark above the target.
            int glyphY = unit.y - (unit.height > 10 ? unit.height : (short) 30) - 14;
            if (flip != 0) {
                graphics.setColor(0x101420);
                graphics.fillRect(unit.x - 3, glyphY - 1, 6, 12);
                graphics.setColor(0xFFE040);
                graphics.fillRect(unit.x - 2, glyphY, 4, 6);
                graphics.fillRect(unit.x - 2, glyphY + 8, 4, 2);
            }
        }
    }

    // ---- death effects ----

    public static void startDeath(Monster monster) {
        try {
            // Monsters in state 5, 1 or 8 get no death effect, sound or shake.
            if (monster == null || monster.state == 5 || monster.state == 1 || monster.state == 8) {
                return;
            }
            short spriteId = monster.spriteId;
            int level = levelOf(monster);
            heightOf(monster);
            // Only monsters with a level get a fade slot. The boss shake and the sound below still
            // play without one.
            if (level > 0) {
                // Takes the lowest free slot of 6. When all are busy the fade is skipped.
                for (int idx = 0; idx < MAX_DEATHS; idx++) {
                    if (!deathActive[idx]) {
                        deathActive[idx] = true;
                        deathDamage[idx] = level;
                        // The sprite flags are copied now, so the fade can be drawn after the
                        // monster itself is gone.
                        deathFlagA[idx] = SpriteEntry2.flags[spriteId];
                        deathFlagB[idx] = SpriteEntry2.maxCounts[spriteId];
                        deathX[idx] = monster.x;
                        deathY[idx] = monster.y;
                        deathWidth[idx] = monster.width;
                        deathAge[idx] = 0;
                        break;
                    }
                }
            }
            if (isBoss(monster)) {
                recordPeak(14, 4);
            }
            EnvironmentController.fireFx(11);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Silver puffs, 7 at power 0 and 13 at power 2, spread flatter than tall. Four gold twinkles
     * come with them, and gravity 1 drags them down.
     */
    private static void spawnSparks(int x, int y, int power) {
        int n;
        for (n = 0; n < (7 + power * 3); n++) {
            int dir = nextRandom(16);
            addParticle(4, x + dirX[dir] / 2, y + dirY[dir] / 3,
                dirX[dir] * (1 + power), dirY[dir] / 2 - 6, -1,
                10 + nextRandom(5), 0xF4F4F8, 0xA8ACB8, 3 + nextRandom(3) + power);
        }
        for (n = 0; n < 4; n++) {
            int dir = nextRandom(16);
            addParticle(3, x, y, dirX[dir] * 2, dirY[dir] * 2 - 8, 1, 10, 0xFFFFFF, 0xFFE060, 3);
        }
    }

    private static void updateDeaths() {
        for (int idx = 0; idx < MAX_DEATHS; idx++) {
            if (!deathActive[idx]) continue;
            deathAge[idx]++;
            // The fade is drawn for ages 0..12. Sparks fire at age 13, 12 px above the foot, and
            // the slot ends at 16, so the sparks play out after the sprite is gone.
            if (deathAge[idx] == 13) {
                spawnSparks(deathX[idx], deathY[idx] - 12,
                    deathFlagB[idx] > 140 ? 2 : 0);
            }
            if (deathAge[idx] >= 16) {
                deathActive[idx] = false;
            }
        }
    }

    private static void drawDeaths(Graphics graphics) {
        for (int idx = 0; idx < MAX_DEATHS; idx++) {
            if (!deathActive[idx]) continue;
            int age = deathAge[idx];
            // Past age 12 only the sparks spawned by updateDeaths remain.
            if (age >= 13) continue;
            // Blink pattern: every age up to 5 is drawn; from 5 to 9 every third frame is skipped
            // (6 and 9), and from 10 on every even frame (10 and 12). Ages 0-5, 7, 8 and 11 are
            // drawn.
            if (age > 4 && (age % (age > 9 ? 2 : 3)) == 0) continue; // blink
            try {
                // The sprite drifts up by age/3 px. age*2 is passed as a growing parameter, and
                // 120 is passed for the first 3 ticks only.
                SpriteCache.drawSprite(graphics, deathDamage[idx], deathFlagA[idx],
                    deathX[idx], deathY[idx] - age / 3, deathWidth[idx], 5, age * 2, deathFlagB[idx],
                    age < 3 ? 120 : 0);
            } catch (Throwable ignored) {
                // A sprite that fails to draw retires its slot instead of failing on every frame.
                deathActive[idx] = false;
            }
        }
    }

    // ---- friend flash rings: celebration or defeat ----

    private static void addFlash(Actor unit, boolean bright) {
        // Restarts the flash for a unit found in a slot, or takes the first empty slot, scanning
        // in slot order. When all 4 hold other units the request is dropped.
        int slot = 0;
        while (slot < MAX_FLASHES) {
            if (flashTargets[slot] == null || flashTargets[slot] == unit) {
                flashTargets[slot] = unit;
                flashAge[slot] = 0;
                // Bright flashes last 60 ticks and plain ones 30.
                flashDuration[slot] = bright ? 60 : 30;
                flashBright[slot] = bright;
                return;
            }
            slot++;
        }
    }

    public static void celebrate(Friend friend) {
        try {
            if (friend == null) return;
            // A plain flash shows the line fan in drawFlashes and a few rising twinkles in
            // updateFlashes.
            addFlash(friend, false);
            int half = heightOf(friend);
            // Sparkles rising around the friend.
            addParticle(2, friend.x, friend.y - half, 0, 0, 0, 12, 0xFFF4A0, 0xFFC820, 3);
            for (int idx = 0; idx < 12; idx++) {
                int dir = nextRandom(16);
                // Twelve twinkles start along the foot line, at most 16 px to either side. They
                // rise at 16..31 units per tick.
                addParticle(3, friend.x + dirX[dir], friend.y - 4,
                    dirX[dir] / 2, -16 - nextRandom(16), 0,
                    16 + nextRandom(8), 0xFFFFFF, 0xFFD040, 2 + nextRandom(2));
            }
            // The celebration sound is played only for the local hero.
            if (friend == getLocalPlayer()) {
                EnvironmentController.fireFx(17);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void showDefeat(Friend friend) {
        try {
            if (friend == null) return;
            // A bright flash shows a pulsing ring, inward motes and a final 16-way burst when it
            // expires.
            addFlash(friend, true);
            recordPeak(10, 2);
            EnvironmentController.fireFx(18);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Null before a world exists, so celebrate then never matches a friend.
     */
    private static Friend getLocalPlayer() {
        return Game.world == null ? null : Game.world.hero;
    }

    private static void updateFlashes() {
        for (int idx = 0; idx < MAX_FLASHES; idx++) {
            Actor unit = flashTargets[idx];
            if (unit == null) continue;
            // Age is raised before the expiry check, so a 30-tick flash is seen at ages 1..29.
            int age = ++flashAge[idx];
            if (age >= flashDuration[idx]) {
                flashTargets[idx] = null;
                // Only bright flashes end with a burst: one twinkle along each of the 16 table
                // directions, each in its own type colour.
                if (flashBright[idx]) {
                    // Final burst in all 16 directions.
                    int half = heightOf(unit);
                    addParticle(2, unit.x, unit.y - half, 0, 0, 0, 14, 0xFFFFFF, 0xC8E0FF, 4);
                    for (int n = 0; n < 16; n++) {
                        int dir = n;
                        addParticle(3, unit.x, unit.y - half,
                            dirX[dir] * 3, dirY[dir] * 3, 0, 14, 0xFFFFFF, ColorUtil.typeColor(n % 18), 3);
                    }
                }
                continue;
            }
            int half = heightOf(unit);
            if (flashBright[idx]) {
                // Every second tick a dot appears 24 px out on a random direction. It moves inward
                // at 6 units, about 0.4 px, per tick.
                if ((age & 1) == 0) {
                    int dir = nextRandom(16);
                    addParticle(0, unit.x + dirX[dir] * 3 / 2, unit.y - half + dirY[dir] * 3 / 2,
                        -dirX[dir] * 3 / 8, -dirY[dir] * 3 / 8, 0, 8, 0xFFFFFF, 0xA0D0FF, 2);
                }
                // A fresh ring every 12 ticks gives the pulsing look.
                if ((age % 12) == 0) {
                    addParticle(2, unit.x, unit.y - half, 0, 0, 0, 10, 0xE8F4FF, 0x80B0F0, 2);
                }
            } else if ((age & 3) == 0 && age < 20) {
                addParticle(3, unit.x - 12 + nextRandom(25), unit.y - nextRandom(8),
                    0, -18, 0, 12, 0xFFFFFF, 0xFFE060, 2);
            }
        }
    }

    private static void drawFlashes(Graphics graphics) {
        for (int idx = 0; idx < MAX_FLASHES; idx++) {
            Actor unit = flashTargets[idx];
            if (unit == null) continue;
            int age = flashAge[idx];
            // Units 10 px tall or less count as 30 px tall.
            short height = unit.height > 10 ? unit.height : (short) 30;

            if (!flashBright[idx]) {
                if (age < 18) {
                    // The fan of four lines reaches 30 px above the head. Its base narrows from 18
                    // px to 1 px over ages 0..17, after which only the twinkles remain.
                    int spread = 18 - age;
                    int span = height + 30;
                    graphics.setColor(0xFFF0A0);
                    graphics.drawLine(unit.x - spread, unit.y, unit.x - spread / 2, unit.y - span);
                    graphics.drawLine(unit.x + spread, unit.y, unit.x + spread / 2, unit.y - span);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawLine(unit.x - spread / 3, unit.y, unit.x, unit.y - span - 6);
                    graphics.drawLine(unit.x + spread / 3, unit.y, unit.x, unit.y - span - 6);
                }
                continue;
            }

            // Defeat: pulsing ring around the actor.
            int radius = 18 + age % 8;
            graphics.setColor((age & 2) == 0 ? 0xFFFFFF : 0xB8D8FF);
            graphics.drawArc(unit.x - radius, unit.y - height / 2 - radius, 2 * radius, 2 * radius, 0, 360);
        }
    }

    /**
     * Records the tick for the recent-hit icon. drawStatusEffects shows it for 50 ticks.
     */
    public static void markHit(Sprite3 unit) {
        if (unit instanceof Actor) {
            ((Actor) unit).lastHitTick = Game.tick;
        }
    }

    // ---- status icons over combatants ----

    private static void drawStatusEffects(Graphics graphics) {
        // For each living Friend or Monster near the view, stacks status icons downward beside the
        // head, then draws the boss timer if the unit is the focused one.
        GameWorld world = Game.world;
        if (world == null) return;
        Vector objects = world.actors;
        int size = objects.size();
        // The stun and timed-status expiries are compared with wall-clock milliseconds, not with
        // game ticks.
        long now = System.currentTimeMillis();
        for (int idx = 0; idx < size; idx++) {
            Object element = objects.elementAt(idx);
            if (!(element instanceof Actor)) continue;
            Actor unit = (Actor) element;
            if (unit.hp <= 0) continue;
            // Culling uses a 20 px side margin. The bottom allows 40 px extra because y is the
            // unit's foot and the sprite extends upward.
            if (unit.x < GameWorld.cameraX - 20 || unit.x > GameWorld.cameraX + Game.screenWidth + 20) continue;
            if (unit.y < GameWorld.cameraY || unit.y > GameWorld.cameraY + Game.screenHeight + 40) continue;
            if (!(unit instanceof Friend || unit instanceof Monster)) continue;

            int iconX = unit.x + 9;
            int iconY = unit.y - (unit.height > 10 ? unit.height : 30) + 2;

            // The combined icon shows only while both burn and poison are running.
            if (unit.burnTicks > 0 && unit.poisonTicks > 0) {
                drawStatusIcon(graphics, iconX, iconY, 0xA040A0, 0);
                iconY += 11;
            }
            // A negative lastHitTick means the unit has not been hit.
            if (unit.lastHitTick >= 0 && elapsedSince(unit.lastHitTick) < 50) {
                drawStatusIcon(graphics, iconX, iconY, 0xF08030, 1);
                iconY += 11;
            }
            // The stun icon needs both the flag and an unexpired stunUntil time.
            if (unit.stunned && now < unit.stunUntil) {
                drawStatusIcon(graphics, iconX, iconY, 0xF8D030, 2);
                iconY += 11;
            }
            if (unit.dead) {
                drawStatusIcon(graphics, iconX, iconY, 0x98D8D8, 3);
                iconY += 11;
            }

            // lastX holds a timed status index and startTime its expiry. The index must stay below
            // 6, the length of statusColors and statusTypes.
            int statusIndex = unit.lastX > 0 && now < unit.startTime ? unit.lastX : 0;
            if (statusIndex > 0) {
                drawStatusIcon(graphics, iconX, iconY, statusColors[statusIndex], statusTypes[statusIndex]);
                // A stack count is printed only when it is above 1.
                if (unit.lastY > 1) {
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(String.valueOf(unit.lastY), iconX + 11, iconY - 1, 20);
                }
            }

            // The timer label is centred over the head. drawTimer returns at once for units other
            // than the focused boss.
            drawTimer(graphics, unit,
                unit.x, unit.y - (unit.height > 10 ? unit.height : 30));
        }
    }

    /**
     * Icons are an 11 px dark disc under a 9 px coloured disc with a white glyph. Kinds 0..3 have
     * their own glyphs, and any other kind, such as 4 from statusTypes, draws a Z shape.
     */
    private static void drawStatusIcon(Graphics graphics, int x, int y, int color, int kind) {
        graphics.setColor(0x101420);
        graphics.fillArc(x - 1, y - 1, 11, 11, 0, 360);
        graphics.setColor(color);
        graphics.fillArc(x, y, 9, 9, 0, 360);
        graphics.setColor(0xFFFFFF);
        switch (kind) {
            case 0:
                // Kind 0: three dots.
                graphics.fillRect(x + 2, y + 4, 2, 2);
                graphics.fillRect(x + 5, y + 2, 2, 2);
                graphics.fillRect(x + 5, y + 6, 1, 1);
                break;
            case 1:
                // Kind 1: a short stem on a small block.
                graphics.fillRect(x + 4, y + 2, 1, 5);
                graphics.fillRect(x + 3, y + 4, 3, 3);
                break;
            case 2: // zap
                graphics.drawLine(x + 5, y + 1, x + 3, y + 4);
                graphics.drawLine(x + 3, y + 4, x + 6, y + 4);
                graphics.drawLine(x + 6, y + 4, x + 4, y + 7);
                break;
            case 3:
                // Kind 3: vertical, horizontal and both diagonal strokes.
                graphics.drawLine(x + 4, y + 1, x + 4, y + 7);
                graphics.drawLine(x + 1, y + 4, x + 7, y + 4);
                graphics.drawLine(x + 2, y + 2, x + 6, y + 6);
                graphics.drawLine(x + 6, y + 2, x + 2, y + 6);
                break;
            default:
                graphics.drawLine(x + 2, y + 2, x + 6, y + 2);
                graphics.drawLine(x + 6, y + 2, x + 2, y + 6);
                graphics.drawLine(x + 2, y + 6, x + 6, y + 6);
                break;
        }
    }

    // ---- area-of-effect banners ----

    public static void addBanner(int x, int y, int kind, int radius, int span, int angle, int trailType, int duration) {
        // Takes the first free slot of 6. When all are busy, slot 0 is overwritten, so the
        // oldest-placed banner there is lost.
        int slot = -1;
        for (int idx = 0; idx < MAX_BANNERS; idx++) {
            if (!bannerActive[idx]) {
                slot = idx;
                break;
            }
        }
        if (slot < 0) slot = 0;
        bannerActive[slot] = true;
        bannerX[slot] = x;
        bannerY[slot] = y;
        bannerKind[slot] = kind;
        // The radius is clamped to 8..400 px.
        bannerRadius[slot] = radius < 8 ? 8 : radius > 400 ? 400 : radius;
        bannerSpan[slot] = span;
        bannerAngle[slot] = angle;
        bannerTrailType[slot] = trailType;
        bannerAge[slot] = 0;
        // Life in ticks is duration/40, clamped to 5..250. For example, 1000 gives 25 ticks and
        // 100 gives 2, raised to 5.
        int life = duration / 40;
        bannerLife[slot] = life < 5 ? 5 : life > 250 ? 250 : life;
        // Shares the sound limit with addFloatTargets.
        if (elapsedSince(lastFxTick) > 8) {
            lastFxTick = Game.tick;
            EnvironmentController.fireFx(16);
        }
    }

    private static void updateBanners() {
        for (int idx = 0; idx < MAX_BANNERS; idx++) {
            if (!bannerActive[idx]) continue;
            bannerAge[idx]++;
            // When a banner expires it bursts with its trail type at the centre, powered, plus an
            // 8-tick, 3 px shake.
            if (bannerAge[idx] >= bannerLife[idx]) {
                bannerActive[idx] = false;
                spawnBurst(bannerTrailType[idx], bannerX[idx], bannerY[idx], 1);
                recordPeak(8, 3);
            }
        }
    }

    /**
     * Sine scaled to 64 from the 5-degree table, folded into one quadrant. For example, 100
     * degrees is quadrant 1, local 10, giving sinTable[16] = 63; 200 degrees gives -sinTable[4] =
     * -22.
     */
    static int sinOf(int angle) {
        // Java's % keeps the sign, so negative angles are brought into 0..359 first.
        int degrees = angle % 360;
        if (degrees < 0) degrees += 360;
        int quadrant = degrees / 90;
        // Angles between table steps use the entry for the lower multiple of 5 (in the mirrored
        // quadrants, the higher one).
        int local = degrees % 90;
        switch (quadrant) {
            case 0:
                return sinTable[local / 5];
            case 1:
                return sinTable[(90 - local) / 5];
            case 2:
                return -sinTable[local / 5];
            default:
                return -sinTable[(90 - local) / 5];
        }
    }

    /**
     * Cosine as sine shifted by a quarter turn, with the same 64 scale.
     */
    static int cosOf(int angle) {
        return sinOf(angle + 90);
    }

    private static void drawBanners(Graphics graphics) {
        for (int idx = 0; idx < MAX_BANNERS; idx++) {
            if (!bannerActive[idx]) continue;
            int age = bannerAge[idx];
            int life = bannerLife[idx];
            int cx = bannerX[idx];
            int cy = bannerY[idx];
            int radius = bannerRadius[idx];
            // The filled area grows from 0 to the full radius over the life. For example, radius
            // 60 at age 10 of 25 gives 24 px.
            int grow = radius * age / life;
            // Flicker only in the last 12 ticks, switching colour every two ticks, as a warning
            // that the hit is coming.
            boolean flicker = !((age & 2) == 0 || (life - age) > 12);
            int ringColor = flicker ? 0xFFA040 : 0xFF2818;
            int fillColor = 0xC8281C;

            switch (bannerKind[idx]) {
                case 1: { // cone sector
                    // The cone opens 60 degrees when no span is given. The arc is negated because
                    // Graphics angles turn counter-clockwise while screen y grows downward.
                    int span = bannerSpan[idx] <= 0 ? 60 : bannerSpan[idx];
                    int startAngle = -bannerAngle[idx] - span / 2;
                    graphics.setColor(fillColor);
                    // All shapes are squashed vertically to two thirds, so they lie flat on the
                    // ground.
                    graphics.fillArc(cx - grow, cy - grow * 2 / 3, 2 * grow, grow * 4 / 3, startAngle, span);
                    graphics.setColor(ringColor);
                    graphics.drawArc(cx - radius, cy - radius * 2 / 3, 2 * radius, radius * 4 / 3, startAngle, span);
                    // Edge lines from the centre to the outline, using the 64-scaled table. Only y
                    // is flattened by 2/3, to match the arc.
                    int lx = cx + cosOf(bannerAngle[idx] - span / 2) * radius / 64;
                    int ly = cy + (sinOf(bannerAngle[idx] - span / 2) * radius * 2 / 3) / 64;
                    graphics.drawLine(cx, cy, lx, ly);
                    lx = cx + cosOf(bannerAngle[idx] + span / 2) * radius / 64;
                    ly = cy + (sinOf(bannerAngle[idx] + span / 2) * radius * 2 / 3) / 64;
                    graphics.drawLine(cx, cy, lx, ly);
                    break;
                }
                case 2: { // directional rectangle
                    int cosA = cosOf(bannerAngle[idx]);
                    int sinA = sinOf(bannerAngle[idx]);
                    // The width defaults to 24 px. offX/offY are the half-width turned 90 degrees
                    // from the facing angle, giving the two back corners.
                    int half = (bannerSpan[idx] <= 0 ? 24 : bannerSpan[idx]) / 2;
                    int offX = -sinA * half / 64;
                    int offY = cosA * half / 64;
                    int p1x = cx + offX, p1y = cy + offY;
                    int p2x = cx - offX, p2y = cy - offY;
                    int tipX = cosA * radius / 64;
                    int tipY = sinA * radius / 64;
                    int growX = cosA * grow / 64;
                    int growY = sinA * grow / 64;
                    graphics.setColor(fillColor);
                    // Two triangles fill a parallelogram from the back edge forward by grow. The
                    // outline always shows the full length set by radius.
                    graphics.fillTriangle(p1x, p1y, p2x, p2y, p2x + growX, p2y + growY);
                    graphics.fillTriangle(p1x, p1y, p1x + growX, p1y + growY, p2x + growX, p2y + growY);
                    graphics.setColor(ringColor);
                    graphics.drawLine(p1x, p1y, p2x, p2y);
                    graphics.drawLine(p1x + tipX, p1y + tipY, p2x + tipX, p2y + tipY);
                    graphics.drawLine(p1x, p1y, p1x + tipX, p1y + tipY);
                    graphics.drawLine(p2x, p2y, p2x + tipX, p2y + tipY);
                    break;
                }
                case 3: { // ring
                    // The band between innerR and radius fills inward-out, with ellipses 2 px
                    // apart. Its thickness defaults to a third of the radius.
                    int step = bannerSpan[idx] <= 0 ? radius / 3 : bannerSpan[idx];
                    int innerR = radius - step;
                    graphics.setColor(fillColor);
                    for (int rr = innerR; rr <= innerR + step * age / life; rr += 2) {
                        graphics.drawArc(cx - rr, cy - rr * 2 / 3, 2 * rr, rr * 4 / 3, 0, 360);
                    }
                    graphics.setColor(ringColor);
                    graphics.drawArc(cx - radius, cy - radius * 2 / 3, 2 * radius, radius * 4 / 3, 0, 360);
                    graphics.drawArc(cx - innerR, cy - innerR * 2 / 3, 2 * innerR, innerR * 4 / 3, 0, 360);
                    break;
                }
                default: { // expanding area blast
                    graphics.setColor(fillColor);
                    graphics.fillArc(cx - grow, cy - grow * 2 / 3, 2 * grow, grow * 4 / 3, 0, 360);
                    graphics.setColor(ringColor);
                    graphics.drawArc(cx - radius, cy - radius * 2 / 3, 2 * radius, radius * 4 / 3, 0, 360);
                    graphics.drawArc(cx - radius + 1, cy - radius * 2 / 3 + 1,
                        2 * radius - 2, radius * 4 / 3 - 2, 0, 360);
                    break;
                }
            }
        }
    }

    // ---- boss phase announcement and countdown label ----

    public static void showPhase(Monster monster, short focus, int phaseNo, int kind, int limit) {
        // The phase state is stored even when monster is null, so the timer label updates without
        // the burst and message.
        focusId = focus;
        phase = phaseNo;
        timeLimit = limit;
        phaseStartTime = System.currentTimeMillis();
        if (monster == null) return;

        int score = scoreOf(monster);
        int half = heightOf(monster);
        int color = ColorUtil.typeColor(score);
        addParticle(2, monster.x, monster.y - half, 0, 0, 0, 14, 0xFFFFFF, color, 4);
        // Kind 1 shakes harder and longer (16 ticks, 4 px) than the other kinds (10 ticks, 3 px).
        recordPeak(kind == 1 ? 16 : 10, kind == 1 ? 4 : 3);
        EnvironmentController.fireFx(20);

        String message;
        // Each kind has a fixed message. Other kinds show "Pha" and the one-based phase number.
        switch (kind) {
            case 1:
                message = "N\u1ed5i gi\u1eadn!";
                break;
            case 2:
                message = "G\u1ecdi \u0111\u1ed3ng b\u1ecdn!";
                break;
            case 3:
                message = "D\u1ef1ng khi\u00ean!";
                break;
            default:
                message = new StringBuffer().append("Pha ").append(phase + 1).toString();
                break;
        }
        // Kind 1 text is red and the others purple. It is placed 8 px above the head top.
        FloatTextManager.showMessage(message,
            kind == 1 ? 0xD02818 : 0x7A3CC8, monster.x, monster.y - half * 2 - 8);
    }

    private static void drawTimer(Graphics graphics, Actor unit, int x, int y) {
        // Only the focused boss gets the label. After reset, focusId is -1.
        if (unit.id != focusId || !(unit instanceof Monster)) return;

        // Whole seconds since showPhase, from the wall clock.
        long elapsedSec = (System.currentTimeMillis() - phaseStartTime) / 1000L;
        int remaining = timeLimit - (int) elapsedSec;
        StringBuffer buffer = new StringBuffer().append('P').append(phase + 1);
        if (timeLimit > 0) {
            if (remaining <= 0) {
                buffer.append(" n\u1ed9!");
            } else {
                // Minutes:seconds with a zero-padded seconds part. For example, limit 125 with 3 s
                // elapsed leaves 122, shown as "2:02".
                buffer.append(' ').append(remaining / 60).append(':')
                    .append((remaining % 60) < 10 ? "0" : "").append(remaining % 60);
            }
        }
        String label = buffer.toString();

        Fonts font = Fonts.light;
        // Without a loaded font nothing is drawn.
        if (font == null) return;
        int labelW = font.stringWidth(label) + 8;
        int labelH = font.lineHeight() + 2;
        int boxX = x - labelW / 2;
        int boxY = y - labelH - 12;
        // The box turns red once a positive limit has run out.
        UiDrawing.drawTextButton(graphics, boxX, boxY, labelW, labelH,
            (remaining <= 0 && timeLimit > 0) ? 0xD02818 : 0x5A3C98,
            label);
    }

    // ---- contribution leaderboard panel (top-right) -------------------

    public static void setRanking(short[] ids, int[] percents, int count, int mine) {
        // At most 5 rows are kept. ids and percents must each hold at least that many entries.
        topCount = count > 5 ? 5 : count;
        for (int idx = 0; idx < topCount; idx++) {
            topIds[idx] = ids[idx];
            topPercents[idx] = percents[idx];
        }
        myPercent = mine;
        // Restarts the 12-second display window.
        rankingStartTime = System.currentTimeMillis();
    }

    /**
     * Prints tenths with one decimal, so 537 becomes "53.7%".
     */
    private static String formatPercent(int value) {
        return new StringBuffer()
            .append(value / 10).append('.').append(value % 10).append('%')
            .toString();
    }

    private static void drawRanking(Graphics graphics) {
        // The panel shows for 12 seconds after setRanking, and never while myPercent is negative.
        if (myPercent < 0 || System.currentTimeMillis() - rankingStartTime > 12000L) return;
        GameWorld world = Game.world;
        if (world == null) return;
        Fonts font = Fonts.light;
        if (font == null) return;

        int lineH = font.lineHeight();
        int panelW = 92;
        // A title row, one row per entry and the player's own row, plus padding.
        int panelH = 18 + lineH * (topCount + 1);
        // The position adds the camera offset, so the panel stays in the top-right of the screen,
        // 34 px down.
        int panelX = GameWorld.cameraX + Game.screenWidth - panelW - 2;
        int panelY = GameWorld.cameraY + 34;

        UiDrawing.fillRoundRect(graphics, panelX, panelY, panelW, panelH, 5, 0x26323C);
        UiDrawing.fillRoundRect(graphics, panelX + 1, panelY + 1, panelW - 2, panelH - 2, 4, 0x24345A);

        font.drawString(graphics, "\u0110\u00f3ng g\u00f3p",
            panelX + panelW / 2, panelY + 2, 2);

        int rowY = panelY + 3 + lineH;
        for (int idx = 0; idx < topCount; idx++) {
            Sprite3 obj = world.findObject(topIds[idx]);
            String label;
            // Named friends show their name. Other or missing objects show '#' and the id. Labels
            // are cut to 8 characters to fit the 92 px panel.
            if (obj instanceof Friend && ((Friend) obj).name != null) {
                label = ((Friend) obj).name;
            } else {
                label = new StringBuffer().append('#').append(topIds[idx]).toString();
            }
            if (label.length() > 8) {
                label = label.substring(0, 8);
            }
            font.drawString(graphics, new StringBuffer()
                    .append(idx + 1).append('.').append(label).toString(),
                panelX + 4, rowY, 0);
            font.drawString(graphics, formatPercent(topPercents[idx]),
                panelX + panelW - 4, rowY, 1);
            rowY += lineH;
        }

        // A gold rule separates the leaderboard from the player's own share.
        graphics.setColor(0xFFC824);
        graphics.drawLine(panelX + 4, rowY + 1, panelX + panelW - 5, rowY + 1);
        font.drawString(graphics, new StringBuffer()
                .append("B\u1ea1n: ").append(formatPercent(myPercent)).toString(),
            panelX + panelW / 2, rowY + 2, 2);
    }

    // ---- effect renderer ----

    public static void update() {
        try {
            // The shake decays one tick per update. Its amplitude is cleared when the shake ends,
            // so the next recordPeak sets a fresh one.
            if (peakCount > 0) {
                peakCount--;
                if (peakCount == 0) peakScore = 0;
            }
            // Pools are advanced before particles, so particles they spawn this tick move at once.
            updateAttacks();
            updateFloats();
            updateDeaths();
            updateFlashes();
            updateBanners();

            int kept = 0;
            // One pass ages, moves and compacts particles. Survivors are copied down in order, so
            // the arrays stay packed and earlier particles still draw first.
            for (int idx = 0; idx < effectCount; idx++) {
                effectAge[idx]++;
                if (effectAge[idx] < effectLife[idx]) {
                    // Position moves by the current velocity before gravity changes it, so gravity
                    // first shows on the next tick.
                    effectX[idx] += effectVelX[idx];
                    effectY[idx] += effectVelY[idx];
                    effectVelY[idx] += effectGravity[idx];
                    // Soft dots and lozenges lose horizontal speed.
                    if (effectType[idx] == 4 || effectType[idx] == 6) {
                        // Damping truncates toward zero; for example, 48 becomes 42 and then 36.
                        effectVelX[idx] = effectVelX[idx] * 7 / 8;
                    }
                    if (kept != idx) {
                        effectType[kept] = effectType[idx];
                        effectX[kept] = effectX[idx];
                        effectY[kept] = effectY[idx];
                        effectVelX[kept] = effectVelX[idx];
                        effectVelY[kept] = effectVelY[idx];
                        effectGravity[kept] = effectGravity[idx];
                        effectAge[kept] = effectAge[idx];
                        effectLife[kept] = effectLife[idx];
                        effectColorFast[kept] = effectColorFast[idx];
                        effectColorSlow[kept] = effectColorSlow[idx];
                        effectSize[kept] = effectSize[idx];
                    }
                    kept++;
                }
            }
            effectCount = kept;
            EnvironmentController.checkNearbyMonsters();
        } catch (Throwable ignored) {
            // Any failure drops all particles, so one bad entry cannot keep failing.
            effectCount = 0;
        }
    }

    public static void draw(Graphics graphics) {
        try {
            // Layer order: ground banners and markers first, then deaths, flashes and orbs, then
            // particles, with status icons and the ranking panel on top.
            drawBanners(graphics);
            drawFloats(graphics);
            drawDeaths(graphics);
            drawFlashes(graphics);
            drawAttacks(graphics);
            drawParticles(graphics);
            drawStatusEffects(graphics);
            drawRanking(graphics);
        } catch (Throwable ignored) {
        }
    }

    private static void drawParticles(Graphics graphics) {
        for (int idx = 0; idx < effectCount; idx++) {
            int x = effectX[idx] >> 4;
            int y = effectY[idx] >> 4;
            int age = effectAge[idx];
            int life = effectLife[idx];
            // The first colour is used for the first half of the life and the second for the rest.
            int color = age * 2 < life ? effectColorFast[idx] : effectColorSlow[idx];
            int size = effectSize[idx];
            graphics.setColor(color);

            switch (effectType[idx]) {
                case 0: { // dissolving square
                    // Squares lose one pixel of size after two thirds of their life, but never go
                    // below 1.
                    int dim = age * 3 > life * 2 ? (size > 1 ? size - 1 : 1) : size;
                    graphics.fillRect(x - dim / 2, y - dim / 2, dim, dim);
                    break;
                }
                case 1: { // motion streak
                    // Streak length is velocity/8, twice the distance moved per tick, drawn behind
                    // the head.
                    int dx = effectVelX[idx] >> 3;
                    int dy = effectVelY[idx] >> 3;
                    graphics.drawLine(x, y, x - dx, y - dy);
                    if (size > 1) graphics.drawLine(x + 1, y, x + 1 - dx, y - dy);
                    break;
                }
                case 2: { // expanding ring
                    // The ring grows by 3 + size px per tick and is flattened like the banners.
                    // Sizes above 2 add a second, inner line.
                    int radius = 4 + age * (3 + size);
                    graphics.drawArc(x - radius, y - radius * 2 / 3, 2 * radius, radius * 4 / 3, 0, 360);
                    if (size > 2) {
                        graphics.drawArc(x - radius + 1, y - radius * 2 / 3 + 1,
                            2 * radius - 2, radius * 4 / 3 - 2, 0, 360);
                    }
                    break;
                }
                case 3: { // twinkle cross
                    // The arms shrink from size + 1 to 1. A diagonal cross in the second colour is
                    // added while they are longer than 2.
                    int len = size * (life - age) / life + 1;
                    graphics.drawLine(x - len, y, x + len, y);
                    graphics.drawLine(x, y - len, x, y + len);
                    if (len > 2) {
                        graphics.setColor(effectColorSlow[idx]);
                        graphics.drawLine(x - len / 2, y - len / 2, x + len / 2, y + len / 2);
                        graphics.drawLine(x + len / 2, y - len / 2, x - len / 2, y + len / 2);
                    }
                    break;
                }
                case 4: { // soft dot
                    // The dot grows by 1 px every 3 ticks, then shrinks over the last third. For
                    // example, size 2, life 12, age 9 gives 2*3*3/12 + 1 = 2.
                    int radius = size + age / 3;
                    if (age * 3 > life * 2) {
                        radius = size * (life - age) * 3 / life + 1;
                    }
                    graphics.fillArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
                    break;
                }
                case 5: { // lightning bolt
                    int vx = effectVelX[idx] >> 4;
                    int vy = effectVelY[idx] >> 4;
                    // The tail is the spawn point, found by stepping back age ticks at the current
                    // velocity. Bolts are spawned with no gravity and are not damped, so the
                    // velocity has not changed.
                    int tailX = (effectX[idx] - effectVelX[idx] * age) >> 4;
                    int tailY = (effectY[idx] - effectVelY[idx] * age) >> 4;
                    // The middle point jumps to the other side of the bolt each tick, which gives
                    // the flicker.
                    int midX = (tailX + x) / 2 + ((age & 1) == 0 ? (vy / 2 + 2) : (-vy / 2 - 2));
                    int midY = (tailY + y) / 2 + ((age & 1) == 0 ? (-vx / 2) : (vx / 2));
                    graphics.drawLine(tailX, tailY, midX, midY);
                    graphics.drawLine(midX, midY, x, y);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawLine(tailX, tailY - 1, midX, midY - 1);
                    break;
                }
                case 6: { // lozenge
                    int half = size;
                    // The diamond swaps its two colour halves between top/bottom and right/left
                    // every two ticks.
                    boolean tilt = ((age >> 1) & 1) == 0;
                    if (tilt) {
                        graphics.fillTriangle(x - half, y, x, y - half, x + half, y);
                        graphics.setColor(effectColorSlow[idx]);
                        graphics.fillTriangle(x - half, y, x, y + half, x + half, y);
                    } else {
                        graphics.fillTriangle(x, y - half, x + half, y, x, y + half);
                        graphics.setColor(effectColorSlow[idx]);
                        graphics.fillTriangle(x, y - half, x - half, y, x, y + half);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public static void reset() {
        // Clears every pool, the boss focus, the ranking panel and the shake. The sound limit, the
        // phase numbers and the random seed are left as they are.
        effectCount = 0;
        for (int idx = 0; idx < MAX_ATTACKS; idx++) {
            attackActive[idx] = false;
            attackers[idx] = null;
            attackTargets[idx] = null;
            attackSprites[idx] = null;
        }
        for (int idx = 0; idx < MAX_FLOATS; idx++) {
            floatActive[idx] = false;
            floatTargets[idx] = null;
        }
        for (int idx = 0; idx < MAX_DEATHS; idx++) {
            deathActive[idx] = false;
        }
        for (int idx = 0; idx < MAX_FLASHES; idx++) {
            flashTargets[idx] = null;
        }
        for (int idx = 0; idx < MAX_BANNERS; idx++) {
            bannerActive[idx] = false;
        }
        focusId = -1;
        myPercent = -1;
        peakCount = 0;
        peakScore = 0;
    }
}

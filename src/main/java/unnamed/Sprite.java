/*
 * Tracks one character drawn over Actor: its equipment layer ids, weapon, mount and aura form,
 * plus quest progress, status bubbles, skill cooldowns and static inventory lists shared by every
 * sprite. Each tick update() runs timers, periodic server info requests, hp decay, walking toward
 * targetX/targetY and the choice of animation frame from the static tables, then advanceAnim() and
 * onEnter() step mount and bubble animations. paint() hands off to paintAura() when an aura form
 * is ready; otherwise it draws the layers back to front in a frameOrders order, offset by tables
 * keyed by mount row, direction and mountFrame. Animated overlays come from the static
 * spriteCharacters cache that findCharacter fills and refreshDebugData prunes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Actor {
    /**
     * Strip of 7x7 level markers read by paintHitMarker: each star count owns a 28-pixel band of
     * rows, and poseSequence picks one of four 7-pixel rows inside that band.
     */
    public static Image weaponLevelIcons;
    public int rank;
    /**
     * Skill action chosen by selectSlot; update calls its onAttach on every tick while status is
     * 2, and startAttack sets its layer and resets it, so selectSlot must have run first.
     */
    public SkillAction hitAnimator;
    /**
     * Index into lastSkillTime, skillCooldowns, skillLevels and the class row of sheetIndex, so it
     * has to stay below 11 and inside that row, which holds 9 or 11 entries.
     */
    public byte skillSlot;
    /**
     * Anchor for auto-return: when the player's auto mode fires and the sprite is more than 120
     * pixels from here on either axis, update teleports it back.
     */
    public int homeX;
    public int homeY;
    public String nameText;
    public Actor lastTarget;
    /**
     * Added to baseSpeed on each walking step in update, before the distance bonus.
     */
    public byte speedBonus;
    /**
     * Set from shadowSizes[classId] in onEnterMap.
     */
    public byte shadowSize;
    /**
     * Start of a status 4 cast; once more than 10 s have passed since it, update ends the cast and
     * castProgress is measured from it.
     */
    public long castStartTime;
    public long lastHitTime;
    /**
     * Tick counter that indexes the idle and walk frame tables; update wraps it at the table
     * length, and arrival, death and startAttack reset it to 0. In status 3 it keeps counting so
     * that tick 40 can close the death panel once.
     */
    public short stepCount;
    public short stepCountX;
    public short stepCountY;
    /**
     * Goal of the current walk; setGoal writes it and onEnterMap sets it to the current position
     * so the sprite starts idle.
     */
    public short targetX;
    public short targetY;
    /**
     * Pixel width of nameText measured in onEnterMap with the normal font; paintNameTag places the
     * clan icon, glow border and team icon around half of it.
     */
    public short nameWidth;
    public short bp;
    public short sp;
    public short defense;
    public short strength;
    public short agility;
    public short intellect;
    public short vitality;
    /**
     * When positive and ready in SpriteCache, paintAura draws this form in place of the equipment
     * layers, and drawName, paintAt and getNameWidth use it as well.
     */
    public short auraPrimaryId;
    public boolean auraPrimaryFlag;
    /**
     * Set to 38 by setAura and counted down once per update; above 5 it drives the blink between
     * forms, at 5 and below it fades the form.
     */
    public int auraPrimaryTimer;
    /**
     * Alternate form shown on the "on" phases of the blink while auraPrimaryTimer is above 5.
     */
    public short auraEffectId;
    /**
     * Optional form drawn beneath the primary one; the primary is then lifted by 55% of its scaled
     * height.
     */
    public short auraSecondaryId;
    public boolean auraSecondaryFlag;
    public short auraExtraId;
    public boolean auraExtraFlag;
    /**
     * Gear drawn behind and in front of the primary form, whose tint is passed to
     * SpriteCache.draw.
     */
    public EquipSlots aura;
    public int attackValue;
    public int hitX;
    public int hitY;
    /**
     * Row index into every per-class table; classFlags and shadowSizes hold 5 entries, so it must
     * stay in 0..4.
     */
    public byte classId;
    public short classRank;
    /**
     * Skill levels shared by all sprites, indexed by skill slot; selectSlot and getMaxHp read
     * them.
     */
    public static byte[] skillLevels;
    public Vector equipList;
    public Vector bagList;
    public Image weaponIcon;
    public Image avatarIcon;
    public short weaponIconX;
    public short weaponIconY;
    /**
     * Sprite-set ids of overlays painted by paintOverlays and stepped by advanceOverlays; paired
     * by index with bubbleCounts.
     */
    public short[] bubbleIds;
    public int markerIndex = -1;
    public String chatText;
    public int chatTime;
    /**
     * Per-overlay tick divisor: the shared bubbleFrame advances when Game.tick is a multiple of
     * the entry, so no entry may be 0 and the array must be at least as long as bubbleIds.
     */
    public byte[] bubbleCounts;
    public byte bagTab;
    public long money;
    public int experience;
    public int mp;
    /**
     * Copied from SkillData.flag by startAttack.
     */
    public byte actionFlag;
    /**
     * While positive, update only decrements it and returns before super.update and the status
     * switch, so the sprite stands still for that many ticks.
     */
    public int pauseTicks;
    /**
     * Quest counters read by tryConsumeA (rows of id, required, count) and tryConsumeB (rows whose
     * id is at index 2 and count at index 3, required at 1).
     */
    public int[][] questProgress;
    public byte[] questTypes;
    public byte[] questFlags;
    public String[][] questTexts;
    public String[] questTitles;
    public boolean selected;
    public boolean isTyping;
    public boolean costumeWeapon;
    public ItemSlot selectedItem;
    public long timerStart;
    public long expStartTime;
    public AnimEffect moveEffect;
    public AnimEffect idleEffect;
    public boolean usingSkill;
    public Attachment attachment;
    public Attachment secondAttachment;
    public short petIndex;
    public int questId;
    public int questStep;
    public int questCount;
    public long lastIdleTime;
    /**
     * Idle frame per step; update wraps stepCount at its length of 12.
     */
    public static final byte[] idleFrames;
    public static final byte[] walkFrames;
    public static final byte[] walkFramesAlt;
    public static final byte[] shadowSizes;
    public long lastInfoRequest;
    public long bonusTime;
    /**
     * Cache of SpriteSet objects keyed by the decimal string of the sprite id, shared by all
     * sprites.
     */
    public static Hashtable spriteCharacters;
    /**
     * Source x of each mount frame in the mount image, indexed [mount row][direction][mountFrame];
     * rows 4, 5 and 7 hold four frames per direction, the others three.
     */
    public static short[][][] spriteOffsets;
    /**
     * Destination x shift of the mount image per mount row and direction.
     */
    public static final byte[][] bodyOffsets;
    /**
     * Destination y shift of the mount image per mount row and direction.
     */
    public static final byte[][] handOffsets;
    /**
     * Vertical lift of the rider per mount row and direction; getSlotOffsetY uses the direction 0
     * column for every direction.
     */
    public static final byte[][] headOffsets;
    /**
     * Extra vertical bob per mount row, direction and mountFrame, added to the rider and to the
     * side-facing mount front.
     */
    public static final byte[][][] legOffsets;
    /**
     * Horizontal bob per mount row, direction and mountFrame; only directions 2 and 3 carry
     * non-zero values.
     */
    public static final byte[][][] poseOffsets;
    /**
     * Horizontal shift per mount row and direction applied to moveEffect and the mount shadow.
     */
    public static final byte[][] bodyBobs;
    /**
     * Width in pixels of each mount frame, same indexing as spriteOffsets.
     */
    static final byte[][][] frameWidths;
    /**
     * Height of every frame of a mount row.
     */
    static final byte[] frameHeights;
    /**
     * Back-to-front layer order per facing group and direction: 0 to 4 are equipment layers, 5 the
     * weapon and 6 the mount.
     */
    static byte[][][] frameOrders;
    public int animFrame;
    public int bodyFrame;
    /**
     * Animation base cycled while walking with a mountId: bodyFrame steps 0..7, giving
     * 2,2,2,3,3,4,4,4.
     */
    public static byte[] trailFrames;
    public AnimEffect shopEffect;
    /**
     * Shared by every sprite: each glow border drawn in paintNameTag advances it by 3 and it wraps
     * from 48 to 0, so it runs 0, 3, ..., 45.
     */
    static int glowTick;
    /**
     * Index into poseSequence, advanced every second tick while a level marker is being drawn.
     */
    int poseFrame;
    /**
     * Ping-pong over four marker rows: 0,1,2,3,2,1.
     */
    static final byte[] poseSequence;
    /**
     * Weapon skin action per class and skill slot; row 2 has 11 entries, the others 9. paintWeapon
     * uses it only during an attack.
     */
    static final byte[][] sheetIndex;
    public static WeaponSheet[][][] weaponSheets;
    /**
     * Drawing transform per class and direction for the weapon sheet region: 2 is the mirror
     * transform, 0 none.
     */
    static final byte[][] sheetRows;
    /**
     * Source x of each weapon sheet region, indexed [class][direction + weaponId * 4], so 28
     * entries cover weapon ids 0..6.
     */
    static final byte[][] frameRegionX;
    /**
     * Passed as the region width to drawRegion in paintWeapon, with the same [class][direction +
     * weaponId * 4] indexing.
     */
    static final byte[][] frameRegionY;
    /**
     * Destination x nudge per class and region index, added after the skin offset.
     */
    static final byte[][] partOffsetX;
    /**
     * Destination y nudge per class and region index.
     */
    static final byte[][] partOffsetY;
    /**
     * Region height of the weapon sheet per class.
     */
    static final byte[] regionHeights;
    /**
     * Extra y added only when facing direction 2 on weaponFrame 1; only class 1 has a non-zero
     * value.
     */
    static final byte[] altOffsets;
    /**
     * Horizontal shift per offset row and direction when riding a mountId; only row 0 exists.
     */
    public static byte[][] mountOffsets;
    /**
     * Vertical shift per offset row and direction when riding a mountId; paintNameTag always reads
     * row 0.
     */
    public static byte[][] mountOffsetsY;
    /**
     * Two-row offsets for the animated weapon icon in paintEquipped: row 0 x, row 1 y, by
     * extraXIndex.
     */
    public static byte[][] extraX;
    public static byte[][] extraY;
    public static byte[][] extraAlt;
    /**
     * Placement of the weapon level marker per class and direction, x and y respectively.
     */
    private static byte[][] spreadX;
    private static byte[][] spreadY;
    /**
     * Frame counters for the animated icon strips in paintEquipped: A for the layer 4 icon, B for
     * the weapon icon, C for the cover icon.
     */
    byte auraFrameA;
    byte auraFrameB;
    byte auraFrameC;
    public static int[][] baseStats;
    public static int[][] growthStats;
    public static int[][] attackMods;
    public static int[][] defenseMods;
    /**
     * One counter shared by every overlay in bubbleIds, stepped in advanceOverlays and used as the
     * frame for both paint passes.
     */
    byte bubbleFrame;
    /**
     * Bubble type to remove for each of the seven bubble slots when loadBubbles sees a slot with
     * no positive type.
     */
    public static final byte[] equipIds;
    /**
     * Read once per new sprite to size itemCounts and itemTimes, so changing it only affects
     * sprites built later.
     */
    public static short slotCount = 25;
    public static Image chatIcon = null;
    public static boolean iconsLoaded = false;
    /**
     * One flag per class, read by f_getCT through classId.
     */
    public static byte[] classFlags = new byte[5];
    /**
     * Shared by all sprites; applyServerData with type 1 empties the old vector and swaps in the
     * new one, so holders of the old reference see it empty.
     */
    public static Vector inventoryItems = new Vector<>();
    public static Vector storageItems = new Vector<>();
    public static Vector pendingItems = new Vector<>();
    public static Vector tradeItems = new Vector<>();
    /**
     * Length of the timed bonus in minutes; atTime counts it down from expStartTime.
     */
    public static int expMinutes = 0;
    public static int expBonus = 0;
    public static String expText = "";
    /**
     * Copied into baseSpeed by the constructor.
     */
    public static byte defaultSpeed = 3;
    /**
     * Unit steps per direction: 0 moves down (+y), 1 up, 2 left, 3 right, matching the facings
     * chosen while walking in update.
     */
    public static final byte[] dirDeltaX = {0, 0, -1, 1};
    public static final byte[] dirDeltaY = {1, -1, 0, 0};
    public int scale = 1;
    /**
     * Picks one of three colour pairs for the clan glow in paintNameTag; any value outside 0..2,
     * such as the initial 3, draws no glow.
     */
    public byte glowColor = 3;
    public boolean arrived = false;
    public boolean showBody = true;
    public byte emoteId = -1;
    public byte emoteFrame = 0;
    public String statusText = "";
    /**
     * Time of the last use of each of the 11 skill slots, written by startAttack.
     */
    public long[] lastSkillTime = new long[11];
    /**
     * Per-slot value filled by selectSlot from SkillTable.
     */
    public long[] skillCooldowns = new long[11];
    /**
     * Weapon animation frame; -1 keeps paintWeapon from drawing until update copies frame into it.
     * Outside attacks paintWeapon clamps it to 0..1.
     */
    public short weaponFrame = -1;
    /**
     * Equipment layer ids, -1 when empty; getEquipId resolves them against equipOverride before
     * drawing.
     */
    public short layer1Id = -1;
    public short layer0Id = -1;
    public short layer3Id = -1;
    public short layer2Id = -1;
    public short layer4Id = -1;
    public byte petType = -1;
    public byte petLevel = 1;
    public int petExp = 0;
    public int petId = -1;
    /**
     * Sprite-set id of an animated mount; when set, layer 0 is not drawn, the mount set is drawn
     * at slot 6, and slot offsets come from getMountOffset and getMountHeight.
     */
    public short mountId = -1;
    /**
     * Row in mountOffsets and mountOffsetsY, -1 for none.
     */
    public short mountOffsetIndex = -1;
    /**
     * Sprite-set ids of animated effects that replace layers 2, 1, 0 and 4, drawn by paintTalk,
     * paintHat, paintBodyItem and paintFace.
     */
    public short layer2EffectId = -1;
    public short layer1EffectId = -1;
    public short layer0EffectId = -1;
    public short layer4EffectId = -1;
    /**
     * Sprite-set id of an animated weapon effect drawn by paintRing instead of the weapon sheet;
     * while set, every slot in paint's order passes the draw test.
     */
    public short weaponEffectId = -1;
    public short extraXIndex = -1;
    public short weaponIconId = -1;
    public byte extraYIndex = -1;
    /**
     * Number of frames stacked vertically in the weapon icon; used as divisor and modulus in
     * paintEquipped, so it must be non-zero whenever weaponIconId is set. The two counts below
     * follow the same rule.
     */
    public byte weaponIconFrames = 0;
    public byte layer4IconFrames = 0;
    public byte coverIconFrames = 0;
    public byte extraAltIndex = -1;
    public short layer4IconId = -1;
    public short coverIconId = -1;
    public int weaponId = -1;
    public int weaponType = -1;
    public byte weaponVariant = 0;
    /**
     * Per-slot item counts replaced by applyServerData type 0; checkCeil counts the positive ones
     * from index 1.
     */
    public int[] itemCounts = new int[Sprite.slotCount];
    public long[] itemTimes = new long[Sprite.slotCount];
    /**
     * Seven bubble types, -1 for a free slot; onEnterMap passes them with bubbleValues to
     * loadBubbles, and onEnter clears the entry whose index matches a finished particle.
     */
    public byte[] bubbleSlots = {-1, -1, -1, -1, -1, -1, -1};
    public byte[] bubbleFlags = new byte[7];
    public short[] bubbleValues = new short[7];
    public boolean questActive = false;
    public short questNpcId = -1;
    public short questMapId = -1;
    public boolean questAccepted = false;
    public boolean questDone = false;
    public byte questState = 0;
    public byte questKind = 3;
    /**
     * Remaining minutes of a timer; -1 means no timer, otherwise update recomputes it from
     * timerTotal and timerStart.
     */
    public int timerMinutes = -1;
    public SkillEffect activeSkill = null;
    /**
     * Appearance overrides: index 0 replaces layer 2, 1 layer 3, 2 layer 1, 3 layer 0 and 4 the
     * weapon; -1 keeps the equipped item.
     */
    public short[] equipOverride = {-1, -1, -1, -1, -1};
    public boolean f_buffCancel = false;
    public int timerTotal = 0;
    public long idleEffectEnd = 0L;
    int comboCount = 0;
    /**
     * Mount animation frame: it cycles through 4 values when mountPose is 1 and 3 otherwise, and
     * indexes the third dimension of the mount tables.
     */
    public int mountFrame = 0;
    public byte mountImageIndex = 0;
    /**
     * Mount row index returned by getLevel into the mount tables (0..7), -1 when not mounted.
     */
    public byte mountType = -1;
    public byte mountPose = 0;
    /**
     * Ids per paint slot: 0 to 4 mirror the equipment layers and 5 the weapon sprite, which the
     * paint loop tests for slot 5.
     */
    public short[] partIds = {-1, -1, -1, -1, -1, -1};
    /**
     * Base frame added by getPoseOffset; set from frame while idle and from trailFrames while
     * walking on a mountId.
     */
    public int animBase = 0;
    /**
     * Ticks 0..9 so the typing icon shows frame 0 for five draws and frame 1 for the next five.
     */
    byte iconTick = 0;
    /**
     * Raises the chat bubble, badge and name by this many pixels.
     */
    public byte nameLift = 0;
    /**
     * Width of the cast bar fill, 0..32 pixels.
     */
    int castProgress = 0;
    /**
     * Frame groups of the animated effect sets: D for paintTalk, B for paintHat, C for
     * paintBodyItem, A for paintFace, E for paintRing.
     */
    public byte ringFrameD = 0;
    public byte ringFrameB = 0;
    public byte ringFrameC = 0;
    public byte ringFrameA = 0;
    public byte ringFrameE = 0;
    boolean pendingUpdate = false;
    public String questText = "";

    static {
        // Twelve idle steps: frame 0 for steps 0-7 and frame 1 for 8-11.
        byte[] idle = new byte[12];
        idle[8] = 1;
        idle[9] = 1;
        idle[10] = 1;
        idle[11] = 1;
        idleFrames = idle;
        // Twelve-step walk cycle holding each frame for three ticks; the ten-step alternate holds
        // frame 0 for two ticks between poses.
        walkFrames = new byte[]{2, 2, 2, 0, 0, 0, 3, 3, 3, 0, 0, 0};
        walkFramesAlt = new byte[]{2, 2, 2, 0, 0, 3, 3, 3, 0, 0};
        // Shadow size per class, indexed by classId in onEnterMap.
        shadowSizes = new byte[]{1, 1, 2, 1, 2};
        spriteCharacters = new Hashtable<>();
        // Eight mount rows, each [direction][mountFrame]; a row must have as many frames as
        // mountFrame can reach, four for rows 4, 5 and 7.
        spriteOffsets = new short[][][]{{{95, 112, 130}, {246, 263, 280}, {216, 182, 149}, {298, 329, 363}},
                {{119, 138, 158}, {308, 325, 341}, {267, 223, 178}, {359, 400, 444}},
                {{107, 124, 140}, {276, 292, 309}, {239, 197, 158}, {324, 362, 404}},
                {{115, 133, 150}, {296, 313, 330}, {254, 210, 167}, {347, 387, 433}},
                {{129, 152, 179, 152}, {210, 233, 260, 233}, {0, 43, 86, 43}, {291, 334, 377, 334}},
                {{180, 210, 255, 210}, {303, 333, 379, 333}, {0, 60, 120, 60}, {427, 487, 547, 487}},
                {{0, 24, 48}, {171, 192, 213}, {72, 106, 140}, {234, 265, 299}},
                {{180, 210, 255, 210}, {303, 333, 379, 333}, {0, 60, 120, 60}, {427, 487, 547, 487}}};
        bodyOffsets = new byte[][]{{0, 0, -3, 3}, {0, 0, -3, 3}, {0, 0, -3, 3}, {0, 0, -3, 3}, {0, 0, -3, 3},
                {0, 0, 3, -4}, {0, 0, -3, 3}, {0, 0, 3, -4}};
        handOffsets = new byte[][]{new byte[4], new byte[4], new byte[4], new byte[4], new byte[4], {-2, 0, 7, 7},
                new byte[4], {-2, 0, 7, 7}};
        headOffsets = new byte[][]{{-12, -7, -10, -10}, {-12, -7, -10, -10}, {-12, -7, -10, -10},
                {-12, -7, -10, -10}, {-12, -7, -10, -10}, {-12, -7, -10, -10}, {-12, -7, -10, -10},
                {-12, -7, -10, -10}};
        legOffsets = new byte[][][]{{{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}},
                {{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}}, {{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}},
                {{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}},
                {{0, -2, 0, -2}, {0, -2, 0, -2}, {0, -2, 0, -2}, {0, -2, 0, -2}},
                {{-3, -2, 1, -2}, {0, -2, 1, -2}, {0, -2, 1, -2}, {0, -2, 1, -2}},
                {{0, -2, 0}, {0, -2, 0}, {0, -2, 2}, {0, -2, 2}},
                {{-3, -2, 1, -2}, {0, -2, 1, -2}, {0, -2, 1, -2}, {0, -2, 1, -2}}};
        poseOffsets = new byte[][][]{{new byte[3], new byte[3], {0, -2, 0}, {0, 2, 0}},
                {new byte[3], new byte[3], {0, -2, 0}, {0, 2, 0}},
                {new byte[3], new byte[3], {-2, -2, -2}, {2, 2, 2}},
                {new byte[3], new byte[3], {-2, -2, -2}, {2, 2, 2}},
                {new byte[4], new byte[4], {-4, -4, -4, -4}, {2, 2, 2, 2}},
                {new byte[4], new byte[4], {-4, -4, -2, -4}, {2, 2, 1, 2}},
                {new byte[3], new byte[3], {0, -2, 0}, {0, 2, 0}},
                {new byte[4], new byte[4], {-4, -4, -2, -4}, {2, 2, 1, 2}}};
        bodyBobs = new byte[][]{{0, 0, -2, 2}, {0, 0, -2, 2}, {0, 0, -2, 2}, {0, 0, -2, 2}, {0, 0, -2, 2},
                {0, 0, -2, 2}, {0, 0, -2, 2}, {0, 0, -2, 2}};
        frameWidths = new byte[][][]{{{18, 18, 18}, {17, 17, 17}, {31, 34, 33}, {31, 34, 33}},
                {{20, 20, 20}, {17, 17, 17}, {41, 44, 44}, {41, 44, 44}},
                {{17, 17, 17}, {16, 16, 16}, {37, 42, 40}, {37, 42, 40}},
                {{17, 17, 17}, {17, 17, 17}, {41, 45, 43}, {41, 45, 43}},
                {{23, 27, 31, 27}, {23, 27, 31, 27}, {43, 43, 43, 43}, {43, 43, 43, 43}},
                {{30, 45, 48, 45}, {30, 45, 48, 45}, {60, 60, 60, 60}, {60, 60, 60, 60}},
                {{24, 24, 24}, {21, 21, 21}, {34, 34, 31}, {31, 34, 34}},
                {{30, 45, 48, 45}, {30, 45, 48, 45}, {60, 60, 60, 60}, {60, 60, 60, 60}}};
        // One height per mount row, used as the region height when drawing the mount image.
        frameHeights = new byte[]{28, 26, 23, 27, 35, 45, 37, 45};
        // Row 0 is used when facing is not 1 and frame < 4, row 1 otherwise. Direction 1 therefore
        // always takes row 1, which is why row 0 can leave layer 0 out for it. Example: row 0,
        // direction 0 draws 5, 4, 0, 1, 6, 2, 3.
        frameOrders = new byte[][][]{
                {{5, 4, 0, 1, 6, 2, 3}, {6, 1, 4, 2, 3, 5}, {4, 5, 0, 1, 2, 3, 6}, {4, 5, 0, 1, 2, 3, 6}},
                {{4, 0, 1, 6, 2, 3, 5}, {6, 0, 1, 4, 2, 3, 5}, {4, 0, 1, 2, 3, 5, 6}, {4, 0, 1, 2, 3, 5, 6}}};
        trailFrames = new byte[]{2, 2, 2, 3, 3, 4, 4, 4};
        glowTick = 0;
        // Marker rows for the level icon; six entries so poseFrame wraps at 6.
        poseSequence = new byte[]{0, 1, 2, 3, 2, 1};
        // Row 2 has two more entries than the others, so that class supports skill slots up to 10.
        sheetIndex = new byte[][]{{0, 1, 2, 0, 0, 2, 2, 2, 2}, {0, 1, 2, 0, 0, 2, 2, 2, 2},
                {0, 1, 2, 0, 0, 0, 2, 2, 2, 2, 2}, {0, 1, 2, 0, 0, 2, 2, 2, 2}, {0, 1, 2, 0, 0, 2, 2, 2, 2}};
        weaponSheets = new WeaponSheet[5][15][7];
        // Mirror flags per class and direction: class 0 mirrors only direction 0, class 3 only
        // direction 1.
        byte[] rowsFirst = new byte[4];
        rowsFirst[0] = 2;
        byte[] rowsFourth = new byte[4];
        rowsFourth[1] = 2;
        sheetRows = new byte[][]{rowsFirst, {0, 2, 2, 0}, {2, 0, 0, 2}, rowsFourth, {0, 2, 2, 0}};
        // Four entries per weapon id: for example class 3, direction 2, weaponId 0 reads index 2,
        // source x 38.
        frameRegionX = new byte[][]{{0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21, 21, 0, 0, 21,
                21, 0, 0, 29, 14},
                {12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 12, 12, 0, 0, 11, 11, 0, 0},
                new byte[28],
                {15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 15, 15, 38, 0, 16, 16,
                        43, 0},
                {14, 14, 0, 0, 15, 15, 0, 0, 15, 15, 0, 0, 15, 15, 0, 0, 16, 16, 0, 0, 19, 19, 0, 0, 21, 21, 0, 0}};
        frameRegionY = new byte[][]{{21, 21, 11, 11, 21, 21, 11, 11, 21, 21, 11, 11, 21, 21, 11, 11, 21, 21, 11, 11,
                21, 21, 11, 11, 14, 14, 5, 15},
                {19, 19, 9, 11, 19, 19, 9, 11, 19, 19, 9, 11, 19, 19, 9, 11, 20, 20, 12, 12, 19, 19, 9, 11, 20, 20,
                        12, 12},
                {14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 15, 15, 15, 15, 14, 14, 14, 14, 15,
                        15, 15, 15},
                {24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8, 15, 24, 24, 8,
                        15},
                {21, 21, 14, 14, 21, 21, 15, 15, 21, 21, 15, 15, 21, 21, 15, 15, 22, 22, 16, 16, 21, 21, 15, 15, 26,
                        26, 20, 20}};
        // Class 0 shifts every direction-2 region 6 pixels left (indices 2, 6, ... 22), with
        // separate values for the weapon id 6 group.
        byte[] offsetXFirst = new byte[28];
        offsetXFirst[2] = -6;
        offsetXFirst[6] = -6;
        offsetXFirst[10] = -6;
        offsetXFirst[14] = -6;
        offsetXFirst[18] = -6;
        offsetXFirst[22] = -6;
        offsetXFirst[24] = 6;
        offsetXFirst[25] = 2;
        offsetXFirst[27] = 1;
        byte[] offsetXSecond = new byte[28];
        offsetXSecond[2] = -5;
        offsetXSecond[6] = -5;
        offsetXSecond[10] = -5;
        offsetXSecond[14] = -5;
        offsetXSecond[18] = -7;
        offsetXSecond[22] = -5;
        offsetXSecond[26] = -7;
        byte[] offsetXFifth = new byte[28];
        offsetXFifth[6] = -1;
        offsetXFifth[10] = -1;
        offsetXFifth[14] = -1;
        offsetXFifth[18] = -1;
        offsetXFifth[20] = 3;
        offsetXFifth[21] = -2;
        offsetXFifth[22] = 1;
        offsetXFifth[23] = 1;
        offsetXFifth[25] = -2;
        offsetXFifth[26] = -2;
        offsetXFifth[27] = -2;
        partOffsetX = new byte[][]{offsetXFirst, offsetXSecond, new byte[28], new byte[28], offsetXFifth};
        // Class 0 drops direction-2 regions by 1 pixel and class 1 lifts them by 3.
        byte[] offsetYFirst = new byte[28];
        offsetYFirst[2] = 1;
        offsetYFirst[6] = 1;
        offsetYFirst[10] = 1;
        offsetYFirst[14] = 1;
        offsetYFirst[18] = 1;
        offsetYFirst[22] = 1;
        offsetYFirst[26] = 1;
        byte[] offsetYSecond = new byte[28];
        offsetYSecond[2] = -3;
        offsetYSecond[6] = -3;
        offsetYSecond[10] = -3;
        offsetYSecond[14] = -3;
        offsetYSecond[18] = -3;
        offsetYSecond[22] = -3;
        offsetYSecond[26] = -3;
        partOffsetY = new byte[][]{offsetYFirst, offsetYSecond, new byte[28], new byte[28], new byte[28]};
        regionHeights = new byte[]{21, 40, 14, 28, 20};
        // Only class 1 gets the -1 extra lift on direction 2, weaponFrame 1.
        byte[] sideOffsets = new byte[5];
        sideOffsets[1] = -1;
        altOffsets = sideOffsets;
        // Single offset rows, so mountOffsetIndex can only be 0 or -1.
        mountOffsets = new byte[][]{{0, 0, 7, -7}};
        mountOffsetsY = new byte[][]{{-20, -15, -15, -15}};
        // One-entry columns, so extraXIndex, extraYIndex and extraAltIndex can only be 0 while
        // their icons are set.
        extraX = new byte[][]{new byte[1], new byte[1]};
        extraY = new byte[][]{new byte[1], new byte[1]};
        extraAlt = new byte[][]{new byte[1], new byte[1]};
        // Marker spread per class (5 rows) and direction (4 columns).
        spreadX = new byte[][]{{7, -15, 7, -12}, {6, -14, -4, -1}, {-12, 3, 8, -12}, {9, -15, 7, -10},
                {-14, -13, 7, -11}};
        spreadY = new byte[][]{{-12, -8, -10, -1}, {-12, -8, -15, -11}, {-6, -6, -6, -6}, {-12, -5, -19, 0},
                {-18, 3, 0, -4}};
        int[] baseStatsLast = new int[5];
        baseStatsLast[1] = 4;
        baseStats = new int[][]{new int[5], {2, 0, 0, 3, 0}, new int[5], new int[5], baseStatsLast};
        int[] growthStatsLast = new int[5];
        growthStatsLast[0] = 1;
        growthStats = new int[][]{new int[5], new int[5], new int[5], new int[5], growthStatsLast};
        attackMods = new int[][]{{0, -25, 0, 25, 15}, {10, 0, -15, 10, -10}, {5, 0, 0, -35, -5},
                {-20, 5, 35, 0, -10}, {80, -5, 5, 30, 0}};
        defenseMods = new int[][]{{0, -5, -15, 20, 0}, {-90, 0, -15, 40, -35}, {0, 0, 0, -5, -15},
                {-20, 10, 5, 0, -10}, {-25, 0, 0, 20, 0}};
        // Seven entries matching the seven bubble slots scanned by loadBubbles.
        equipIds = new byte[]{19, 20, 22, 23, 24, 25, 27};
    }

    /**
     * Clears every quest field so tryConsumeA and tryConsumeB see no active quest; questKind
     * becomes -1, not the initial 3.
     */
    public void resetQuest() {
        questState = 0;
        questNpcId = -1;
        questMapId = -1;
        questAccepted = false;
        questDone = false;
        questTitles = null;
        questTexts = null;
        questKind = -1;
        questProgress = null;
        questTypes = null;
        questFlags = null;
    }

    /**
     * True when the item total exceeds 42 per bag page: with 2 pages the limit is 84, so 85 items
     * returns true.
     */
    public boolean f_overWeight() {
        return throughTheNumberOfItems() > 42 * Game.scene.player.bagPages;
    }

    /**
     * Sums the inventory list, stored items, the count of positive itemCounts slots and the extra
     * items.
     */
    public int throughTheNumberOfItems() {
        return inventoryItems.size() + GameData.storedItems.size() + checkCeil() + GameData.extraItems.size();
    }

    /**
     * classFlags has 5 entries, so classId must be in 0..4.
     */
    public byte f_getCT() {
        return classFlags[classId];
    }

    /**
     * Remaining bonus time as "hours : minutes": with expMinutes 90 and 30 minutes elapsed,
     * remaining is 3,600,000 ms, giving "1 : 0". Empty once expired or with under one minute left.
     */
    public String atTime() {
        String value = "";
        long remaining = expMinutes * 60000 - (System.currentTimeMillis() - expStartTime);
        if (remaining > 0L) {
            long hours = remaining / 3600000L;
            long minutes = remaining % 3600000L / 1000L / 60L;
            value = new StringBuffer(String.valueOf(hours)).append(" : ").append(minutes).toString();
            if (hours == 0L && minutes == 0L) {
                value = "";
            }
        }
        return value;
    }

    /**
     * Counts bag items of type 8..11, 157 or 158.
     */
    public int Handheld_items() {
        int count = 0;
        for (int i = 0; i < GameData.bagItems.size(); i++) {
            BagItem item = (BagItem) GameData.bagItems.elementAt(i);
            if (item.type > 7 && item.type < 12 || item.type == 158 || item.type == 157) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts bag items whose type is below 5.
     */
    public int Specifications_general() {
        int count = 0;
        for (int i = 0; i < GameData.bagItems.size(); i++) {
            if (((BagItem) GameData.bagItems.elementAt(i)).type < 5) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checks stored items, not the bag, for type 8..11, 66, 157, 158 or 245; stops at the first
     * match.
     */
    public boolean f_specialItem() {
        for (int i = 0; i < GameData.storedItems.size(); i++) {
            ItemStat item = (ItemStat) GameData.storedItems.elementAt(i);
            if (item.type > 7 && item.type < 12 || item.type == 66 || item.type == 245 || item.type == 158
                    || item.type == 157) {
                return true;
            }
        }
        return false;
    }

    /**
     * True at the first bag item of type 8..66 (both ranges overlap at 66), 157, 158 or 245.
     */
    public boolean checkRare() {
        for (int i = 0; i < GameData.bagItems.size(); i++) {
            BagItem item = (BagItem) GameData.bagItems.elementAt(i);
            if (item.type > 7 && item.type < 12 || item.type == 158 || item.type == 66 || item.type == 245
                    || item.type == 157) {
                return true;
            }
            if (item.type >= 12 && item.type <= 66) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only searches: returns the index of the first ItemSlot in items with the same id, or -1;
     * non-ItemSlot elements are skipped.
     */
    public int addElementAtItemBag(Vector items, ItemSlot slot) {
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof ItemSlot && ((ItemSlot) items.elementAt(i)).id == slot.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the sprite into status 3, the state paint draws as a dead body.
     */
    public void f_removeTransform() {
        status = 3;
    }

    /**
     * lastInfoRequest is set to now so the first info request in update waits 10 s; facing starts
     * as a random direction 0..3.
     */
    public Sprite() {
        lastInfoRequest = 0L;
        controlMode = 0;
        baseSpeed = (short) defaultSpeed;
        speedBonus = 0;
        moveSpeed = 12;
        jumpHeight = 12;
        shadowWidth = 32;
        shadowHeight = 40;
        hp = 1;
        maxHp = 1;
        direction = (short) Actor.random.nextInt(4);
        lastInfoRequest = System.currentTimeMillis();
        synced = false;
    }

    /**
     * Never returns null, so name text can be concatenated or measured without a check.
     */
    public String a_nameText() {
        return nameText == null ? "" : nameText;
    }

    /**
     * A ready aura portrait replaces the parts. Otherwise the origin is shifted so parts drawn at
     * this.x/this.y land at (x+2, y-10), layer 2 is lowered 5 pixels when layer 3 is present, and
     * the second translate undoes the first exactly.
     */
    public void drawName(Graphics g, int x, int y) {
        if (auraPrimaryId > 0 && SpriteCache.drawPortrait(g, auraPrimaryId, auraPrimaryFlag, x + 2, y - 10, 24)) {
            return;
        }
        g.translate(-this.x + x + 2, -this.y + y - 10);
        if (layer2Id != -1) {
            Assets.getPart(2, layer2Id).draw(g, this.x, (short) (this.y + (layer3Id != -1 ? 5 : 0)), direction, frame);
        }
        if (layer3Id != -1) {
            Assets.getPart(3, layer3Id).draw(g, this.x, this.y, direction, frame);
        }
        g.translate(this.x - x - 2, this.y - y + 10);
    }

    /**
     * Does nothing while canMove() is false. A goal equal to the position idles the sprite
     * (keeping status 2 or 3); any other goal starts walking in status 1, which update drives.
     */
    public void setGoal(short targetX, short targetY) {
        if (!canMove()) {
            return;
        }
        this.targetX = targetX;
        this.targetY = targetY;
        if (x == targetX && y == targetY) {
            lastIdleTime = System.currentTimeMillis();
            if (status != 2 && status != 3) {
                status = 0;
                return;
            }
            return;
        }
        status = 1;
    }

    /**
     * Steps each particle; a finished one is removed and the bubble slot with the same index is
     * cleared. Live particles follow the sprite, raised ones 12 pixels higher.
     */
    public void onEnter() {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.elementAt(i);
            particle.update();
            if (particle.finished) {
                bubbleSlots[i] = -1;
                bubbleFlags[i] = -1;
                particles.removeElementAt(i);
            } else {
                particle.setPosition(x, particle.isRaised() ? y - 12 : (int) y);
            }
        }
    }

    /**
     * Removes only the first particle of that type.
     */
    public void removeBubble(int type) {
        for (int i = 0; i < particles.size(); i++) {
            if (((Particle) particles.elementAt(i)).type == type) {
                particles.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Updates only the first particle of that type.
     */
    public void setBubbleValue(int type, int value) {
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.elementAt(i);
            if (particle.type == type) {
                particle.setValue(value);
                return;
            }
        }
    }

    public boolean hasBubble(int type) {
        for (int i = 0; i < particles.size(); i++) {
            if (((Particle) particles.elementAt(i)).type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {timerMinutes, seconds}; seconds counts down 59..0 within each minute: 75 s elapsed
     * gives 75 % 60 = 15, so 44.
     */
    public int[] getTimeLeft() {
        long elapsed = System.currentTimeMillis() - timerStart;
        return new int[]{timerMinutes, 59 - (int) elapsed / 1000 % 60};
    }

    /**
     * Puts the sprite into status 3 with hp 0, resets decay to its idle values (36 left, no
     * interval) and drops all status and effect entries.
     */
    public void resetTimers() {
        hp = 0;
        lastDecayTime = 0L;
        decayInterval = 0;
        decayLeft = 36;
        status = 3;
        decayAmount = 0;
        statusList.removeAllElements();
        effectList.removeAllElements();
    }

    /**
     * Every decayInterval seconds hp loses decayAmount and decayLeft drops by the interval; with
     * interval 4 it stops after nine steps when decayLeft reaches exactly 0. The loss can't take a
     * living sprite below 1 hp; reaching 0 resets decay instead.
     */
    public void tickDecay() {
        if (System.currentTimeMillis() - lastDecayTime >= decayInterval * 1000 && decayInterval > 0) {
            hp -= decayAmount;
            decayLeft -= decayInterval;
            lastDecayTime = System.currentTimeMillis();
            if (decayLeft == 0) {
                decayInterval = 0;
                decayLeft = 36;
            }
            if (hp <= 0 && status != 3) {
                hp = 1;
                decayAmount = 0;
                decayInterval = 0;
                decayLeft = 36;
            }
        }
    }

    /**
     * The result is used as the mount row index into the mount tables, so -1 (also returned under
     * HudSettings.minimal) means draw unmounted.
     */
    public byte getLevel() {
        if (HudSettings.minimal) {
            return -1;
        }
        return mountType;
    }

    // Cached sprite sets keyed by id; refreshDebugData drops entries unused for 200 s.
    public static SpriteSet findCharacter(short spriteId) {
        // Ids -1, badge ids and ids InventoryCache holds return null without touching the cache;
        // any other id is created on first use and has lastUsed refreshed on each lookup.
        if (spriteId != -1 && !BadgeEffects.isBadge(spriteId) && !InventoryCache.contains((int) spriteId)) {
            SpriteSet set = (SpriteSet) spriteCharacters.get(new StringBuffer(String.valueOf(spriteId)).toString());
            if (set == null) {
                set = new SpriteSet(spriteId);
                spriteCharacters.put(new StringBuffer(String.valueOf(spriteId)).toString(), set);
                set.lastUsed = System.currentTimeMillis();
            } else {
                set.lastUsed = System.currentTimeMillis();
            }
            return set;
        }
        return null;
    }

    /**
     * Age is measured in whole seconds and must exceed 200, so an entry unused for 200.9 s
     * survives and one at 201 s is removed.
     */
    public static void refreshDebugData() {
        Enumeration keys = spriteCharacters.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            SpriteSet set = (SpriteSet) spriteCharacters.get(key);
            if ((System.currentTimeMillis() - set.lastUsed) / 1000L > 200L) {
                spriteCharacters.remove(key);
            }
        }
    }

    /**
     * Every fifth tick, while riding a mountId, animFrame advances over frame groups of 21 (7
     * frames for each of 3 direction groups, as getPoseOffset reads). For example, 63 frames give
     * 3 groups; fewer than 21 still count as one.
     */
    public void advanceAnim() {
        SpriteSet set;
        if (Game.tick % 5 == 0 && mountId != -1 && (set = findCharacter(mountId)) != null) {
            int count = set.frames.size() / 21;
            if (count == 0) {
                count = 1;
            }
            animFrame = (byte) ((animFrame + 1) % count);
        }
    }

    public void update() {
        // The aura timer runs down even for the actor stopped by the check below.
        if (auraPrimaryTimer > 0) {
            auraPrimaryTimer--;
        }
        // charId 32001 stops here, skipping effects, info requests, movement, super.update and
        // animation.
        if (charId == 32001) {
            return;
        }
        if (hp > 0) {}
        // Steps overlay animations before effects, so paint sees this tick's bubbleFrame.
        advanceOverlays();
        // Finished effects are removed with i-- so the next one is not skipped; each shows
        // "-value" as floating text unless its value is 2,000,000,000 or more.
        if (frontEffects != null) {
            for (int i = 0; i < frontEffects.size(); i++) {
                Effect3 effect = (Effect3) frontEffects.elementAt(i);
                effect.update();
                if (effect.isDone()) {
                    frontEffects.removeElementAt(i--);
                    if (effect.value < 2000000000) {
                        Game.scene.showFloatingText(new StringBuffer("-").append(effect.value).toString(), 0, x + 0,
                                y + yOffset - 15, 1, -2);
                    }
                }
            }
        }
        if (backEffects != null) {
            for (int i = 0; i < backEffects.size(); i++) {
                Effect3 effect = (Effect3) backEffects.elementAt(i);
                effect.update();
                if (effect.isDone()) {
                    backEffects.removeElementAt(i--);
                    if (effect.value < 2000000000) {
                        Game.scene.showFloatingText(new StringBuffer("-").append(effect.value).toString(), 0, x + 0,
                                y + yOffset - 15, 1, -2);
                    }
                }
            }
        }
        // Hidden sprites skip effects, info requests, decay, timers, pauses and auto-return, but
        // still run super.update and the status switch below.
        if (!hidden) {
            if (shopEffect != null) {
                shopEffect.update();
            }
            if (moveEffect != null) {
                moveEffect.update();
            }
            if (boosted && System.currentTimeMillis() > boostEndTime) {
                boosted = false;
            }
            int mountKind;
            // At most every 10 s, unless getMountKind() is 1: other characters ask the server for
            // their info only when infoMode is 1; the player always refreshes its own.
            if (System.currentTimeMillis() - lastInfoRequest > 10000L && (mountKind = getMountKind()) != 1) {
                if (charId != Game.scene.player.charId) {
                    if (GameWorld.infoMode == 1) {
                        GameClient.getInstance().requestCharInfo(charId);
                        Log.print(new StringBuffer(String.valueOf(mountKind)).append(" GUI THONG TIN REQUEST CHAR ")
                                .append(a_nameText()).append(" >> ").append(charId).toString());
                    }
                } else {
                    GameClient.getInstance().requestSelfInfo();
                }
                lastInfoRequest = System.currentTimeMillis();
            }
            tickDecay();
            // timerMinutes counts whole minutes since timerStart away from timerTotal; -1 disables
            // it.
            if (timerMinutes >= 0) {
                int elapsedMinutes = (int) (System.currentTimeMillis() - timerStart) / 60000;
                timerMinutes = timerTotal - elapsedMinutes;
            }
            if (pauseTicks > 0) {
                pauseTicks--;
                return;
            }
            boolean returnHome = false;
            if (charId == Game.scene.player.charId) {
                // Fires while bonusTime is still in the future, then pushes it 30 s ahead of now;
                // the teleport also needs no follow target, blockTicks at 0 or below, and a
                // distance over 120 pixels from home on either axis.
                if (GameWorld.autoReturn && GameWorld.autoMode == 1 && System.currentTimeMillis() - bonusTime < 0L) {
                    bonusTime = System.currentTimeMillis() + 30000L;
                    returnHome = true;
                }
                if (returnHome && Game.scene.player.followTarget == null && GameWorld.blockTicks <= 0
                        && (Math.abs(x - homeX) > 120 || Math.abs(y - homeY) > 120)) {
                    Game.scene.teleportTo(homeX, homeY);
                }
            }
        }
        super.update();
        // When the revive countdown ends, hp refills to maxHp, which is clamped to 0 first.
        if (reviveTicks > 0) {
            reviveTicks--;
            if (reviveTicks == 0) {
                if (maxHp < 0) {
                    maxHp = 0;
                }
                hp = maxHp;
            }
        }
        // A living sprite whose maxHp reaches 0 (with a non-zero baseHp) dies once: the status
        // check keeps the death effect from repeating.
        if (status != 3 && maxHp <= 0 && baseHp != 0) {
            status = 3;
            stepCountY = 0;
            stepCountX = 0;
            stepCount = 0;
            Game.scene.showDeathAt(x, y);
        }
        // While a skill is active, the idle effect lasts until idleEffectEnd (in seconds), and
        // activeSkill follows the sprite's facing and status.
        if (usingSkill) {
            if (idleEffect != null) {
                idleEffect.update();
            }
            if (System.currentTimeMillis() / 1000L - idleEffectEnd > 0L) {
                idleEffect = null;
            }
            if (activeSkill != null) {
                activeSkill.update();
                activeSkill.direction = direction;
                activeSkill.state = status;
            }
        }
        switch (status) {
            case 0:
                // Other characters under normal control that have been idle for 300 s are marked
                // expired; the player is never expired here.
                if (controlMode == 0 && System.currentTimeMillis() - lastIdleTime > 300000L
                        && Game.scene.player != null && charId != Game.scene.player.charId) {
                    expired = true;
                }
                if (charId == Game.scene.player.charId && GameWorld.autoReturnDefault) {
                    GameWorld.autoReturn = GameWorld.autoReturnDefault;
                }
                // Mounted with a nonzero pose, the walk table is picked by the sign of f_getHp()
                // and mountFrame advances every third step; otherwise the idle table sets frame
                // and weaponFrame and mountFrame returns to 0.
                stepCount++;
                if (getLevel() != -1 && mountPose != 0) {
                    if (stepCount >= (f_getHp() > -1 ? walkFrames.length : walkFramesAlt.length)) {
                        stepCount = 0;
                    }
                    if (getLevel() != -1 && ItemPainter.mountImages != null) {
                        if (stepCount % 3 == 0) {
                            mountFrame = (mountFrame + 1) % (mountPose == 1 ? 4 : 3);
                        }
                    } else {
                        frame = (f_getHp() > -1 ? walkFrames : walkFramesAlt)[stepCount];
                    }
                } else {
                    if (stepCount >= idleFrames.length) {
                        stepCount = 0;
                    }
                    frame = idleFrames[stepCount];
                    weaponFrame = (short) frame;
                    mountFrame = 0;
                }
                // Only frames 0..3 exist for the body parts, so anything above 3 falls back to 0.
                if (frame > 3) {
                    frame = 0;
                }
                animBase = frame;
                break;
            case 1:
                {
                    // Walking: step the animation, then move toward the target with a speed that
                    // grows with distance.
                    int slowBonus = 0;
                    if (GameWorld.slowWalk) {
                        slowBonus = 0;
                    }
                    stepCount++;
                    // Same cadence as idle mounting: mountFrame advances every third step when
                    // mounted with mount images, otherwise the walk table gives the frame.
                    if (stepCount >= (getLevel() > -1 ? walkFrames.length : walkFramesAlt.length)) {
                        stepCount = 0;
                    }
                    if (getLevel() != -1 && ItemPainter.mountImages != null) {
                        if (stepCount % 3 == 0) {
                            mountFrame = (mountFrame + 1) % (mountPose == 1 ? 4 : 3);
                        }
                    } else {
                        frame = (getLevel() > -1 ? walkFrames : walkFramesAlt)[stepCount];
                    }
                    boolean xDone = false;
                    boolean yDone = false;
                    int distX = Game.abs(x - targetX);
                    int distY = Game.abs(y - targetY);
                    int speed = baseSpeed + speedBonus + slowBonus;
                    // Far from the target the step grows, up to four extra pixels.
                    if (!isFixedSpeed()) {
                        // Distances are per axis and the larger one decides: distX 60, distY 20 is
                        // beyond 50 but within 70, so the bonus is 2 and speed 3 + 0 + 2 = 5.
                        if (distX <= 100 && distY <= 100) {
                            if (distX <= 70 && distY <= 70) {
                                if (distX <= 50 && distY <= 50) {
                                    if (distX > 30 || distY > 30) {
                                        speed = baseSpeed + speedBonus + 1 + slowBonus;
                                    }
                                } else {
                                    speed = baseSpeed + speedBonus + 2 + slowBonus;
                                }
                            } else {
                                speed = baseSpeed + speedBonus + 3 + slowBonus;
                            }
                        } else {
                            speed = baseSpeed + speedBonus + 4 + slowBonus;
                        }
                    }
                    // A zero or negative sum still moves one pixel per tick.
                    if (speed < 1) {
                        speed = 1;
                    }
                    // When both axes are closer than one step, the sprite snaps onto the target,
                    // goes idle and sets arrived.
                    if (distX < speed && distY < speed) {
                        x = targetX;
                        xDone = true;
                        y = targetY;
                        yDone = true;
                    }
                    if (xDone && yDone) {
                        stepCountY = 0;
                        stepCountX = 0;
                        stepCount = 0;
                        status = 0;
                        arrived = true;
                        lastIdleTime = System.currentTimeMillis();
                        break;
                    }
                    int stepX;
                    int stepY;
                    // The dominant axis moves min(speed, distance) and the other is scaled in
                    // integer maths: distX 40, distY 10, speed 5 gives stepX 5 and stepY 10 * 5 /
                    // 40 = 1. The divisor can't be 0 here, since equal zero distances were caught
                    // by the snap.
                    if (distX >= distY) {
                        stepX = speed < distX ? speed : distX;
                        stepY = distY * stepX / distX;
                    } else {
                        stepY = speed < distY ? speed : distY;
                        stepX = distX * stepY / distY;
                    }
                    // Horizontal facing when distX is at least 1.25 times distY, vertical when
                    // distY is at least 1.25 times distX; in between the current facing axis is
                    // kept, so distX 50, distY 45 leaves the facing as it was.
                    boolean horizontal = distX * 4 >= distY * 5;
                    if (!horizontal && !(distY * 4 >= distX * 5)) {
                        horizontal = direction == 2 || direction == 3;
                    }
                    if (x < targetX) {
                        x += stepX;
                        if (horizontal) {
                            direction = 3;
                        }
                    } else if (x > targetX) {
                        x -= stepX;
                        if (horizontal) {
                            direction = 2;
                        }
                    }
                    if (y > targetY) {
                        y -= stepY;
                        if (!horizontal) {
                            direction = 1;
                        }
                    } else if (y < targetY) {
                        y += stepY;
                        if (!horizontal) {
                            direction = 0;
                        }
                    }
                    if (frame > 3) {
                        frame = 0;
                    }
                    weaponFrame = (short) frame;
                    // Walking the player by hand turns auto-return off; it is restored from the
                    // default when idle.
                    if (charId == Game.scene.player.charId) {
                        GameWorld.autoReturn = false;
                    }
                    // Riding a mountId, bodyFrame walks through trailFrames and sets animBase for
                    // getPoseOffset.
                    if (mountId != -1) {
                        bodyFrame++;
                        if (bodyFrame > trailFrames.length - 1) {
                            bodyFrame = 0;
                        }
                        animBase = trailFrames[bodyFrame];
                    }
                    break;
                }
            case 2:
                // Attack state: the skill action drives the attack animation on every tick.
                if (hitAnimator != null) {
                    hitAnimator.onAttach(this);
                }
                break;
            case 3:
                // A dead sprite returns to idle as soon as hp and maxHp are both positive again.
                if (hp > 0 && maxHp > 0) {
                    status = 0;
                }
                stepCount++;
                // Forty ticks after dying, the player's death panel is closed and its timer and
                // shop effect cleared; stepCount passes 40 only once.
                if (stepCount == 40 && charId == Game.scene.player.charId) {
                    Game.deathPanel.active = false;
                    timerMinutes = -1;
                    shopEffect = null;
                }
                usingSkill = false;
                activeSkill = null;
                break;
            case 4:
                // Cast bar: 10 s after castStartTime the bubbles are cleared and the cast reported
                // done. The fill is seconds * 32 / 10 capped at 32: 5 s gives 16 pixels.
                if (f_buffCancel) {
                    long elapsed = System.currentTimeMillis() - castStartTime;
                    if (elapsed > 10000L) {
                        f_clearListitem();
                        GameClient.getInstance().sendCastDone();
                        f_buffCancel = false;
                    }
                    castProgress = (int) (elapsed / 1000L);
                    castProgress = castProgress * 32 / 10;
                    if (castProgress > 32) {
                        castProgress = 32;
                    }
                }
                break;
            default:
                break;
        }
        advanceAnim();
        onEnter();
    }

    /**
     * True only when the active skill's type has a loaded SkillEffect, in which case paint shows
     * the skill instead of the equipment layers.
     */
    public boolean f_toggleSkill() {
        if (activeSkill != null && SkillEffect.loaded[activeSkill.typeId] != null) {
            return true;
        }
        return false;
    }

    /**
     * Clears every particle and all seven bubble slots.
     */
    public void f_clearListitem() {
        particles.removeAllElements();
        for (int i = 0; i < bubbleSlots.length; i++) {
            bubbleSlots[i] = -1;
            bubbleFlags[i] = 0;
            bubbleValues[i] = 0;
        }
    }

    /**
     * Paints the particles in list order, on top of whatever was drawn before.
     */
    public void paintBubbles(Graphics g) {
        for (int i = 0; i < particles.size(); i++) {
            ((Particle) particles.elementAt(i)).paint(g);
        }
    }

    /**
     * 0 unless layers 0 and 1 are both set; then 2 without layer 2 and 1 with it. update skips
     * info requests when the result is 1.
     */
    public int getMountKind() {
        if (layer0Id != -1 && layer1Id != -1) {
            if (layer2Id == -1) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Uses the camera rectangle with 30 extra pixels below the screen bottom.
     */
    public boolean isInView() {
        if (x >= GameWorld.cameraX && x <= GameWorld.cameraX + Game.screenWidth && y >= GameWorld.cameraY
                && y <= GameWorld.cameraY + Game.screenHeight + 30) {
            return true;
        }
        return false;
    }

    /**
     * Front group (row 0) for directions other than 1 while frame is below 4; everything else uses
     * row 1.
     */
    public byte[] getDirectionFrames(int dir, int pose) {
        int front = dir != 1 && frame < 4 ? 1 : 0;
        return frameOrders[front != 0 ? 0 : 1][dir];
    }

    /**
     * Returns -1 while a skill form is shown. Layer 1 uses override 2, layer 0 override 3 and only
     * when not mounted, layer 2 override 0, layer 3 override 1, layer 4 no override. Asking for
     * layer 3 also copies override 1 into layer3Id, so that change persists.
     */
    public int getEquipId(int layer) {
        short id = -1;
        if (!f_toggleSkill()) {
            if (layer == 1) {
                if (layer1Id != -1) {
                    id = layer1Id;
                    if (equipOverride[2] != -1) {
                        id = equipOverride[2];
                    }
                }
            } else if (layer == 0) {
                byte mount = getLevel();
                if (layer0Id != -1 && mount == -1) {
                    id = layer0Id;
                    if (equipOverride[3] != -1) {
                        id = equipOverride[3];
                    }
                }
            } else if (layer == 2) {
                if (layer2Id != -1) {
                    id = layer2Id;
                    if (equipOverride[0] != -1) {
                        id = equipOverride[0];
                    }
                }
            } else if (layer == 3) {
                if (equipOverride[1] != -1) {
                    layer3Id = equipOverride[1];
                }
                if (layer3Id != -1) {
                    id = layer3Id;
                    if (equipOverride[1] != -1) {
                        id = equipOverride[1];
                    }
                }
            } else if (layer == 4 && layer4Id > -1) {
                id = layer4Id;
            }
        }
        return id;
    }

    /**
     * Riding a mountId uses the mount height; a mount row lifts by extraHeight plus the direction
     * 0 head offset; unmounted is 0. paintOverlays uses this value.
     */
    public int getSlotOffsetY(int layer, int dir, int pose) {
        int offset = 0;
        if (mountId != -1) {
            return getMountHeight();
        }
        byte mount = getLevel();
        if (mount != -1) {
            offset = extraHeight + headOffsets[mount][0];
        }
        return offset;
    }

    /**
     * Despite the X, this is the vertical offset added to y when drawing a layer. Example layer 1,
     * mount row 4, direction 1, nonzero pose, mountFrame 2: -7 - 5 + 0 gives extraHeight - 12 +
     * yOffset.
     */
    public int getSlotOffsetX(int layer, int dir, int pose) {
        int offset = 0;
        if (mountId != -1) {
            return getMountHeight();
        }
        byte mount = getLevel();
        switch (layer) {
            case 0:
                offset = extraHeight + yOffset;
                break;
            case 1:
                if (mount > -1) {
                    if (pose != 0 && dir < 2) {
                        offset = extraHeight + (headOffsets[mount][dir] - (dir == 1 ? 5 : 0))
                                + legOffsets[mount][dir][mountFrame] + yOffset;
                        break;
                    }
                    offset = extraHeight + headOffsets[mount][dir] + legOffsets[mount][dir][mountFrame] + yOffset;
                    break;
                }
                offset = extraHeight + yOffset;
                break;
            case 2:
                offset = extraHeight + (mount != -1 ? headOffsets[mount][dir] - (dir == 1 && mountPose == 1 ? 5 : 0)
                        + legOffsets[mount][dir][mountFrame] : 0) + yOffset;
                break;
            case 3:
                offset = extraHeight + (mount != -1 ? headOffsets[mount][dir] + legOffsets[mount][dir][mountFrame] : 0)
                        - (dir == 1 && mountPose == 1 ? 5 : 0) + yOffset;
                break;
            case 4:
                offset = extraHeight + (mount != -1 ? headOffsets[mount][dir] + legOffsets[mount][dir][mountFrame] : 0)
                        + yOffset;
                break;
            default:
                break;
        }
        return offset;
    }

    /**
     * Horizontal shift for the current facing from the mount offset row, 0 without one.
     */
    public int getMountOffset() {
        if (mountOffsetIndex != -1) {
            return mountOffsets[mountOffsetIndex][direction];
        }
        return 0;
    }

    /**
     * Horizontal bob for a layer: a mountId uses getMountOffset; a mount row reads poseOffsets,
     * for layer 1 only when facing sideways. Mount row 5, direction 2, mountFrame 2 gives -2.
     */
    public int getSlotDelta(int layer, int dir, int pose) {
        byte delta = 0;
        if (mountId != -1) {
            return getMountOffset();
        }
        byte mount = getLevel();
        switch (layer) {
            case 1:
                if (mount > -1 && dir > 1) {
                    delta = poseOffsets[mount][dir][mountFrame];
                }
                break;
            case 2:
                delta = mount != -1 ? poseOffsets[mount][dir][mountFrame] : (byte) 0;
                break;
            case 3:
                delta = mount != -1 ? poseOffsets[mount][dir][mountFrame] : (byte) 0;
                break;
            case 4:
                delta = mount != -1 ? poseOffsets[mount][dir][mountFrame] : (byte) 0;
                break;
            default:
                break;
        }
        return delta;
    }

    /**
     * Frame in the mount sprite set: direction 0 starts at 0, direction 1 at 7, directions 2 and 3
     * share 14, plus 21 per animFrame. Direction 3, animBase 3, animFrame 1 gives 38; paintMount
     * mirrors it for direction 3.
     */
    public int getPoseOffset() {
        if (direction == 0) {
            return animBase + animFrame * 21;
        }
        if (direction == 1) {
            return animBase + 7 + animFrame * 21;
        }
        return animBase + 14 + animFrame * 21;
    }

    public void paint(Graphics g) {
        // partIds[2] is refreshed even when the sprite is off screen.
        partIds[2] = layer2Id;
        if (!isInView()) {
            return;
        }
        boolean mounted = false;
        if (mountId > -1 || mountType != -1) {
            mounted = true;
        }
        try {
            // A drawn aura form replaces the whole layer pass; paintAura also draws its own
            // bubbles and cast bar.
            if (!hidden && !paintAura(g)) {
                byte mount = getLevel();
                // Without mount images every mount table lookup is skipped.
                if (ItemPainter.mountImages == null) {
                    mount = -1;
                }
                if (moveEffect != null) {
                    moveEffect.x = x;
                    moveEffect.y = y;
                    if (!f_toggleSkill() && mount != -1) {
                        moveEffect.x += bodyBobs[mount][direction];
                        moveEffect.y -= mountPose == 0 ? 3 : -6;
                    }
                    moveEffect.paint(g);
                }
                // Dead sprites show only the body; the mark above it is skipped on ticks 13 and 17
                // of every 20, making it blink.
                if (status == 3) {
                    g.drawImage(Assets.deadBody, x - 10, y - 27 + yOffset, 0);
                    if (Game.tick % 20 == 17 || Game.tick % 20 == 13) {
                        return;
                    }
                    g.drawImage(Assets.deadMark, x - 4, y - 19 + yOffset, 0);
                    return;
                }
                paintUnderlay(g, x, y - (mountPose == 0 ? 0 : 6) + getMountHeight(), mounted);
                paintOverlays(g, 0);
                int facingFront = direction != 0 && direction != 2 && direction != 3 || frame >= 4 ? 0 : 1;
                byte riderOffset = 0;
                byte effectOffset = 0;
                // Mounted rides reset extraHeight; the moving pose adds per-frame bobs to the
                // rider and to the effects.
                if (!f_toggleSkill() && mount != -1) {
                    extraHeight = 0;
                    if (mountPose == 1) {
                        riderOffset = (new byte[]{-1, -1, -5, -1})[mountFrame];
                        effectOffset = (new byte[]{-1, -2, -3, -2})[mountFrame];
                    }
                }
                byte[] order = getDirectionFrames(direction, mountPose);
                if (!f_toggleSkill() && isLanding()) {
                    for (int i = 0; i < order.length; i++) {
                        // A slot is drawn when it resolves to an equipment id, is the mount slot
                        // 6, is slot 4 with an effect, is slot 5 with a weapon sprite, or whenever
                        // weaponEffectId is set, which lets every slot through.
                        if (getEquipId(order[i]) > -1 || order[i] == 6 || order[i] == 4 && layer4EffectId != -1
                                || order[i] == 5 && partIds[order[i]] > -1 || weaponEffectId != -1) {
                            if (order[i] == 5) {
                                paintWeapon(g, effectOffset);
                            } else {
                                // Back effects are painted just before layer 0 so they sit behind
                                // the body.
                                if (order[i] == 0 && backEffects != null) {
                                    for (int n = 0; n < backEffects.size(); n++) {
                                        ((Effect3) backEffects.elementAt(n)).paint(g, x, y);
                                    }
                                }
                                // Riding a mountId hides layer 0 entirely.
                                if (order[i] != 0 || mountId == -1) {
                                    if (order[i] == 6 && mountId != -1) {
                                        paintMount(g, riderOffset);
                                        if (mount > -1) {
                                            g.drawImage(Assets.shadow, x + bodyBobs[mount][direction],
                                                    y - (mountPose == 0 ? 3 : -6), 3);
                                        }
                                    } else if (order[i] == 2 && layer2EffectId != -1) {
                                        paintTalk(g, riderOffset);
                                    } else if (order[i] == 0 && layer0EffectId != -1 && mount < 0) {
                                        paintBodyItem(g, effectOffset);
                                    } else if (order[i] == 4 && layer4EffectId != -1) {
                                        paintFace(g, effectOffset);
                                    } else if (order[i] == 1) {
                                        // Layer 1 is drawn here only when a mount set exists for
                                        // mountId.
                                        if (findCharacter(mountId) != null) {
                                            if (layer1EffectId == -1) {
                                                Assets.getPart(order[i], getEquipId(order[i])).draw(g,
                                                        x + getSlotDelta(order[i], direction, mountPose),
                                                        riderOffset + y + getSlotOffsetX(order[i], direction,
                                                                mountPose), direction, frame);
                                            } else {
                                                paintHat(g, effectOffset);
                                            }
                                        }
                                        // With a mount row, layer 1 is drawn before the mount
                                        // image when facing 0 or 1 in pose 0, and after it for
                                        // side facings or pose 1, so the rider sits behind or in
                                        // front of the mount.
                                        if (mount > -1) {
                                            if (direction < 2 && mountPose == 0) {
                                                if (layer1EffectId == -1) {
                                                    Assets.getPart(order[i], getEquipId(order[i])).draw(g,
                                                            x + getSlotDelta(order[i], direction, mountPose),
                                                            riderOffset + y + getSlotOffsetX(order[i], direction,
                                                                    mountPose), direction, frame);
                                                } else {
                                                    paintHat(g, effectOffset);
                                                }
                                            }
                                            if (backEffects != null) {
                                                for (int n = 0; n < backEffects.size(); n++) {
                                                    ((Effect3) backEffects.elementAt(n)).paint(g, x, y);
                                                }
                                            }
                                            if (ItemPainter.mountImages.size() > 0) {
                                                // Draws the mount frame region anchored at its
                                                // bottom centre (anchor 33) at the shifted position.
                                                g.drawRegion((Image) ItemPainter.mountImages.elementAt(mountImageIndex),
                                                        spriteOffsets[mount][direction][mountFrame], 0,
                                                        frameWidths[mount][direction][mountFrame], frameHeights[mount],
                                                        0, x + bodyOffsets[mount][direction],
                                                        y + handOffsets[mount][direction] + yOffset, 33);
                                            }
                                            // Side facings in pose 0 add a separate front piece
                                            // for the mount.
                                            if (direction > 1 && mountPose == 0) {
                                                g.drawImage(Assets.mountFronts[direction - 2],
                                                        x - (direction == 2 ? -2 : 1)
                                                                + poseOffsets[mount][direction][mountFrame],
                                                        y - 10 + legOffsets[mount][direction][mountFrame] + yOffset, 3);
                                            }
                                            if (direction > 1 && mountPose == 0 || mountPose == 1) {
                                                if (layer1EffectId == -1) {
                                                    Assets.getPart(order[i], getEquipId(order[i])).draw(g,
                                                            x + getSlotDelta(order[i], direction, mountPose),
                                                            riderOffset + y + getSlotOffsetX(order[i], direction,
                                                                    mountPose), direction, frame);
                                                } else {
                                                    paintHat(g, effectOffset);
                                                }
                                            }
                                        } else if (mountId == -1) {
                                            if (layer1EffectId == -1) {
                                                Assets.getPart(order[i], getEquipId(order[i])).draw(g,
                                                        x + getSlotDelta(order[i], direction, mountPose),
                                                        riderOffset + y + getSlotOffsetX(order[i], direction,
                                                                mountPose), direction, frame);
                                            } else {
                                                paintHat(g, effectOffset);
                                            }
                                        }
                                    } else {
                                        boolean visible = true;
                                        // Layer 3 can be hidden through showBody.
                                        if (order[i] == 3) {
                                            visible = showBody;
                                        }
                                        if (visible) {
                                            Assets.getPart(order[i], getEquipId(order[i])).draw(g,
                                                    x + getSlotDelta(order[i], direction, mountPose),
                                                    riderOffset + y + getSlotOffsetX(order[i], direction, mountPose),
                                                    direction, frame);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A loaded skill form is drawn on top with its own shadow.
                if (f_toggleSkill() && activeSkill != null) {
                    activeSkill.paint(g, x, y + extraHeight + yOffset);
                    g.drawImage(Assets.shadow, x, y - 2, 3);
                }
                if (usingSkill && idleEffect != null) {
                    idleEffect.x = x;
                    idleEffect.y = y;
                    idleEffect.paint(g);
                }
                // Cast bar: a 32x4 black box above the sprite, filled castProgress pixels wide and
                // outlined.
                if (f_buffCancel) {
                    g.setColor(0);
                    g.fillRect(x - 16, y - 46, 32, 4);
                    g.setColor(1165236);
                    g.fillRect(x - 16, y - 46, castProgress, 4);
                    g.setColor(3363085);
                    g.drawRect(x - 16, y - 46, 32, 4);
                }
                paintBubbles(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(new StringBuffer("paint err ").append(e).toString());
        }
        super.paint(g);
        if (shopEffect != null && !hidden) {
            shopEffect.paint(g);
        }
        // The title image sits above the shadow height; the shared empty image means nothing to
        // draw.
        if (hasTitle()) {
            Image image = GameWorld.getTitleImage((int) titleId);
            if (!image.equals(Assets.emptyImage)) {
                g.drawImage(image, x, y - shadowWidth - 5, 33);
            }
        }
        if (frontEffects != null) {
            for (int i = 0; i < frontEffects.size(); i++) {
                ((Effect3) frontEffects.elementAt(i)).paint(g, x, y);
            }
        }
        paintOverlayLayer(g, x, y - (mountPose == 0 ? 0 : 6) + getMountHeight(), mounted);
        paintOverlays(g, 1);
    }

    /**
     * Dead is checked first, then attacking (3 for classes 2 and 4, else 2), then airborne, then
     * walking; anything else is 0.
     */
    public int getActionState() {
        if (status == 3) {
            return 5;
        }
        if (status == 2) {
            return classId != 2 && classId != 4 ? 2 : 3;
        }
        if (isAirborne()) {
            return 4;
        }
        if (status == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Restarts the 38-tick blink; a non-positive primary id keeps the current primary form.
     */
    public void setAura(short auraEffectId, short auraPrimaryId) {
        this.auraEffectId = auraEffectId;
        auraPrimaryTimer = 38;
        if (auraPrimaryId > 0) {
            this.auraPrimaryId = auraPrimaryId;
        }
    }

    /**
     * Returns false when no aura form is ready, so paint falls back to layers.
     */
    public boolean paintAura(Graphics g) {
        if (this.auraPrimaryId > 0 && SpriteCache.isReady(this.auraPrimaryId, auraPrimaryFlag)) {
            short formId = this.auraPrimaryId;
            int alpha = 0;
            if (auraPrimaryTimer > 0) {
                if (auraPrimaryTimer > 5) {
                    // Blink between the flash form and the primary form while the timer runs down.
                    int elapsed = 38 - auraPrimaryTimer;
                    // The blink slows as the timer runs down: at timer 30, elapsed 8 / rate 4 = 2
                    // is even, so the flash form shows; at timer 27, 11 / 3 = 3 is odd, so the
                    // primary does.
                    int blinkRate = 1 + auraPrimaryTimer / 10;
                    if (auraEffectId > 0 && elapsed / blinkRate % 2 == 0) {
                        formId = auraEffectId;
                    }
                    alpha = 100;
                } else {
                    // The last five ticks fade: timer 5 gives alpha 100, timer 1 gives 20.
                    alpha = auraPrimaryTimer * 20;
                }
                // An alternate form that is not loaded falls back to the primary.
                if (!SpriteCache.isReady(formId, auraPrimaryFlag)) {
                    formId = this.auraPrimaryId;
                }
            }
            int action = getActionState();
            int formFrame = getHeightFor(action);
            // The shadow height follows the form: scaled height plus 6, at least 32.
            int height = SpriteCache.getScaledHeight(this.auraPrimaryId, auraPrimaryFlag, 100) + 6;
            this.shadowWidth = (short) (height > 32 ? height : 32);
            if (moveEffect != null) {
                moveEffect.x = x;
                moveEffect.y = y;
                moveEffect.paint(g);
            }
            if (status != 3) {
                paintUnderlay(g, x, y, false);
                paintOverlays(g, 0);
            }
            g.drawImage(Assets.shadow, x, y - 2, 3);
            int drawY = y + extraHeight + yOffset;
            // The secondary form lifts the primary by 55% of its height: height 40 gives 22
            // pixels, also added to shadowWidth.
            if (auraSecondaryId > 0 && status != 3 && SpriteCache.isReady(auraSecondaryId, auraSecondaryFlag)) {
                int moving = status == 1 ? 1 : 0;
                SpriteCache.drawLayer(g, auraSecondaryId, auraSecondaryFlag, x, drawY, direction, moving, formFrame,
                        100);
                int secondHeight = SpriteCache.getScaledHeight(auraSecondaryId, auraSecondaryFlag, 100);
                drawY -= secondHeight * 55 / 100;
                this.shadowWidth += secondHeight * 55 / 100;
            }
            int drawX = x + getFormOffsetX();
            // Gear is drawn only on the live primary form, and only for the player unless
            // PieceRenderer.showAll is on.
            boolean withGear = aura != null && status != 3 && formId == this.auraPrimaryId
                    && (PieceRenderer.showAll || this == Game.scene.player);
            if (withGear) {
                PieceRenderer.drawBack(g, aura, formId, auraPrimaryFlag, drawX, drawY, y, direction, action, formFrame);
            }
            SpriteCache.draw(g, formId, auraPrimaryFlag, drawX, drawY, direction, action, formFrame, 100,
                    alpha == 0 && isFaded() ? 230 : alpha, withGear ? aura.tint : 0);
            if (withGear) {
                PieceRenderer.drawFront(g, aura, formId, auraPrimaryFlag, drawX, drawY, direction, action, formFrame);
            }
            if (f_buffCancel) {
                g.setColor(0);
                g.fillRect(x - 16, y - 46, 32, 4);
                g.setColor(1165236);
                g.fillRect(x - 16, y - 46, castProgress, 4);
                g.setColor(3363085);
                g.drawRect(x - 16, y - 46, 32, 4);
            }
            paintBubbles(g);
            return true;
        }
        return false;
    }

    /**
     * Draws the aura form facing 0 at a fixed spot; false without a primary aura, so the caller
     * draws layers instead.
     */
    public boolean paintAt(Graphics g, int drawX, int drawY) {
        if (auraPrimaryId <= 0) {
            return false;
        }
        return paintAtDir(g, drawX, drawY, 0);
    }

    /**
     * Uses Game.tick as the animation frame and action 0; front gear is added only when the form
     * itself drew.
     */
    public boolean paintAtDir(Graphics g, int drawX, int drawY, int dir) {
        if (auraPrimaryId <= 0) {
            return false;
        }
        int tick = Game.tick;
        EquipSlots gear = this.aura;
        if (gear != null) {
            PieceRenderer.drawBack(g, gear, auraPrimaryId, auraPrimaryFlag, drawX, drawY, drawY, dir, 0, tick);
        }
        boolean drawn = SpriteCache.draw(g, auraPrimaryId, auraPrimaryFlag, drawX, drawY, dir, 0, tick, 100, 0,
                gear != null ? gear.tint : 0);
        if (drawn && gear != null) {
            PieceRenderer.drawFront(g, gear, auraPrimaryId, auraPrimaryFlag, drawX, drawY, dir, 0, tick);
        }
        return drawn;
    }

    /**
     * Skipped under HudSettings.minimal; the name, icons and chat all share the vertical offset
     * built from the aura lift, mount state and nameLift.
     */
    public void paintNameTag(Graphics g) {
        if (HudSettings.minimal) {
            return;
        }
        if (nameText != null && Game.scene.viewMode != 2) {
            int lift = getNameWidth();
            // Mounted sprites lift the tag 10 pixels, others 2; riding a mountId uses row 0 of
            // mountOffsetsY instead.
            int offsetY = -(getLevel() != -1 && ItemPainter.mountImages != null ? 10 : 2);
            int nameX = 0;
            if (mountId != -1) {
                offsetY = mountOffsetsY[0][direction];
            }
            // A clan moves the name 8 pixels right; its icon id is clanId + 1000, and the glow
            // border surrounds the icon, or a 10x10 box when the icon is missing.
            if (clanId != -1) {
                nameX = 8;
                IconInfo icon = ItemPainter.getIcon((short) (clanId + 1000));
                int iconWidth = 0;
                if (icon != null) {
                    if (!icon.hidden) {
                        g.drawImage(icon.image, x - nameWidth / 2 - 6, y - 32 + lift - 6 + offsetY, 3);
                        iconWidth = icon.image.getWidth();
                    }
                    if (glowColor >= 0 && glowColor < 3) {
                        int[][] colors = {{16450576, 14548228}, {14548228, 16450576}, {1049853, 16450576}};
                        Assets.drawGlowBorder(g, x - nameWidth / 2 - iconWidth / 2 - 8,
                                y - 32 + lift - 6 + offsetY - iconWidth / 2 - 1, iconWidth + 2, iconWidth + 2,
                                glowTick, colors[glowColor][0], colors[glowColor][1]);
                        glowTick += 3;
                        if (glowTick > 46) {
                            glowTick = 0;
                        }
                    }
                } else if (glowColor >= 0 && glowColor < 3) {
                    int[][] colors = {{16450576, 14548228}, {14548228, 16450576}, {1049853, 16450576}};
                    Assets.drawGlowBorder(g, x - nameWidth / 2 - 8, y - 32 + lift - 6 + offsetY - 1, 10, 10, glowTick,
                            colors[glowColor][0], colors[glowColor][1]);
                    glowTick += 3;
                    if (glowTick > 46) {
                        glowTick = 0;
                    }
                }
            }
            // Team icons are 11x11 rows in one strip, row teamId; titled sprites and flagged teams
            // other than the player's own show none.
            if (teamId > -1 && titleId == -1 && (teamId != flagTeamId || charId == Game.scene.player.charId)
                    && (teamId != flagTeamId || charId == Game.scene.player.charId)) {
                g.drawRegion(Assets.teamIcons, 0, teamId * 11, 11, 11, 0, x + nameWidth / 2 + 9,
                        y - 32 + lift - 12 + offsetY, 20);
            }
            // A chat text hides the badge; the chat bubble is skipped while MapLabels is busy.
            int badge = chatText != null ? -1 : BadgeEffects.findBadge(bubbleIds);
            if (chatText != null && !MapLabels.isBusy()) {
                MapLabels.drawChat(g, chatText, chatTime, x, y - 42 + lift + offsetY - nameLift);
            }
            if (badge >= 0) {
                BadgeEffects.draw(g, x, y - 42 + lift + offsetY - nameLift, badge);
            }
            GameData player = Game.scene.player;
            // Colour 2 for the player, 3 for titled, 1 for teammates, 4 for everyone else;
            // opponents use style 4 three pixels higher when MapLabels does not take the label.
            int nameColor = charId == player.charId ? 2 : titleId != -1 ? 3 : teamId == player.teamId ? 1 : 4;
            if (!MapLabels.addLabel(this, nameText, x + nameX, y - 31 + lift + offsetY - nameLift, y, nameColor,
                    Game.scene.focusedActor == this)) {
                if (charId != Game.scene.player.charId && teamId != Game.scene.player.teamId && titleId == -1) {
                    Fonts.styles[4].drawString(g, nameText, x + nameX, y - 43 + lift + offsetY - nameLift, 2);
                } else {
                    Fonts.normal.drawString(g, nameText, x + nameX, y - 40 + lift + offsetY - nameLift, 2);
                }
            }
            int iconX = 0;
            int statusX = 0;
            if (isTyping) {
                statusX = 5;
            }
            // Status icons are 10-pixel rows in chatIcon, starting at statusIcon 14; the PK icon
            // is the row at 50. Typing shifts them 5 pixels right.
            if (statusIcon > 0) {
                iconX = -5;
                g.drawRegion(chatIcon, 0, (statusIcon - 14) * 10, 11, 10, 0, x + statusX, y - 41 + lift + offsetY, 33);
            } else if (pkLevel > 0 || pkFlag) {
                iconX = -5;
                g.drawRegion(chatIcon, 0, 50, 11, 10, 0, x + statusX, y - 41 + lift + offsetY, 33);
            }
            if (isTyping) {
                Assets.typingIcon.drawFrame(iconTick / 5, x + iconX, y - 41 + lift + offsetY - 2, 0, 33, g);
            }
            iconTick++;
            if (iconTick >= 10) {
                iconTick = 0;
            }
        }
        super.paintNameTag(g);
    }

    /**
     * Returns the nameplate lift rather than a width: 0 without a ready aura form, else
     * getNameOffset of the form's top height, with 55% of the secondary form added.
     */
    public int getNameWidth() {
        if (auraPrimaryId > 0 && SpriteCache.isReady(auraPrimaryId, auraPrimaryFlag)) {
            int height = SpriteCache.getTopHeight(auraPrimaryId, auraPrimaryFlag);
            if (height <= 0) {
                return 0;
            }
            if (auraSecondaryId > 0 && status != 3 && SpriteCache.isReady(auraSecondaryId, auraSecondaryFlag)) {
                height += SpriteCache.getScaledHeight(auraSecondaryId, auraSecondaryFlag, 100) * 55 / 100;
            }
            return getNameOffset(height);
        }
        return 0;
    }

    /**
     * Lift relative to a 40-pixel default: height 50 gives top 59 and -19 (tag 19 pixels higher);
     * heights below 5 clamp top at 14, giving 26.
     */
    public static int getNameOffset(int height) {
        int top = height + 9;
        if (top < 14) {
            top = 14;
        }
        return 40 - top;
    }

    /**
     * Vertical shift for the current facing from the mount offset row, 0 without one.
     */
    public int getMountHeight() {
        if (mountOffsetIndex != -1) {
            return mountOffsetsY[mountOffsetIndex][direction];
        }
        return 0;
    }

    /**
     * Frame in an effect set with 18 frames per group: direction 0 at 0, direction 1 at 6,
     * directions 2 and 3 at 12, plus frame. Direction 1, frame 2, ringFrameB 1 gives 26.
     */
    public int getHeadOffset() {
        if (direction == 0) {
            return frame + ringFrameB * 18;
        }
        if (direction == 1) {
            return direction * 6 + frame + ringFrameB * 18;
        }
        return frame + 12 + ringFrameB * 18;
    }

    public int getBodyOffset() {
        if (direction == 0) {
            return frame + ringFrameC * 18;
        }
        if (direction == 1) {
            return direction * 6 + frame + ringFrameC * 18;
        }
        return frame + 12 + ringFrameC * 18;
    }

    public int getHandOffset() {
        if (direction == 0) {
            return frame + ringFrameA * 18;
        }
        if (direction == 1) {
            return direction * 6 + frame + ringFrameA * 18;
        }
        return frame + 12 + ringFrameA * 18;
    }

    public int getLegOffset() {
        if (direction == 0) {
            return frame + ringFrameD * 18;
        }
        if (direction == 1) {
            return direction * 6 + frame + ringFrameD * 18;
        }
        return frame + 12 + ringFrameD * 18;
    }

    public int getCapeOffset() {
        if (direction == 0) {
            return frame + ringFrameE * 18;
        }
        if (direction == 1) {
            return direction * 6 + frame + ringFrameE * 18;
        }
        return frame + 12 + ringFrameE * 18;
    }

    /**
     * Animated weapon effect; advances every fifth tick over groups of 18 frames and mirrors for
     * direction 3 (transform 2).
     */
    public void paintRing(Graphics g, int offsetY) {
        byte mount = getLevel();
        if (ItemPainter.mountImages == null) {
            mount = -1;
        }
        SpriteSet set = findCharacter(weaponEffectId);
        if (set != null && Game.tick % 5 == 0) {
            int count = set.frames.size() / 18;
            if (count == 0) {
                count = 1;
            }
            ringFrameE = (byte) ((ringFrameE + 1) % count);
        }
        if (set != null) {
            // Placed with the raw mount tables rather than getSlotDelta, plus any mountId shift.
            set.drawBack(g, x + (mount != -1 ? poseOffsets[mount][direction][mountFrame] : (byte) 0) + getMountOffset(),
                    y + (mount != -1 ? headOffsets[mount][direction] : (byte) 0) + getMountHeight() + offsetY,
                    getCapeOffset(), direction == 3 ? 2 : 0);
            set.drawFront(g, x + (mount != -1 ? poseOffsets[mount][direction][mountFrame] : (byte) 0) + getMountOffset(),
                    y + (mount != -1 ? headOffsets[mount][direction] : (byte) 0) + getMountHeight() + offsetY,
                    getCapeOffset(), direction == 3 ? 2 : 0);
        }
    }

    /**
     * Layer 2 effect, advancing every sixth tick; slot offsets are ignored while riding a mountId.
     */
    public void paintTalk(Graphics g, int offsetY) {
        getLevel();
        if (ItemPainter.mountImages == null) {}
        SpriteSet set = findCharacter(layer2EffectId);
        if (set != null && Game.tick % 6 == 0) {
            int count = set.frames.size() / 18;
            if (count == 0) {
                count = 1;
            }
            ringFrameD = (byte) ((ringFrameD + 1) % count);
        }
        if (set != null) {
            set.drawBack(g, x + (mountId != -1 ? 0 : getSlotDelta(2, direction, mountPose)) + getMountOffset(),
                    y + (mountId != -1 ? 0 : getSlotOffsetX(2, direction, mountPose)) + getMountHeight() + offsetY,
                    getLegOffset(), direction == 3 ? 2 : 0);
            set.drawFront(g, x + (mountId != -1 ? 0 : getSlotDelta(2, direction, mountPose)) + getMountOffset(),
                    y + (mountId != -1 ? 0 : getSlotOffsetX(2, direction, mountPose)) + getMountHeight() + offsetY,
                    getLegOffset(), direction == 3 ? 2 : 0);
        }
    }

    /**
     * Draws the mountId set at the sprite position with the frame from getPoseOffset.
     */
    public void paintMount(Graphics g, int offsetY) {
        SpriteSet set = findCharacter(mountId);
        if (set != null) {
            set.drawBack(g, x, y, getPoseOffset(), direction == 3 ? 2 : 0);
            set.drawFront(g, x, y, getPoseOffset(), direction == 3 ? 2 : 0);
        }
    }

    /**
     * Layer 1 effect, advancing every sixth tick; slot offsets are ignored while riding a mountId.
     */
    public void paintHat(Graphics g, int offsetY) {
        getLevel();
        if (ItemPainter.mountImages == null) {}
        SpriteSet set = findCharacter(layer1EffectId);
        if (set != null && Game.tick % 6 == 0) {
            int count = set.frames.size() / 18;
            if (count == 0) {
                count = 1;
            }
            ringFrameB = (byte) ((ringFrameB + 1) % count);
        }
        if (set != null) {
            set.drawBack(g, x + (mountId != -1 ? 0 : getSlotDelta(1, direction, mountPose)) + getMountOffset(),
                    y + (mountId != -1 ? 0 : getSlotOffsetX(1, direction, mountPose)) + getMountHeight() + offsetY,
                    getHeadOffset(), direction == 3 ? 2 : 0);
            set.drawFront(g, x + (mountId != -1 ? 0 : getSlotDelta(1, direction, mountPose)) + getMountOffset(),
                    y + (mountId != -1 ? 0 : getSlotOffsetX(1, direction, mountPose)) + getMountHeight() + offsetY,
                    getHeadOffset(), direction == 3 ? 2 : 0);
        }
    }

    /**
     * Layer 0 effect, advancing every sixth tick; slot offsets are ignored while riding a mountId.
     */
    public void paintBodyItem(Graphics g, int offsetY) {
        getLevel();
        if (ItemPainter.mountImages == null) {}
        SpriteSet set = findCharacter(layer0EffectId);
        if (set != null && Game.tick % 6 == 0) {
            int count = set.frames.size() / 18;
            if (count == 0) {
                count = 1;
            }
            ringFrameC = (byte) ((ringFrameC + 1) % count);
        }
        if (set != null) {
            set.drawBack(g, x + (mountId != -1 ? 0 : getSlotDelta(0, direction, mountPose)) + getMountOffset(),
                    y + (mountId != -1 ? 0 : getSlotOffsetX(0, direction, mountPose)) + getMountHeight() + offsetY,
                    getBodyOffset(), direction == 3 ? 2 : 0);
            set.drawFront(g, x + (mountId != -1 ? 0 : getSlotDelta(0, direction, mountPose)) + getMountOffset(),
                    y + (mountId != -1 ? 0 : getSlotOffsetX(0, direction, mountPose)) + getMountHeight() + offsetY,
                    getBodyOffset(), direction == 3 ? 2 : 0);
        }
    }

    /**
     * Layer 4 effect, advancing every tenth tick; slot offsets are ignored while riding a mountId.
     */
    public void paintFace(Graphics g, int offsetY) {
        getLevel();
        if (ItemPainter.mountImages == null) {}
        SpriteSet set = findCharacter(layer4EffectId);
        if (set != null && Game.tick % 10 == 0) {
            int count = set.frames.size() / 18;
            if (count == 0) {
                count = 1;
            }
            ringFrameA = (byte) ((ringFrameA + 1) % count);
        }
        if (set != null) {
            set.drawBack(g, x + (mountId != -1 ? 0 : getSlotDelta(4, direction, mountPose)) + getMountOffset(),
                    y + (mountId != -1 ? 0 : getSlotOffsetX(4, direction, mountPose)) + getMountHeight() + offsetY,
                    getHandOffset(), direction == 3 ? 2 : 0);
            set.drawFront(g, x + (mountId != -1 ? 0 : getSlotDelta(4, direction, mountPose)) + getMountOffset(),
                    y + (mountId != -1 ? 0 : getSlotOffsetX(4, direction, mountPose)) + getMountHeight() + offsetY,
                    getHandOffset(), direction == 3 ? 2 : 0);
        }
    }

    /**
     * An effect id replaces the weapon sheet entirely.
     */
    private void paintWeapon(Graphics g, int offsetY) {
        if (weaponEffectId != -1) {
            paintRing(g, offsetY);
            return;
        }
        // Weapon types 3..7 map to sheets 0..4; anything else draws no weapon.
        int sheet = weaponType - 3;
        if (sheet >= 0 && sheet < 5) {
            byte mount = getLevel();
            if (ItemPainter.mountImages == null) {
                mount = -1;
            }
            byte classId = this.classId;
            byte variant = this.weaponVariant;
            // A weapon override forces sheet 1, class row 1, variant 0; a costume weapon forces
            // sheet 3, class row 3, variant 0.
            if (equipOverride[4] > -1) {
                sheet = 1;
                variant = 0;
                classId = 1;
            }
            if (costumeWeapon) {
                classId = 3;
                variant = 0;
                sheet = 3;
            }
            // The attack action applies only in status 2; every other state uses action 0.
            byte action = sheetIndex[classId][skillSlot];
            if (status != 2) {
                action = 0;
            }
            if (weaponFrame >= 0 && sheet >= 0) {
                Skin skin = Assets.weaponSkins[sheet][action];
                // A missing skin is requested and the weapon skipped this frame.
                if (skin == null) {
                    Assets.loadWeaponSkin(sheet, action);
                    return;
                }
                int weaponId = this.weaponId;
                if (equipOverride[4] > -1 && !costumeWeapon) {
                    weaponId = equipOverride[4];
                }
                if (costumeWeapon) {
                    weaponId = 0;
                }
                // Outside attacks weaponFrame is clamped to 0..1 and the weapon sheet region is
                // drawn, with region index direction + weaponId * 4; an override uses weapon id 4.
                if (status != 2) {
                    if (weaponFrame > 1) {
                        weaponFrame = 0;
                    }
                    if (weaponFrame < 0) {
                        weaponFrame = 0;
                    }
                    if (weaponId != -1 && Assets.getWeaponSheet(classId, weaponId, variant) != null) {
                        WeaponSheet weaponSheet = Assets.getWeaponSheet(classId, weaponId, variant);
                        if (equipOverride[4] > -1 && !costumeWeapon) {
                            weaponId = 4;
                        }
                        g.drawRegion(weaponSheet.image, frameRegionX[classId][direction + weaponId * 4], 0,
                                frameRegionY[classId][direction + weaponId * 4], regionHeights[classId],
                                sheetRows[classId][direction],
                                x + partOffsetX[classId][direction + weaponId * 4] + skin.offsetX[direction][weaponFrame]
                                        + (mount != -1 ? poseOffsets[mount][direction][mountFrame] : (byte) 0)
                                        + getMountOffset(),
                                offsetY + y + partOffsetY[classId][direction + weaponId * 4]
                                        + skin.offsetY[direction][weaponFrame]
                                        + (direction == 2 && weaponFrame == 1 ? altOffsets[classId] : (byte) 0)
                                        + extraHeight + (mount != -1 ? headOffsets[mount][direction] : (byte) 0)
                                        - (direction == 1 && mountPose == 1 ? 5 : 0) + yOffset + getMountHeight(), 0);
                    }
                } else {
                    // During a non-costume attack the skin is reloaded for the real weapon type
                    // and class, so the attack animation follows the equipped weapon even under an
                    // override.
                    if (!costumeWeapon) {
                        int attackSheet = weaponType - 3;
                        byte attackAction = sheetIndex[classId][skillSlot];
                        classId = this.classId;
                        byte attackVariant = this.weaponVariant;
                        skin = Assets.weaponSkins[attackSheet][attackAction];
                        if (skin == null) {
                            Assets.loadWeaponSkin(attackSheet, attackAction);
                            return;
                        }
                    }
                    if (weaponFrame < skin.srcX[direction].length && skin.image != null) {
                        g.drawRegion(skin.image, skin.srcX[direction][weaponFrame], skin.srcY[direction][weaponFrame],
                                skin.srcWidth[direction][weaponFrame], skin.srcHeight[direction][weaponFrame], 0,
                                x + skin.offsetX[direction][weaponFrame]
                                        + (mount != -1 ? poseOffsets[mount][direction][mountFrame] : (byte) 0),
                                offsetY + y + skin.offsetY[direction][weaponFrame] + extraHeight
                                        + (mount != -1 ? headOffsets[mount][direction] : (byte) 0) + yOffset, 0);
                    }
                }
                // Level markers show while idle, walking or casting: the first weapon's sprite id
                // minus 1, capped at 3 stars, so id 3 gives 2 stars.
                if (status == 0 || status == 1 || status == 4) {
                    int weaponLevel = getWeaponSlot();
                    if (Game.tick % 2 == 0) {
                        poseFrame = (poseFrame + 1) % poseSequence.length;
                    }
                    if (weaponLevel > 1) {
                        int stars = weaponLevel - 1;
                        if (stars > 3) {
                            stars = 3;
                        }
                        paintHitMarker(g, stars, skin, classId);
                    }
                }
            }
            return;
        }
    }

    /**
     * Unmounted sprites draw the marker 9 pixels lower; the source row is stars * 28 +
     * poseSequence * 7, so 2 stars at poseFrame 3 reads row 77.
     */
    private void paintHitMarker(Graphics g, int stars, Skin skin, int classId) {
        int drop = 0;
        if (getLevel() == -1 || ItemPainter.mountImages == null) {
            drop = 9;
        }
        g.drawRegion(weaponLevelIcons, 0, stars * 28 + poseSequence[poseFrame] * 7, 7, 7, 0,
                x + spreadX[classId][direction],
                5 + y + drop + skin.offsetY[direction][weaponFrame] + spreadY[classId][direction] + yOffset, 0);
    }

    /**
     * Draws the character for a preview at a fixed point; an aura form takes over completely,
     * otherwise overrides are applied to local copies only.
     */
    public void paintEquipped(Graphics g, short drawX, short drawY) {
        if (paintAt(g, (int) drawX, (int) drawY)) {
            return;
        }
        short layer0Id = this.layer0Id;
        short layer1Id = this.layer1Id;
        short layer2Id = this.layer2Id;
        short layer3 = layer3Id;
        short layer4Id = this.layer4Id;
        if (equipOverride[0] != -1) {
            layer2Id = equipOverride[0];
        }
        if (equipOverride[1] != -1) {
            layer3 = equipOverride[1];
        }
        if (equipOverride[2] != -1) {
            layer1Id = equipOverride[2];
        }
        if (equipOverride[3] != -1) {
            layer0Id = equipOverride[3];
        }
        // An animated layer 4 icon is a vertical strip: height 96 with 4 frames gives 24-pixel
        // frames, frame 2 starting at 48.
        if (layer4Id != -1) {
            if (layer4IconId == -1) {
                Assets.getPart(4, layer4Id).draw(g, drawX, drawY, frame);
            } else {
                IconInfo icon = ItemPainter.getIcon(layer4IconId);
                if (icon != null && icon.image != null) {
                    if (Game.tick % 5 == 0) {
                        auraFrameA = (byte) ((auraFrameA + 1) % layer4IconFrames);
                    }
                    g.drawRegion(icon.image, 0, icon.image.getHeight() / layer4IconFrames * auraFrameA,
                            icon.image.getWidth(), icon.image.getHeight() / layer4IconFrames, 0,
                            drawX + extraY[0][extraYIndex], drawY + extraY[1][extraYIndex], 0);
                }
            }
        }
        // A cover icon hides layers 0 to 3 and draws its own strip instead.
        if (layer0Id != -1 && coverIconId == -1) {
            Assets.getPart(0, layer0Id).draw(g, drawX, drawY, frame);
        }
        if (layer1Id != -1 && coverIconId == -1) {
            Assets.getPart(1, layer1Id).draw(g, drawX, drawY, frame);
        }
        if (layer2Id != -1 && coverIconId == -1) {
            Assets.getPart(2, layer2Id).draw(g, drawX, drawY, frame);
        }
        if (layer3 != -1 && coverIconId == -1) {
            Assets.getPart(3, layer3).draw(g, drawX, drawY, frame);
        }
        IconInfo coverIcon;
        if (coverIconId != -1 && (coverIcon = ItemPainter.getIcon(coverIconId)) != null && coverIcon.image != null) {
            if (Game.tick % 5 == 0) {
                auraFrameC = (byte) ((auraFrameC + 1) % coverIconFrames);
            }
            g.drawRegion(coverIcon.image, 0, coverIcon.image.getHeight() / coverIconFrames * auraFrameC,
                    coverIcon.image.getWidth(), coverIcon.image.getHeight() / coverIconFrames, 0,
                    drawX + extraAlt[0][extraAltIndex], drawY + extraAlt[1][extraAltIndex], 0);
        }
        // A static weapon icon is used only when no animated one is set.
        if (weaponType != -1 && weaponId != -1 && weaponIconId == -1 && weaponIcon != null) {
            g.drawImage(weaponIcon, drawX + weaponIconX, drawY + weaponIconY, 0);
        }
        IconInfo weaponIconInfo;
        if (weaponIconId != -1 && (weaponIconInfo = ItemPainter.getIcon(weaponIconId)) != null
                && weaponIconInfo.image != null) {
            if (Game.tick % 5 == 0) {
                auraFrameB = (byte) ((auraFrameB + 1) % weaponIconFrames);
            }
            g.drawRegion(weaponIconInfo.image, 0, weaponIconInfo.image.getHeight() / weaponIconFrames * auraFrameB,
                    weaponIconInfo.image.getWidth(), weaponIconInfo.image.getHeight() / weaponIconFrames, 0,
                    drawX + extraX[0][extraXIndex], drawY + extraX[1][extraXIndex], 0);
        }
    }

    /**
     * Sets a walk goal rather than moving instantly.
     */
    public void setPosition(short x, short y) {
        setGoal(x, y);
    }

    /**
     * A costume weapon always uses slot 0's handler; an effect from EffectFactory takes precedence
     * over the table handler.
     */
    public void selectSlot(byte skillSlot) {
        this.skillSlot = skillSlot;
        if (costumeWeapon) {
            hitAnimator = SkillTable.getHandler(0, classId);
        } else {
            hitAnimator = SkillTable.getHandler(this.skillSlot, classId);
        }
        SkillAction action = EffectFactory.getEffect(this, costumeWeapon ? 0 : (int) this.skillSlot);
        if (action != null) {
            hitAnimator = action;
        }
        skillCooldowns[this.skillSlot] = SkillTable.getBaseValue(this.skillSlot, classId, skillLevels[skillSlot]);
    }

    /**
     * Packs slot and level as slot * 10 + level: slot 2 at level 5 gives 25.
     */
    public byte getMaxHp(byte slot) {
        return (byte) (slot * 10 + skillLevels[slot]);
    }

    /**
     * selectSlot runs first because hitAnimator is replaced there; the attack value is zeroed
     * before the reset and set after it.
     */
    public void startAttack(Actor lastTarget, SkillData info, byte slot, byte layer) {
        selectSlot(slot);
        hitAnimator.setLayer(layer);
        this.lastTarget = lastTarget;
        lastSkillTime[skillSlot] = System.currentTimeMillis();
        status = 2;
        attackValue = 0;
        hitAnimator.reset();
        attackValue = info.value;
        actionFlag = info.flag;
        stepCountY = 0;
        stepCountX = 0;
        stepCount = 0;
    }

    /**
     * Clears the layer and weapon ids (not layer 2) and rebuilds them from the item templates:
     * type 0 layer 1, 1 layer 0, 2 layer 3, 3..7 weapon, 19 layer 4, 13 costume weapon. Later
     * items of the same type win.
     */
    public void setEquipList(Vector equipList) {
        this.equipList = equipList;
        costumeWeapon = false;
        layer1Id = -1;
        layer0Id = -1;
        layer3Id = -1;
        weaponId = -1;
        weaponType = -1;
        layer4Id = -1;
        for (int i = 0; i < equipList.size(); i++) {
            ItemSlot slot = (ItemSlot) equipList.elementAt(i);
            ItemTemplate template = Assets.getItemTemplate(slot.group, slot.index);
            if (template.type == 0) {
                layer1Id = template.spriteId;
                partIds[1] = template.spriteId;
            }
            if (template.type == 1) {
                layer0Id = template.spriteId;
                partIds[0] = template.spriteId;
            }
            if (template.type == 2) {
                layer3Id = template.spriteId;
                partIds[3] = template.spriteId;
            }
            if (template.type == 3 || template.type == 4 || template.type == 5 || template.type == 6
                    || template.type == 7) {
                weaponType = template.type;
                weaponId = template.spriteId;
                weaponVariant = template.variant;
                partIds[5] = template.spriteId;
            }
            if (template.type == 19) {
                layer4Id = template.spriteId;
                partIds[4] = template.spriteId;
            }
            if (template.type == 13) {
                costumeWeapon = true;
            }
        }
        // Equipping never revives: a sprite with no hp stays dead.
        if (hp <= 0) {
            status = 3;
        }
        equipChanged = true;
    }

    public void setBagList(Vector bagList) {
        this.bagList = bagList;
    }

    /**
     * Sprite id of the first weapon item, -1 when none; used as the weapon level for markers.
     */
    private int getWeaponSlot() {
        for (int i = 0; i < equipList.size(); i++) {
            ItemSlot slot = (ItemSlot) equipList.elementAt(i);
            ItemTemplate template = Assets.getItemTemplate(slot.group, slot.index);
            if (template.type == 3 || template.type == 4 || template.type == 5 || template.type == 6
                    || template.type == 7) {
                return template.spriteId;
            }
        }
        return -1;
    }

    /**
     * Type 0 sets counts and money, type 1 replaces the shared inventory, type 2 the shared
     * storage; other types do nothing.
     */
    public void applyServerData(long money, int[] itemCounts, Vector inventoryItems, Vector storageItems, int type) {
        if (type == 0) {
            this.itemCounts = itemCounts;
            this.money = money;
        }
        if (type == 1) {
            Sprite.inventoryItems.removeAllElements();
            Sprite.inventoryItems = inventoryItems;
        }
        if (type == 2) {
            Sprite.storageItems.removeAllElements();
            Sprite.storageItems = storageItems;
        }
    }

    /**
     * Index 0 is not counted.
     */
    public int checkCeil() {
        int count = 0;
        for (int i = 1; i < itemCounts.length; i++) {
            if (itemCounts[i] > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Evaluates to baseHp.
     */
    public int f_getHp() {
        return baseHp + baseHp * 0 / 100;
    }

    /**
     * Only the keys hp, mp, bp and sp are applied; hp sets hp and maxHp together.
     */
    public void f_addAuraTimer(Stats stat) {
        if (stat.key.equals("hp")) {
            int value = stat.value;
            hp = value;
            maxHp = value;
        }
        if (stat.key.equals("mp")) {
            mp = stat.value;
        }
        if (stat.key.equals("bp")) {
            bp = (short) stat.value;
        }
        if (stat.key.equals("sp")) {
            sp = (short) stat.value;
        }
    }

    /**
     * A slot with no positive type removes the bubble of that slot's type from equipIds; a
     * positive type adds a new particle only if none of that type exists. types must have at most
     * seven entries.
     */
    public void loadBubbles(byte[] types, short[] values) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] <= 0) {
                if (hasBubble(equipIds[i])) {
                    removeBubble(equipIds[i]);
                }
            } else if (!hasBubble(types[i])) {
                Particle bubble = new Particle(x, y, types[i]);
                bubble.setValue(values[i]);
                particles.addElement(bubble);
            }
        }
    }

    /**
     * Prepares a sprite after it enters the map: idle at its spot, name measured, maxHp taken from
     * hp, bubbles restored, and status 3 when it arrives with no hp.
     */
    public void onEnterMap() {
        targetX = x;
        targetY = y;
        nameWidth = (short) Fonts.normal.getWidth(nameText);
        maxHp = hp;
        shadowSize = shadowSizes[classId];
        loadBubbles(bubbleSlots, bubbleValues);
        if (pkLevel > 0) {
            pkFlag = true;
        }
        if (hp <= 0) {
            status = 3;
        }
        entered = true;
    }

    /**
     * Collect quest (kind 0): row [id, required, count]; {7, 5, 2} becomes 3 with text "3/5".
     * Returns false once full or when the id matches no row.
     */
    public boolean tryConsumeA(int id) {
        if (questProgress != null && questAccepted && questKind == 0) {
            for (int i = 0; i < questProgress.length; i++) {
                if (id == questProgress[i][0]) {
                    if (questProgress[i][2] < questProgress[i][1]) {
                        questProgress[i][2]++;
                        questText = new StringBuffer(String.valueOf(questProgress[i][2])).append("/")
                                .append(questProgress[i][1]).toString();
                        return true;
                    }
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Kind 2 quest: id at index 2, count at 3, required at 1; same rules as tryConsumeA.
     */
    public boolean tryConsumeB(int id) {
        if (questProgress != null && questAccepted && questKind == 2) {
            for (int i = 0; i < questProgress.length; i++) {
                if (id == questProgress[i][2]) {
                    if (questProgress[i][3] < questProgress[i][1]) {
                        questProgress[i][3]++;
                        questText = new StringBuffer(String.valueOf(questProgress[i][3])).append("/")
                                .append(questProgress[i][1]).toString();
                        return true;
                    }
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Each item's weight is divided by 10 before summing: 25 and 18 give 2 + 1 = 3. kind 0 is
     * non-weapons, 1 weapons, anything else both.
     */
    public int getWeightTotal(int kind) {
        int armorWeight = 0;
        int weaponWeight = 0;
        for (int i = 0; i < equipList.size(); i++) {
            ItemSlot slot = (ItemSlot) equipList.elementAt(i);
            ItemTemplate template = Assets.getItemTemplate(slot.group, slot.index);
            if (template.type != 3 && template.type != 4 && template.type != 5 && template.type != 6
                    && template.type != 7) {
                armorWeight += template.weight / 10;
            } else {
                weaponWeight += template.weight / 10;
            }
        }
        int total;
        if (kind == 0) {
            total = armorWeight;
        } else if (kind == 1) {
            total = weaponWeight;
        } else {
            total = armorWeight + weaponWeight;
        }
        return total;
    }

    /**
     * Each weapon with uses left loses one use, and durability drops whenever the new count is a
     * multiple of 10: 21 to 20 costs one, and so does 1 to 0.
     */
    public void decayCombatItems() {
        for (int i = 0; i < equipList.size(); i++) {
            ItemSlot slot = (ItemSlot) equipList.elementAt(i);
            ItemTemplate template = Assets.getItemTemplate(slot.group, slot.index);
            if ((template.type == 3 || template.type == 4 || template.type == 5 || template.type == 6
                    || template.type == 7) && slot.uses > 0) {
                slot.uses--;
                if (slot.uses % 10 == 0) {
                    slot.durability--;
                }
            }
        }
    }

    /**
     * Same rule as decayCombatItems for item types 0, 1 and 2.
     */
    public void decayBasicItems() {
        for (int i = 0; i < equipList.size(); i++) {
            ItemSlot slot = (ItemSlot) equipList.elementAt(i);
            ItemTemplate template = Assets.getItemTemplate(slot.group, slot.index);
            if ((template.type == 0 || template.type == 1 || template.type == 2) && slot.uses > 0) {
                slot.uses--;
                if (slot.uses % 10 == 0) {
                    slot.durability--;
                }
            }
        }
    }

    /**
     * Every overlay whose divisor matches the tick advances the shared bubbleFrame by one, modulo
     * that set's frame count.
     */
    public void advanceOverlays() {
        if (bubbleIds != null && bubbleIds.length > 0) {
            for (int i = 0; i < bubbleIds.length; i++) {
                SpriteSet set = findCharacter(bubbleIds[i]);
                if (set != null && Game.tick % bubbleCounts[i] == 0 && set != null) {
                    int size = set.frames.size();
                    if (size == 0) {
                        size = 1;
                    }
                    bubbleFrame = (byte) ((bubbleFrame + 1) % size);
                }
            }
        }
    }

    /**
     * Layer 0 draws the back halves before the body, any other value draws the front halves after
     * it.
     */
    public void paintOverlays(Graphics g, int layer) {
        if (bubbleIds != null && bubbleIds.length > 0) {
            for (int i = 0; i < bubbleIds.length; i++) {
                SpriteSet set = findCharacter(bubbleIds[i]);
                if (set != null) {
                    if (layer == 0) {
                        set.drawBack(g, x, y + (mountId != -1 ? 0 : getSlotOffsetY(2, direction, mountPose))
                                + getMountHeight(), bubbleFrame, 0);
                    } else {
                        set.drawFront(g, x, y + (mountId != -1 ? 0 : getSlotOffsetY(2, direction, mountPose))
                                + getMountHeight(), bubbleFrame, 0);
                    }
                }
            }
        }
    }

    /**
     * Returns hp.
     */
    public int f_getHPText() {
        return hp;
    }

    public void f_setMode(int mode) {
        status = (byte) mode;
    }

    /**
     * Returns maxHp.
     */
    public int f_getMP() {
        return maxHp;
    }

    public boolean hasTitle() {
        return titleId != -1;
    }

    public boolean isTitled() {
        return hasTitle();
    }

    public boolean atRender() {
        return true;
    }

    /**
     * Own title when set, otherwise Actor's.
     */
    public int getTitleId() {
        if (hasTitle()) {
            return titleId;
        }
        return super.getTitleId();
    }

    public void setMountIds(int mountId, int mountOffsetIndex) {
        this.mountId = (short) mountId;
        this.mountOffsetIndex = (short) mountOffsetIndex;
    }

    /**
     * Sets the effect id drawn by paintRing and the index and id of the animated weapon icon used
     * in paintEquipped.
     */
    public void setHatIds(int weaponEffectId, int extraXIndex, int weaponIconId) {
        this.weaponEffectId = (short) weaponEffectId;
        this.extraXIndex = (short) extraXIndex;
        this.weaponIconId = (short) weaponIconId;
    }

    /**
     * Sets the effect ids drawn by paintTalk, paintHat and paintBodyItem.
     */
    public void setFaceIds(short layer2EffectId, short layer1EffectId, short layer0EffectId) {
        this.layer2EffectId = layer2EffectId;
        this.layer1EffectId = layer1EffectId;
        this.layer0EffectId = layer0EffectId;
    }

    /**
     * The arrays are read pairwise by index in advanceOverlays.
     */
    public void setBubbleData(short[] bubbleIds, byte[] bubbleCounts) {
        this.bubbleIds = bubbleIds;
        this.bubbleCounts = bubbleCounts;
    }

    /**
     * 35 when either kind of mount is set, otherwise 0.
     */
    public short getHeight2() {
        if (mountType == -1 && mountId <= -1) {
            return 0;
        }
        return 35;
    }
}

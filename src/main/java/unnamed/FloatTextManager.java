/*
 * Turns short text commands and effect flags into floating combat text kept in a static pool of
 * parallel per-slot arrays, with `count` marking the live prefix. `showCommand` parses each
 * command and creates a damage floater, a popup or a level-up banner. Damage numbers take their
 * look from short-lived pending records: `setHitState` and unmatched taps are stamped with
 * `Game.tick`, and the next matching number consumes them only within one or two frames.
 * `showStatus` writes effect flags onto floaters that already exist. `updateEffects` should run
 * once per frame to move, age and compact the pool, and `render` draws the pool through the font
 * backend or cached glyph sheets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Floating combat text. Pooled damage numbers drawn from a glyph sprite
 * sheet or with the outlined font, effectiveness notes beside them
 * (Siêu hiệu quả / Không hiệu quả lắm / Không tác dụng), text popups
 * and the "Lên cấp!" level-up banner. Holds up to 24 entries.
 */
public final class FloatTextManager {

    /**
     * Pool capacity. Once it is full, `allocSlot` recycles a live slot instead of refusing.
     */
    private static final int P = 24;

    // Glyph palette per effect: body colour and highlight colour.
    private static final int[] PAL_OUTLINE = {
            0x00FFFFFF, 0x00FF6A58, 0x00FFD84A, 0x00FFC07A,
            0x00AEB6C4, 0x007CF07A, 0x008CC8FF, 0x00FFD23A
    };
    /**
     * Both palettes are indexed by the effect code, which doubles as the glyph-sheet row, so they
     * need one entry for each effect value 0 to 7.
     */
    private static final int[] PAL_FILL = {
            0x00FFFFFF, 0x00FFB0A0, 0x00FFFFC0, 0x00FFD8A0,
            0x00F0F2F6, 0x00D0FFC8, 0x00D0EAFF, 0x00FFF4B0
    };

    /**
     * Each per-slot array below is indexed by pool slot, and `moveSlot` must copy every one of
     * them, so a new per-slot field has to be added there too.
     */
    private static final int[] fType = new int[P];      // 0 floater / 1 popup / 2 level-up
    private static final int[] fEffect = new int[P];    // 0 normal / 1 on hero / 2 critical / 3 super effective / 4 weak / 5-7 HP, MP, coins
    private static final int[] fColor = new int[P];     // size step
    private static final String[] fText = new String[P];
    private static final int[] fPopupColor = new int[P];
    /**
     * Positions are fixed-point in eighths of a pixel, and the drawing code reads them back with
     * `>> 3`.
     */
    private static final int[] fX = new int[P];         // x*8
    private static final int[] fY = new int[P];         // y*8
    private static final int[] fVX = new int[P];        // x velocity (floater)
    private static final int[] fVY = new int[P];        // y velocity
    private static final int[] fAge = new int[P];
    private static final int[] fLife = new int[P];
    private static final boolean[] fClose = new boolean[P]; // coin icon before the text
    private static final String[] fNote = new String[P];
    private static final int[] fNoteColor = new int[P];
    private static final int[] fBorn = new int[P];

    /**
     * Slots 0 to count-1 are live. `updateEffects` keeps them packed at the front.
     */
    private static int count;

    /**
     * Tick of the last banner shown. The -100 start makes `age` large enough that the first
     * level-up always shows.
     */
    private static int levelUpCooldown = -100;

    /** Set once status flags have been shown; the pending hit chance is then ignored. */
    public static boolean tweenActive;

    /**
     * Seed for the private linear congruential generator. It is fixed, so the jitter sequence
     * repeats on every run.
     */
    private static int rseed = 12345;

    // Pending effect result for the next applyNegative command.
    private static int hitChance = 100;
    private static boolean hitCrit = false;
    private static int hitElement = -1;
    /**
     * Tick when the pending hit was set. -100 means none, because its age then exceeds the
     * one-frame freshness window.
     */
    private static int hitFrame = -100;

    // Pending tap position and timestamp for strike alignment.
    private static int lastTapX = 0;
    private static int lastTapY = 0;
    /**
     * -100 marks no pending tap, in the same way as `hitFrame`.
     */
    private static int lastTapFrame = -100;

    /**
     * Returns a value from 0 to b-1. The unsigned shift keeps the dividend non-negative, and the
     * low bits, which are the weakest in an LCG, are dropped.
     */
    private static int rnd(int b) {
        rseed = rseed * 1103515245 + 12345;
        int r = (rseed >>> 8) % b;
        return r < 0 ? -r : r;
    }

    /** Frames since a pending-effect record was set, handling clock wrap. */
    private static int age(int frame) {
        // Example: tick 3 against frame 9998 gives -9995, plus 10001 gives an age of 6.
        int a = Game.tick - frame;
        if (a < 0) {
            a += 10001;
        }
        return a;
    }

    // ============================================================
    // Pending effect results
    // ============================================================

    public static void setHitState(int hitChanceIn, boolean isCrit, int element) {
        // Record the effect result for the next damage number. `applyNegative` uses it only if
        // that number arrives within one frame.
        hitChance = hitChanceIn;
        hitCrit = isCrit;
        hitElement = element;
        hitFrame = Game.tick;
    }

    // ============================================================
    // Command routing
    // ============================================================

    public static boolean showCommand(String cmd, int strikeSlots, int x, int y) {
        // Every recognised or unrecognised command returns true. Only an exception, such as a `+`
        // digit run too long for `parseInt`, returns false.
        try {
            if (cmd == null || cmd.length() == 0) {
                return true;
            }
            // Matching is done on the lowercased copy. The fallback popups show the original
            // `cmd`, so its case is preserved on screen.
            String c = cmd.toLowerCase();
            char first = c.charAt(0);

            // "-N": a numeric damage floater at the target.
            if (first == '-' && c.length() > 1) {
                // Both "-45" and "- 45" yield "45". A non-numeric tail such as "-abc" falls
                // through to the plain popup at the end.
                String n = c.charAt(1) == ' ' ? c.substring(2) : c.substring(1);
                if (isDigits(n)) {
                    applyNegative(n, strikeSlots, x, y);
                    return true;
                }
            }
            if (c.equals("miss")) {
                addPopup("Trượt", 0x00B4BCC8, x, y - 4, 30);
                EnvironmentController.fireFx(9);
                return true;
            }
            if (c.equals("chi mang") || c.equals("baokich")) {
                strikeAt(x, y);
                return true;
            }
            if (c.equals("hieu qua cao")) {
                applyHit(x, y, 3, "Siêu hiệu quả!", 7);
                return true;
            }
            if (c.equals("xuyen giap")) {
                addPopup("Xuyên giáp", 0x008E5CC8, x, y, 20);
                return true;
            }
            if (c.equals("level-up")) {
                // The banner is suppressed if another was shown within the last 5 frames. The
                // command still counts as handled.
                if (age(levelUpCooldown) > 5) {
                    levelUpCooldown = Game.tick;
                    int s = allocSlot();
                    if (s >= 0) {
                        // Type 2 with effect 7. The stored text is not used when drawing, because
                        // `drawLevelUp` draws its own label.
                        initFloater(s, 2, 7, 0, "Lên cấp!", x, y - 10, 0, -10, 45);
                        return true;
                    }
                }
                return true;
            }
            if (c.equals("hp+")) {
                addFloater("+HP", 5, 2, x, y, false);
                EnvironmentController.fireFx(15);
                return true;
            }
            if (c.equals("mp+")) {
                addFloater("+MP", 6, 2, x, y, false);
                return true;
            }

            // "+N xp" adds experience; "+N" and coin amounts float; other suffixes pop as text.
            if (first == '+' && c.length() > 1) {
                // Scan the leading digits. For "+25 xu", i stops at 3, so digits is "25" and kind
                // is "xu".
                int i = 1;
                while (i < c.length() && c.charAt(i) >= '0' && c.charAt(i) <= '9') {
                    i++;
                }
                String digits = c.substring(1, i);
                String kind = c.substring(i).trim();
                if (digits.length() > 0) {
                    if (kind.equals("xp")) {
                        AutoHud.addExp(Integer.parseInt(digits));
                        return true;
                    }
                    if (kind.length() == 0) {
                        // A bare amount floats with its leading plus sign, using the HP palette.
                        addFloater(c, 5, 2, x, y, false);
                        return true;
                    }
                    if (kind.equals("xu") || kind.equals("vàng") || kind.equals("poké xu")) {
                        // Coin amounts drop their suffix and set the large flag, which draws a
                        // coin icon before the number.
                        addFloater("+" + digits, 7, 2, x, y, true);
                        EnvironmentController.fireFx(13);
                        return true;
                    }
                    addPopup(cmd, 0x003E9A40, x, y, 30);
                    EnvironmentController.fireFx(12);
                    return true;
                }
            }
            if (first == 'h' && c.startsWith("hp-")) {
                // "hp-12" becomes "-12 HP" in effect 1's colours. Any text after the dash is
                // accepted, not just digits.
                addFloater("-" + c.substring(3) + " HP", 1, 2, x, y, false);
                return true;
            }
            addPopup(cmd, 0x004A5878, x, y, 30);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean isDigits(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char q = s.charAt(i);
            if (q < '0' || q > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests whether the point lies in a box over the hero: within 13 pixels horizontally and 1 to
     * 59 pixels above the hero's position.
     */
    private static boolean targetAtHero(int x, int y) {
        Friend hf = Game.world == null ? null : Game.world.hero;
        if (hf == null) {
            return false;
        }
        int dx = x - hf.x;
        int dy = y - hf.y;
        return dx > -14 && dx < 14 && dy > -60 && dy < 0;
    }

    /**
     * The local `color` is passed as the floater's effect code and `scale` as its size step,
     * matching `addFloater`'s parameter order.
     */
    private static void applyNegative(String amount, int strikeSlots, int x, int y) {
        int color = 0;
        // Effect 1 marks damage taken by the hero. This is chosen when the command arrived with 4
        // strike slots or lands on the hero.
        int effect = (strikeSlots == 4 || targetAtHero(x, y)) ? 1 : 0;

        // The pending chance counts only if it is at most one frame old and no status flags have
        // been shown. Otherwise 100 is neutral and falls in neither band.
        int c = age(hitFrame) <= 1 && !tweenActive ? hitChance : 100;
        boolean pendCrit = age(hitFrame) <= 1 && hitCrit;
        // A tap near this spot in the last two frames turns the number critical, and the tap is
        // consumed so it cannot affect a second number.
        if (age(lastTapFrame) <= 2 && tapNear(lastTapX, lastTapY, x, y)) {
            pendCrit = true;
            lastTapFrame = -100;
        }

        int scale = 2;
        String t = amount;
        if (effect != 0) {
            color = 1;
        }
        // Priority is critical, then the effectiveness band, then hero damage. Example: a fresh
        // chance of 160 without a crit gives effect 3 with the "Siêu hiệu quả!" note. A chance of
        // 60 gives effect 4 with the weak note.
        if (c >= 150) {
            color = 3;
        } else if (c <= 70) {
            color = 4;
        }
        if (pendCrit) {
            color = 2;
            scale = 3;
            t = amount + "!";
        }

        int idx = addFloater(t, color, scale, x, y, false);
        // A negative `idx` leaves the floater without a note.
        if (idx >= 0 && c >= 150) {
            setNote(idx, "Siêu hiệu quả!", 0x00FF9A3C);
        } else if (idx >= 0 && c <= 70) {
            setNote(idx, "Không hiệu quả lắm", 0x00B4BCC8);
        }

        // One sound per hit, picked in the same priority order. The plain case plays 5 instead of
        // 4 when the fresh pending element is 1.
        if (pendCrit) {
            EnvironmentController.fireFx(6);
        } else if (c >= 150) {
            EnvironmentController.fireFx(7);
        } else if (effect != 0) {
            EnvironmentController.fireFx(10);
        } else if (c <= 70) {
            EnvironmentController.fireFx(8);
        } else {
            EnvironmentController.fireFx(age(hitFrame) <= 1 && hitElement == 1 ? 5 : 4);
        }

        // Consume the pending result so a second number in the same frame falls back to the
        // neutral chance.
        if (age(hitFrame) <= 1) {
            hitFrame = -100;
        }
    }

    /**
     * The area is asymmetric, at most 39 pixels horizontally and 59 vertically, so a tap counts
     * even if it lands well above or below the number.
     */
    private static boolean tapNear(int ax, int ay, int x, int y) {
        int dx = ax - x;
        int dy = ay - y;
        return dx > -40 && dx < 40 && dy > -60 && dy < 60;
    }

    /**
     * A tap first tries to upgrade a number spawned in the last frame or two. If none is near, it
     * is stored for `applyNegative` to catch.
     */
    private static void strikeAt(int curX, int curY) {
        // A critical number already near the tap ends the search, so one tap cannot upgrade two
        // numbers.
        for (int i = 0; i < count; i++) {
            if (fType[i] == 0 && fAge[i] <= 1 && fEffect[i] == 2
                    && tapNear(fX[i] >> 3, fY[i] >> 3, curX, curY)) {
                return;
            }
        }
        for (int i = 0; i < count; i++) {
            // Resource floaters (effects 5 to 7) are never made critical.
            if (fType[i] == 0 && fAge[i] <= 1 && fEffect[i] != 2 && fEffect[i] != 5
                    && fEffect[i] != 6 && fEffect[i] != 7 && tapNear(fX[i] >> 3, fY[i] >> 3, curX, curY)) {
                fEffect[i] = 2;
                // Size step 3 matches the critical size that `applyNegative` uses.
                fColor[i] = 3;
                if (fText[i] != null && !fText[i].endsWith("!")) {
                    fText[i] = fText[i] + "!";
                }
                EnvironmentController.fireFx(6);
                return;
            }
        }

        // No match, so remember the tap. A damage number that arrives within two frames and nearby
        // becomes critical.
        lastTapX = curX;
        lastTapY = curY;
        lastTapFrame = Game.tick;
    }

    // ============================================================
    // Public messages
    // ============================================================

    public static void showMessage(String msg, int colorKey, int x, int y) {
        addPopup(msg, colorKey, x, y, 40);
    }

    /** Fold a targeting effect into an existing floater, else pop a text. */
    private static boolean applyHit(int x, int y, int color, String note, int sfx) {
        // The pool is scanned from the top index down. Without recycling, higher slots hold later
        // additions, so the newest matching floater wins.
        for (int i = count - 1; i >= 0; i--) {
            // A floater qualifies if it is at most 3 frames old and near the point. An existing
            // critical qualifies only when a note is supplied, so a crit can gain a note but a
            // plain crit flag leaves it as it is.
            if (fType[i] == 0 && fAge[i] <= 3
                    && (fEffect[i] == 0 || fEffect[i] == 1 || fEffect[i] == 3
                    || fEffect[i] == 4 || (fEffect[i] == 2 && note != null))
                    && tapNear(fX[i] >> 3, fY[i] >> 3, x, y)) {
                // The effect is rewritten and the sound played only on a real change: a new
                // effect, a crit, or a different note. An identical repeat still returns true, but
                // silently.
                if (fEffect[i] != color || color == 2 || (note != null && note != fNote[i])) {
                    if (color == 2) {
                        fColor[i] = 3;
                        if (fText[i] != null && !fText[i].endsWith("!")) {
                            fText[i] = fText[i] + "!";
                        }
                    }
                    // `color` here is the effect code. In `showStatus`, a crit combined with an
                    // effectiveness flag passes 2, so the floater stays critical while it gains
                    // the note.
                    fEffect[i] = color;
                    if (note != null) {
                        setNote(i, note, note == "Siêu hiệu quả!" ? 0x00FF9A3C : 0x00B4BCC8);
                    }
                    EnvironmentController.fireFx(sfx);
                    return true;
                }
                return true;
            }
        }
        // With no floater to attach to, the note becomes a popup of its own and the method reports
        // false.
        if (note != null) {
            addPopup(note, note == "Siêu hiệu quả!" ? 0x00FF9A3C : 0x00B4BCC8, x, y, 30);
        }
        return false;
    }

    private static void setNote(int i, String note, int color) {
        fNote[i] = note;
        fNoteColor[i] = color;
    }

    /** Targeting effect flags -> notes on nearby floaters. */
    public static void showStatus(int x, int y, int flags, int sfx) {
        // Setting this makes `applyNegative` ignore the pending hit chance, because the
        // effectiveness is shown here instead.
        tweenActive = true;
        // A dodge (bit 0x2) shows only its popup and overrides any other bits.
        if ((flags & 0x2) != 0) {
            addPopup("Né!", 0x00B4BCC8, x, y - 4, 30);
            EnvironmentController.fireFx(9);
            return;
        }
        // Example: flags 0x5 first marks a nearby floater critical, with sound 6. The second call
        // then keeps effect 2 and attaches the super-effective note, with sound 7.
        if ((flags & 0x1) != 0) {
            applyHit(x, y, 2, null, 6);
        }
        if ((flags & 0x4) != 0) {
            applyHit(x, y, (flags & 0x1) != 0 ? 2 : 3, "Siêu hiệu quả!", 7);
        } else if ((flags & 0x18) != 0) {
            applyHit(x, y, (flags & 0x1) != 0 ? 2 : 4,
                    (flags & 0x10) != 0 ? "Không tác dụng" : "Không hiệu quả lắm", 8);
        }
    }

    // ============================================================
    // Pool management
    // ============================================================

    private static int allocSlot() {
        // While the pool has room, the next free slot is at the end of the live prefix.
        if (count < P) {
            return count++;
        }
        // When full, the slot that has used the largest share of its life is reused. Example: age
        // 15 of 20 scores 75, age 10 of 30 scores 33, so the first is taken.
        int youngest = 0;
        for (int i = 1; i < P; i++) {
            if (fAge[i] * 100 / fLife[i] > fAge[youngest] * 100 / fLife[youngest]) {
                youngest = i;
            }
        }
        return youngest;
    }

    private static void initFloater(int i, int type, int effect, int color, String text,
                                    int x8or0, int y8or0, int vx, int vy, int life) {
        fType[i] = type;
        fEffect[i] = effect;
        fColor[i] = color;
        fText[i] = text;
        // Pixel coordinates are converted here to the eighth-pixel fixed point.
        fX[i] = x8or0 << 3;
        fY[i] = y8or0 << 3;
        fVX[i] = vx;
        fVY[i] = vy;
        fAge[i] = 0;
        fLife[i] = life;
        fClose[i] = false;
        // The note is cleared on reuse. `fPopupColor` and `fNoteColor` are left stale; they are
        // only read after `addPopup` or `setNote` writes them.
        fBorn[i] = 0;
        fNote[i] = null;
    }

    /** Pixel width a label occupies at a given glyph scale (glyph cell + spacing). */
    private static int textWidth(String s, int fs) {
        // The character step matches `drawNumber`: 3fs+1 pixels, or 3fs+2 when fs is above 2, and
        // fs+1 for a space. Example: at fs 2, "12" is 7+7 = 14 pixels wide.
        int adv = (fs * 3) + 2;
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += s.charAt(i) == ' ' ? (fs + 1) : (adv - 1 + (fs > 2 ? 1 : 0));
        }
        return w;
    }

    private static void addPopup(String text, int color, int x8, int y8, int life) {
        int i = allocSlot();
        if (i < 0) {
            return;
        }
        // Popups rise with no sideways motion. The -8 speed shrinks by 7/8 each frame (-8, -7, -6,
        // ... -1, then 0), about 4.5 pixels of rise in total.
        initFloater(i, 1, 0, 0, text, x8, y8, 0, -8, life);
        fPopupColor[i] = color;
    }

    private static int addFloater(String text, int effect, int color, int x8or0, int y8or0,
                                  boolean large) {
        // Count young floaters in a box around the spot so a new number is stacked above them
        // rather than on top.
        int nearby = 0;
        for (int i = 0; i < count; i++) {
            if (fType[i] == 0 && fAge[i] < 8) {
                int dx = (fX[i] >> 3) - x8or0;
                int dy = (fY[i] >> 3) - y8or0;
                if (dx > -24 && dx < 24 && dy > -30 && dy < 12) {
                    nearby++;
                }
            }
        }
        int i = allocSlot();
        if (i < 0) {
            return -1;
        }
        // Example: with 2 numbers nearby it starts 12 pixels higher, with a random shift of -5 to
        // +5 pixels. It gets a sideways speed of 3 to 7 eighths in a random direction, an upward
        // speed of 18 to 22 eighths, and 20 frames of life.
        initFloater(i, 0, effect, color, text,
                x8or0 + (rnd(11) - 5), y8or0 - (nearby > 3 ? 3 : nearby) * 6,
                (rnd(2) == 0 ? -1 : 1) * (3 + rnd(5)), -18 - rnd(5), 20);
        fClose[i] = large;
        return i;
    }

    // ============================================================
    // Simulation
    // ============================================================

    public static void updateEffects() {
        int out = 0;
        for (int i = 0; i < count; i++) {
            // A slot is dropped once its age reaches its life. Live slots are copied down in
            // order, so the pool stays packed without reordering.
            fAge[i]++;
            if (fAge[i] < fLife[i]) {
                if (fType[i] == 0) {
                    fX[i] += fVX[i];
                    fY[i] += fVY[i];
                    // Damage floaters slow as they rise. Their upward speed is capped at -3 so
                    // they never fall, and sideways drift decays by 7/8 each frame.
                    fVY[i] += 2;
                    if (fVY[i] > -3) {
                        fVY[i] = -3;
                    }
                    fVX[i] = fVX[i] * 7 / 8;
                } else {
                    fY[i] += fVY[i];
                    fVY[i] = fVY[i] * 7 / 8;
                }
                if (out != i) {
                    moveSlot(i, out);
                }
                out++;
            }
        }
        // Clear strings in the freed tail so the dropped text can be collected.
        for (int i = out; i < count; i++) {
            fText[i] = null;
            fNote[i] = null;
        }
        count = out;
    }

    private static void moveSlot(int src, int dst) {
        fType[dst] = fType[src];
        fEffect[dst] = fEffect[src];
        fColor[dst] = fColor[src];
        fText[dst] = fText[src];
        fPopupColor[dst] = fPopupColor[src];
        fX[dst] = fX[src];
        fY[dst] = fY[src];
        fVX[dst] = fVX[src];
        fVY[dst] = fVY[src];
        fAge[dst] = fAge[src];
        fLife[dst] = fLife[src];
        fClose[dst] = fClose[src];
        fBorn[dst] = fBorn[src];
        fNote[dst] = fNote[src];
        fNoteColor[dst] = fNoteColor[src];
    }

    // ============================================================
    // Rendering
    // ============================================================

    /** Frames left for the floater last drawn; the font renderer fades with it. */
    private static int remaining = 20;

    /**
     * Draws all live floaters in screen coordinates, skipping those off
     * screen. Without the font backend, numbers come from the glyph sprite
     * sheet and blink during their last frames.
     */
    public static void render(Graphics g) {
        boolean unicode = TextBackend.instance != null;
        for (int i = 0; i < count; i++) {
            try {
                int a = fAge[i];
                int rem = fLife[i] - a;
                // Without the font backend, a floater with fewer than 6 frames left is skipped on
                // odd ages, which makes it blink. With the backend it is always drawn and fades
                // through `tintColor` instead.
                if (unicode || rem >= 6 || (a & 0x1) != 1) {
                    int sx = MapLabels.scaleX(fX[i] >> 3);
                    int sy = MapLabels.scaleY(fY[i] >> 3);
                    // Cull with a margin so wide labels that are partly on screen are still drawn.
                    if (sx < -60 || sx > Game.screenWidth + 60
                            || sy < -20 || sy > Game.screenHeight + 40) {
                        continue;
                    }
                    if (fType[i] == 0) {
                        int fs = fColor[i];
                        // Each floater is drawn one size step larger for its first two frames.
                        if (a < 2) {
                            fs++;
                        }
                        remaining = rem;
                        drawNumber(g, fText[i], fEffect[i], fs, sx, sy, fClose[i]);
                        if (fNote[i] != null) {
                            drawLabel(g, i, fs, sx, sy, rem);
                        }
                    } else if (fType[i] == 1) {
                        drawBanner(g, fText[i], fPopupColor[i], sx, sy, rem);
                    } else {
                        drawLevelUp(g, sx, sy, a);
                    }
                }
            } catch (Throwable t) {
                // Forcing the age to its life makes the next `updateEffects` remove this slot.
                fAge[i] = fLife[i]; // drop a broken floater
            }
        }
    }

    private static float textSize(int index) {
        // Font size grows by 1.2 per size step. Example: step 3 on a small screen gives 5.5 + 3.6
        // = 9.1.
        return (UiHelper.isLargeScreen() ? 6.1f : 5.5f) + index * 1.2f;
    }

    private static int tintColor(int color, int rem) {
        // In the last three frames the colour is blended toward the dark outline colour, with
        // weight 4 - rem out of 5 passed to `lerpColor`: rem 3 gives 1, rem 1 gives 3.
        return rem < 4 ? UiDrawing.lerpColor(color, 0x00121828, 4 - rem, 5) : color;
    }

    private static void drawLabel(Graphics g, int i, int fs, int sx, int sy, int rem) {
        float textSize = textSize(fs);
        String damage = fText[i];
        // The width includes the 10 pixels that `drawNumberPlain` shifts for the coin icon, so the
        // note starts just past the drawn number.
        int bodyWidth = damage == null ? 0 : MapLabels.textWidth(damage, textSize, 2) + (fClose[i] ? 10 : 0);
        float labelSize = UiHelper.isLargeScreen() ? 6.8f : 6.0f;
        int damageHeight = MapLabels.lineHeight(textSize);
        int labelHeight = MapLabels.lineHeight(labelSize);
        // The note sits 3 pixels right of the number and is centred vertically on the number's
        // line.
        MapLabels.drawOutlinedText(g, fNote[i], sx + bodyWidth / 2 + 3,
                sy - damageHeight + ((damageHeight - labelHeight) / 2) + 1,
                labelSize, 1, tintColor(fNoteColor[i], rem), 0x00121828, 0);
    }

    private static void drawBanner(Graphics g, String text, int popupColor,
                                   int sx, int sy, int rem) {
        // Fallback when no font backend exists: a text button sized to the light font, with its
        // bottom edge on the anchor point. Nothing is drawn if that font is missing too.
        if (TextBackend.instance == null) {
            Fonts font = Fonts.light;
            if (font == null) {
                return;
            }
            int w = font.stringWidth(text) + 10;
            int h = font.height() + 2;
            UiDrawing.drawTextButton(g, sx - w / 2, sy - h, w, h, popupColor, text);
            return;
        }

        float textSize = UiHelper.isLargeScreen() ? 7.0f : 6.4f;
        int color = popupColor;
        // Dark popup colours are lightened two fifths of the way toward white so they stay
        // readable against the dark outline.
        if (UiDrawing.luminance(color) < 150) {
            color = UiDrawing.lerpColor(color, 0x00FFFFFF, 2, 5);
        }
        MapLabels.drawOutlinedText(g, text, sx, sy - MapLabels.lineHeight(textSize), textSize, 1,
                tintColor(color, rem), 0x00121828, 2);
    }

    private static void drawLevelUp(Graphics g, int sx, int sy, int a) {
        String level = "Lên cấp!";

        if (TextBackend.instance != null) {
            float levelSize = UiHelper.isLargeScreen() ? 9.0f : 8.2f;
            int levelHeight = MapLabels.lineHeight(levelSize);
            int levelWidth = MapLabels.textWidth(level, levelSize, 2);
            // The colour swaps between two yellows every 3 frames. The side dashes shift outward
            // by 0 to 2 pixels over each 6-frame cycle.
            int c = (a / 3) % 2 == 0 ? 0x00FFD23A : 0x00FFF1A0;
            g.setColor(c);
            int off = levelWidth / 2 + 3 + a % 6 / 2;
            g.drawLine(sx - off, sy - levelHeight / 2, sx - off - 5, sy - levelHeight / 2);
            g.drawLine(sx + off, sy - levelHeight / 2, sx + off + 5, sy - levelHeight / 2);
            MapLabels.drawOutlinedText(g, level, sx, sy - levelHeight, levelSize, 2, c, 0x00121828, 2);
            return;
        }

        Fonts font = Fonts.light;
        if (font == null) {
            return;
        }
        int w = font.stringWidth(level) + 16;
        int h = font.height() + 6;
        // The fallback path flashes in the same way, adds diagonal strokes and alternates the
        // button colour every 4 frames.
        int c = (a / 3) % 2 == 0 ? 0x00FFC824 : 0x00FFE452;
        g.setColor(c);
        int off = w / 2 + 4 + a % 6;
        g.drawLine(sx - off, sy - h / 2, sx - off - 6, sy - h / 2);
        g.drawLine(sx + off, sy - h / 2, sx + off + 6, sy - h / 2);
        g.drawLine(sx - off + 2, sy - h, sx - off - 3, sy - h - 5);
        g.drawLine(sx + off - 2, sy - h, sx + off + 3, sy - h - 5);
        UiDrawing.drawTextButton(g, sx - w / 2, sy - h, w, h,
                (a / 4) % 2 == 0 ? 0x00F0A800 : 0x00FFC820, level);
    }

    // ============================================================
    // Glyph sprites
    // ============================================================

    private static final String GLYPHS = "0123456789+-!EXPHM ";
    // 3x5 bitmaps, one bit per cell, top-left cell in bit 14.
    private static final int[] GLYPH_DATA = {
            0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7292,
            0x7BEF, 0x7BCF, 0x05D0, 0x01C0, 0x2482, 0x79E7, 0x5AAD, 0x7BE4,
            0x5BED, 0x5FED, 0
    };
    /**
     * There are 8 palette rows by 3 scales (2 to 4), so the cache holds 24 sheets. The index for
     * row 7 at scale 4 is 23.
     */
    private static final Image[] glyphSprites = new Image[3 * 8]; // ty*3+scale-2

    /** Builds and caches the glyph sheet for a palette row and scale. */
    private static Image buildGlyphImage(int ty, int scale) {
        // The scale is clamped so the cache index stays within its three columns per row.
        if (scale < 2) {
            scale = 2;
        }
        if (scale > 4) {
            scale = 4;
        }
        int ci = ty * 3 + (scale - 2);
        if (glyphSprites[ci] != null) {
            return glyphSprites[ci];
        }
        int cols = GLYPHS.length();
        // Each glyph cell has a 1-pixel border on every side for the outline. Example: at scale 2
        // a cell is 8 by 12 pixels and the sheet is 19 cells wide.
        int cell = scale * 3 + 2;
        int cellH = scale * 5 + 2;
        int imgW = cell * cols;
        int[] pixels = new int[imgW * cellH];
        int body = 0xFF000000 | PAL_OUTLINE[ty];
        int top = 0xFF000000 | PAL_FILL[ty];
        int shadow = 0xFF101420;

        for (int c = 0; c < cols; c++) {
            int mask = GLYPH_DATA[c];
            int ox = c * cell;
            // Dark outline first, then the two-tone glyph body over it.
            for (int r = 0; r < 5; r++) {
                for (int co = 0; co < 3; co++) {
                    // Bit 14 - (r*3 + co) addresses row r, column co. The shadow block is scale+2
                    // pixels square, so it extends one pixel beyond the body cell on each side.
                    if ((mask >> (14 - (r * 3 + co)) & 1) != 0) {
                        for (int py = r * scale; py < r * scale + scale + 2; py++) {
                            for (int px = co * scale; px < co * scale + scale + 2; px++) {
                                pixels[py * imgW + ox + px] = shadow;
                            }
                        }
                    }
                }
            }
            for (int r = 0; r < 5; r++) {
                for (int co = 0; co < 3; co++) {
                    if ((mask >> (14 - (r * 3 + co)) & 1) != 0) {
                        for (int py = 0; py < scale; py++) {
                            // Pixel rows in the glyph's upper half take the highlight colour and
                            // the rest the body colour. Example: at scale 2, rows 0 to 4 are
                            // highlight.
                            int color = (r * scale + py < 5 * scale / 2) ? top : body;
                            for (int px = 0; px < scale; px++) {
                                pixels[(r * scale + py + 1) * imgW + ox + co * scale + px + 1] = color;
                            }
                        }
                    }
                }
            }
        }

        // Pixels left at zero have zero alpha, so cell gaps are transparent because alpha
        // processing is on.
        glyphSprites[ci] = Image.createRGBImage(pixels, imgW, cellH, true);
        return glyphSprites[ci];
    }

    /**
     * Renders a floater's text from the glyph sheet, or with the outlined
     * font when the font backend is present; an optional coin icon leads.
     */
    private static void drawNumber(Graphics g, String text, int ty, int fs, int sx, int sy,
                                   boolean bubble) {
        // With the font backend present, glyph sheets are never built.
        if (TextBackend.instance != null) {
            drawNumberPlain(g, text, ty, fs, sx, sy, bubble);
            return;
        }

        if (fs > 4) {
            fs = 4;
        }
        // The effect code selects the palette row of the sheet.
        Image glyphs = buildGlyphImage(ty, fs);

        int advance = (fs * 3) + 2;
        int cellH = fs * 5 + 2;
        int textWidth = textWidth(text, fs) + (bubble ? 9 : 0);
        int x = sx - textWidth / 2;
        int y = sy - cellH;

        if (bubble) {
            int cy = y + cellH / 2;
            g.setColor(0x00101420);
            g.fillArc(x, cy - 4, 9, 9, 0, 360);
            g.setColor(0x00F0B400);
            g.fillArc(x + 1, cy - 3, 7, 7, 0, 360);
            g.setColor(0x00FFF0A0);
            g.fillRect(x + 3, cy - 2, 2, 3);
            x += 10;
        }

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                x += fs + 1;
                continue;
            }
            // Lowercase letters are mapped to the sheet's uppercase glyphs. Characters not in
            // `GLYPHS` fall back to the last, blank glyph, so they take space but draw nothing.
            if (ch >= 'a' && ch <= 'z') {
                ch = (char) (ch - 32);
            }
            int gi = GLYPHS.indexOf(ch);
            if (gi < 0) {
                gi = GLYPHS.length() - 1;
            }
            // A cell is exactly `advance` pixels wide, so glyph gi starts at gi*advance on the
            // sheet.
            g.drawRegion(glyphs, gi * advance, 0, advance, cellH, Sprite.TRANS_NONE,
                    x, y, Graphics.TOP | Graphics.LEFT);
            // The step matches `textWidth`, so the centring computed above lines up with what is
            // drawn.
            x += advance - 1 + (fs > 2 ? 1 : 0);
        }
    }

    private static void drawNumberPlain(Graphics g, String text, int ty, int fs, int sx, int sy,
                                        boolean bubble) {
        // Font path: the size comes from the step, and the colour is the effect's body colour
        // faded by `remaining`.
        float textSize = textSize(fs);
        int textWidth = MapLabels.textWidth(text, textSize, 2) + (bubble ? 10 : 0);
        int textHeight = MapLabels.lineHeight(textSize);
        int x = sx - textWidth / 2;
        int y = sy - textHeight;

        if (bubble) {
            int centreY = y + textHeight / 2;
            g.setColor(0x00121828);
            g.fillArc(x, centreY - 4, 9, 9, 0, 360);
            g.setColor(0x00F0B400);
            g.fillArc(x + 1, centreY - 3, 7, 7, 0, 360);
            g.setColor(0x00FFF0A0);
            g.fillRect(x + 3, centreY - 2, 2, 3);
            x += 10;
        }

        MapLabels.drawOutlinedText(g, text, x, y, textSize, 2,
                tintColor(PAL_OUTLINE[ty], remaining), 0x00121828, 0);
    }

}

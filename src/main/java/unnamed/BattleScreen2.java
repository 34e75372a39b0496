/*
 * Plays back a two-sided turn battle by taking ChatLine events off the head of MatchState.eventLog
 * one at a time and animating each for a time scaled by playbackSpeed. Each frame, paint runs
 * updateEvents (apply the finished event to the local hp/status/activeSlot mirrors, start the next
 * one and plan its movement), then lays out panels and the walkable band, lets idle units wander,
 * and draws background, units, effects, panels, banner, controls and result dialog. The mirrors
 * trail MatchState on purpose, so bars and sprites change only as events finish; syncFromMatch
 * realigns them once the queue is empty. startBattle must run before playback so the mirrors are
 * seeded and the send-out events lead the queue.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single shared screen; its battle state lives in static fields, so the static helpers and the
 * instance's paint methods read and write the same values.
 */
public final class BattleScreen2 extends MenuScreen {
    /**
     * Created lazily by getInstance and reused for every battle.
     */
    public static BattleScreen2 instance;
    /**
     * When positive, now() returns this instead of the wall clock, so every time-driven animation
     * holds still.
     */
    public static long frozenTime;
    /**
     * Indexed [side][position]; side 0 is drawn in playerPanel and owns the controls, side 1 is
     * drawn in enemyPanel. These values lag MatchState until each event is applied.
     */
    static final int[][] hp = new int[2][3], status = new int[2][3];
    /**
     * Position (0 to 2) of the unit each side has on the field; applyEvent clamps it to that
     * range.
     */
    static final int[] activeSlot = new int[2];
    /**
     * True while a side has no unit standing; such a unit is skipped by wandering, drawing and the
     * spacing test in canPlaceAt.
     */
    static final boolean[] absent = new boolean[2];
    /**
     * Foot point of each unit: x is the sprite's horizontal centre and y its bottom edge, as
     * canPlaceAt derives the box from them.
     */
    static final int[] unitX = new int[2], unitY = new int[2];
    static final int[] restX = new int[2], restY = new int[2];
    /**
     * A unit may wander only once the clock is 700 ms past this value; resetPosition sets it 700
     * ms ahead, so a fresh unit waits 1400 ms.
     */
    static final long[] idleSince = new long[2];
    /**
     * False makes the next updateIdle put both units back at their base positions; a screen
     * resize, a background shift or a new battle clears it.
     */
    static boolean positioned;
    static long seed = 1L;
    /**
     * Time of the previous updateIdle, used to cap how far a unit may step in one frame.
     */
    static long lastTick;
    /**
     * Event now being animated, already removed from the log; its effect on the mirrors is applied
     * only when it finishes or is skipped.
     */
    static ChatLine current;
    static long eventStart;
    /**
     * Side whose unit moves during current, or -1; applyEvent commits moveTo for this side when
     * the event ends.
     */
    static int movingSide = -1;
    /**
     * {x, y} of the planned move; paintUnit interpolates from moveFrom to moveTo with the event's
     * progress.
     */
    static final int[] moveFrom = new int[2];
    static final int[] moveTo = new int[2];
    /**
     * Content bounds from UiWidgets; controlsTop is where the bottom control panel starts, and the
     * field runs from fieldTop down to one spacing above it.
     */
    static int areaLeft, areaTop, areaRight, areaBottom;
    static int controlsTop, fieldTop, fieldBottom;
    /**
     * Screen size seen by the last layoutArea, compared each frame to spot a resize.
     */
    static int lastWidth, lastHeight;
    /**
     * Vertical band for units: a foot may be at most walkBottom, and the sprite top (foot minus
     * size) at least walkTop.
     */
    static int walkTop, walkBottom;
    static int panelHeight;
    /**
     * Rectangles as {x, y, width, height}, rebuilt each paint; units must stay clear of them.
     */
    static int[] enemyPanel = new int[4], playerPanel = new int[4];
    /**
     * Three colours per arena theme: [0] fills above the artwork or horizon, [1] draws the horizon
     * strip and platform ellipses, [2] fills the whole screen first. The theme index is clamped to
     * the eight rows.
     */
    static final int[][] THEME_COLORS = {{9225968, 6064698, 7911504}, {14203016, 9071172, 13148272},
            {10146032, 4882104, 5937880}, {2764864, 13148192, 8029332}, {13165812, 9089224, 14479096},
            {3807764, 13125656, 5911592}, {6970016, 5917290, 9075338}, {1971760, 4864618, 3812948}};
    /**
     * Integer magnification and top-left corner of the background artwork, whose layout units are
     * 800 wide.
     */
    static int bgScale, bgX, bgY;
    /**
     * Starting at Integer.MIN_VALUE means the first background position always counts as a change
     * and clears positioned.
     */
    static int lastBgX = Integer.MIN_VALUE;
    static int lastBgY = Integer.MIN_VALUE;
    /**
     * True once the battle has ended and every event has played; it hides the close button and
     * disables the controls.
     */
    static boolean resultShown;
    static Image scaledBackground;
    /**
     * Path and scale of scaledBackground, joined as path@scale, so the image is rescaled only when
     * either changes.
     */
    static String scaledBackgroundKey = "";
    /**
     * Scaled effect and icon sheets keyed path@factor; scaledCached empties it entirely once it
     * passes 32 entries.
     */
    static final Hashtable scaledCache = new Hashtable();
    /**
     * Label per status code, indexed by value; index 0 is empty and only codes above 0 are shown.
     */
    static final String[] STATUS_NAMES = {"", "Bỏng!", "Trúng độc!", "Tê liệt!", "Ngủ!", "Đóng băng!", "Lú lẫn!", "Choáng!"};
    /**
     * Further rectangles unit placement must avoid: the replay speed button, the turn banner and
     * the top-right close button.
     */
    static int[] speedRect = new int[4];
    static int[] bannerRect = new int[4];
    static int[] menuRect = new int[4];
    /**
     * The unlock notice beside the speed button shows for 1800 ms after unlockNoticeTime; a value
     * of 0 or less hides it.
     */
    static long unlockNoticeTime;
    static int unlockLevel;
    static int unlockSpeed;

    public static BattleScreen2 getInstance() {
        if (instance == null) instance = new BattleScreen2();
        return instance;
    }

    /**
     * Shows the screen only when it is not already the current screen, so calling this during a
     * battle does not show it again.
     */
    public static void open() {
        BattleScreen2 screen = getInstance();
        if (Game.currentScreen != screen) screen.show();
    }

    /**
     * All animation reads time through here so frozenTime can stop it.
     */
    static long now() {
        return frozenTime > 0L ? frozenTime : System.currentTimeMillis();
    }

    /**
     * On low memory, screen shake, the hit flash and scaled effect sheets are skipped.
     */
    static boolean isLowEnd() {
        return Log.lowMemory;
    }

    /**
     * Seeds the hp/status mirrors from MatchState (empty slots count as 0), marks both sides
     * absent, and builds one send-out event per side, side 1 first. Both are inserted at the front
     * of eventLog in that order, so a log of [A, B] becomes [side 1 send-out, side 0 send-out, A,
     * B] and both units appear before any queued action.
     */
    public static void startBattle() {
        for (int side = 0; side < 2; ++side) {
            for (int pos = 0; pos < 3; ++pos) {
                UnitSlot u = MatchState.slotGrid[side][pos];
                hp[side][pos] = u == null ? 0 : u.hp;
                status[side][pos] = u == null ? 0 : u.status;
            }
            activeSlot[side] = MatchState.activeSide[side];
            absent[side] = true;
        }
        // Forces updateIdle to place units at their base points on the next frame.
        positioned = false;
        current = null;
        seed = MatchState.matchKey * 2654435761L + 7L;
        Vector vector = new Vector();
        for (int side = 1; side >= 0; --side) {
            ChatLine chatLine = new ChatLine();
            chatLine.type = 1;
            chatLine.side = side;
            chatLine.value = MatchState.activeSide[side];
            // Flag 2 marks a quick switch: it lasts 1100 ms instead of 1900, skips the throw
            // animation, and does not re-centre the other unit.
            chatLine.flags = 2;
            UnitSlot unitSlot = MatchState.slotGrid[side][MatchState.activeSide[side]];
            chatLine.text = side == 1 ? new StringBuffer().append(MatchState.opponentName).append(" đưa ").append(unitSlot == null ? "" : unitSlot.name).append(" ra!").toString() : new StringBuffer().append("Tiến lên, ").append(unitSlot == null ? "" : unitSlot.name).append("!").toString();
            vector.addElement(chatLine);
        }
        // Inserting at index i keeps the built order at the head of the log.
        for (int i = 0; i < vector.size(); ++i) MatchState.eventLog.insertElementAt(vector.elementAt(i), i);
    }

    /**
     * Applies the current event and every queued one at once, in order, then copies MatchState so
     * any gap between the event stream and the final state closes. No movement is planned for
     * skipped events.
     */
    public static void skipEvents() {
        if (current != null) {
            applyEvent(current);
            current = null;
        }
        while (MatchState.eventLog.size() > 0) {
            ChatLine chatLine = (ChatLine) MatchState.eventLog.elementAt(0);
            MatchState.eventLog.removeElementAt(0);
            applyEvent(chatLine);
        }
        syncFromMatch();
    }

    public static boolean hasPendingEvents() {
        return current != null || MatchState.eventLog.size() > 0;
    }

    /**
     * Puts a side at its base point and delays its wandering; with the 700 ms check in updateIdle,
     * it stays still for 1400 ms.
     */
    static void resetPosition(int side) {
        unitX[side] = baseX(side);
        unitY[side] = baseY(side);
        restX[side] = unitX[side];
        restY[side] = unitY[side];
        idleSince[side] = now() + 700L;
    }

    /**
     * Commits an event to the local mirrors. A negative side is treated as side 0.
     */
    static void applyEvent(ChatLine chatLine) {
        int side = chatLine.side < 0 ? 0 : chatLine.side;
        // The move planned for this event ends at moveTo when there is room; attacks (type 2)
        // always land there, since the contact point sits inside the spacing canPlaceAt requires.
        if (movingSide >= 0 && positioned) {
            if (canPlaceAt(movingSide, moveTo[0], moveTo[1]) || chatLine.type == 2) {
                unitX[movingSide] = moveTo[0];
                unitY[movingSide] = moveTo[1];
            }
            movingSide = -1;
        }
        switch (chatLine.type) {
            case 1: {
                // Send-out or switch: the slot from the event is clamped to 0..2.
                activeSlot[side] = Math.max(0, Math.min(2, chatLine.value));
                if (positioned) {
                    resetPosition(side);
                    // A full switch also sends the opposing unit back to its base, matching the
                    // reposition paintUnit shows for it; a quick switch leaves it where it is.
                    if ((chatLine.flags & 2) == 0 && !absent[1 - side]) resetPosition(1 - side);
                }
                absent[side] = false;
                break;
            }
            case 3:
            case 8: {
                // Damage, floored at zero: 30 HP hit for 45 ends at 0.
                hp[side][activeSlot[side]] = Math.max(0, hp[side][activeSlot[side]] - chatLine.value);
                break;
            }
            case 5: {
                // Only codes 1 to 5 are stored; other values are shown by the effect code but do
                // not change the unit's status.
                if (chatLine.value >= 1 && chatLine.value <= 5) status[side][activeSlot[side]] = chatLine.value;
                break;
            }
            case 7: {
                // Healing is capped at the active unit's maxHp.
                hp[side][activeSlot[side]] = Math.min(maxHp(side), hp[side][activeSlot[side]] + chatLine.value);
                break;
            }
            // Faint: HP goes to 0 and the side counts as absent until the next send-out.
            case 9: {
                hp[side][activeSlot[side]] = 0;
                absent[side] = true;
                break;
            }
            default:
                break;
        }
        // Each event makes both units pause their wandering for 700 ms.
        idleSince[0] = idleSince[1] = now();
    }

    /**
     * Picks where the acting unit moves during an event, along the line to its opponent. dist is
     * at least 1 so the divisions hold when both stand on one point. With sizes 80 and 80 and the
     * opponent 300 px to the right, a contact attack stops 72 px short of it.
     */
    static void planMovement(ChatLine chatLine) {
        movingSide = -1;
        // Nothing moves before units are placed or for events that belong to neither side.
        if (!positioned || chatLine.side < 0 || chatLine.side > 1) return;
        int side = chatLine.side;
        int other = 1 - side;
        int dx = unitX[other] - unitX[side];
        int dy = unitY[other] - unitY[side];
        int dist = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
        int size = spriteSize(side);
        int targetX = unitX[side];
        int targetY = unitY[side];
        if (chatLine.type == 2 && !absent[other]) {
            // Style 0 closes to contact at 45% of the two sizes combined; style 1 steps back a
            // ninth of the area width before firing; any other attack style does not move.
            if (chatLine.style == 0) {
                int contact = (spriteSize(other) + size) * 45 / 100;
                targetX = unitX[other] - dx * contact / dist;
                targetY = unitY[other] - dy * contact / dist;
            } else if (chatLine.style == 1) {
                int charge = (areaRight - areaLeft) / 9;
                targetX = unitX[side] - dx * charge / dist;
                targetY = unitY[side] - dy * charge / dist;
            } else return;
        } else if (chatLine.type == 4) {
            // A miss steps sideways, perpendicular to the opponent with half the vertical amount;
            // if that spot is blocked, it tries the mirror side.
            int dodge = size * 3 / 4;
            targetX = unitX[side] - dy * dodge / dist;
            targetY = unitY[side] + dx * dodge / dist / 2;
            if (!canPlaceAt(side, targetX, targetY)) {
                targetX = unitX[side] + dy * dodge / dist;
                targetY = unitY[side] - dx * dodge / dist / 2;
            }
        } else if ((chatLine.type == 3 || chatLine.type == 8) && chatLine.value > 0) {
            // A damaging hit pushes the unit back by a third of its size, away from the attacker.
            int recoil = size / 3;
            targetX = unitX[side] - dx * recoil / dist;
            targetY = unitY[side] - dy * recoil / dist;
        } else return;

        // The target is clamped so the sprite stays 2 px inside the area and its top and foot stay
        // within the walk band.
        targetX = Math.max(areaLeft + size / 2 + 2, Math.min(areaRight - size / 2 - 2, targetX));
        targetY = Math.max(walkTop + size + 2, Math.min(walkBottom, targetY));
        // Moves other than attacks that would collide fall back to the current spot, so the unit
        // stays put while movingSide is still set.
        if (chatLine.type != 2 && !canPlaceAt(side, targetX, targetY)) {
            targetX = unitX[side];
            targetY = unitY[side];
        }
        movingSide = side;
        moveFrom[0] = unitX[side];
        moveFrom[1] = unitY[side];
        moveTo[0] = targetX;
        moveTo[1] = targetY;
    }

    /**
     * Copies HP and status from MatchState for each occupied slot and recomputes the active slot.
     * A side counts as absent when its active slot is empty or at 0 HP.
     */
    static void syncFromMatch() {
        for (int side = 0; side < 2; ++side) {
            for (int pos = 0; pos < 3; ++pos) {
                UnitSlot u = MatchState.slotGrid[side][pos];
                if (u != null) {
                    hp[side][pos] = u.hp;
                    status[side][pos] = u.status;
                }
            }
            activeSlot[side] = MatchState.activeSide[side];
            UnitSlot u2 = MatchState.slotGrid[side][activeSlot[side]];
            absent[side] = u2 == null || u2.hp <= 0;
        }
    }

    /**
     * Time in ms an event takes at speed 100; a full switch (1900) is the longest.
     */
    static int eventDuration(ChatLine chatLine) {
        switch (chatLine.type) {
            case 0: {
                return 700;
            }
            case 1: {
                return (chatLine.flags & 2) != 0 ? 1100 : 1900;
            }
            case 2: {
                return 850;
            }
            case 3: {
                return 1000;
            }
            case 5:
            case 10: {
                return 1000;
            }
            case 9: {
                return 1100;
            }
            default: {
                return 900;
            }
        }
    }

    /**
     * Playback rate as a percentage: the mode multiplies it, and each queued event beyond six adds
     * 15. Mode 2 with 10 queued gives 260, so an 850 ms attack plays in about 327 ms.
     */
    static int playbackSpeed() {
        return 100 * Math.max(1, MatchState.mode) + Math.max(0, MatchState.eventLog.size() - 6) * 15;
    }

    /**
     * Advances the queue once per frame: when the current event's scaled time is used up, it is
     * applied, and the next one starts in the same frame so no idle frame falls between events.
     */
    static void updateEvents(long time) {
        // With animations turned off, the whole queue is resolved at once.
        if (MatchState.skipAnimations && hasPendingEvents()) {
            skipEvents();
            return;
        }
        if (current != null && (time - eventStart) * playbackSpeed() / 100L >= eventDuration(current)) {
            applyEvent(current);
            current = null;
        }
        if (current == null && MatchState.eventLog.size() > 0) {
            current = (ChatLine) MatchState.eventLog.elementAt(0);
            MatchState.eventLog.removeElementAt(0);
            eventStart = time;
            planMovement(current);
        }
        // With nothing left to play, the mirrors are reset from MatchState each frame.
        if (current == null && MatchState.eventLog.size() == 0) syncFromMatch();
    }

    /**
     * Fraction of the current event played, scaled by playbackSpeed and clamped to 0..1; it is 1
     * when no event is playing.
     */
    static float eventProgress(long time) {
        if (current == null) return 1.0f;
        float progress = (time - eventStart) * playbackSpeed() / 100.0f / eventDuration(current);
        return progress < 0.0f ? 0.0f : (progress > 1.0f ? 1.0f : progress);
    }

    /**
     * The controls take the bottom controlsHeight of the content area, and the field ends one
     * spacing above them. A change of screen size forces units back to their base points.
     */
    static void layoutArea(int controlsHeight) {
        areaLeft = UiWidgets.getContentLeft();
        areaTop = UiWidgets.getContentTop();
        areaRight = UiWidgets.getContentRight();
        areaBottom = UiWidgets.getContentBottom();
        controlsTop = areaBottom - controlsHeight;
        fieldTop = areaTop;
        fieldBottom = controlsTop - UiWidgets.spacing();
        if (lastWidth != Game.screenWidth || lastHeight != Game.screenHeight) {
            lastWidth = Game.screenWidth;
            lastHeight = Game.screenHeight;
            positioned = false;
        }
    }

    /**
     * Scale is 1 below a 1200 px width: at 1280 it is 2, so the 1600 px wide art sits at bgX =
     * -160, centred and cropped. The art's bottom, taken as 340 units, overlaps fieldBottom by 8
     * units.
     */
    static void layoutBackground() {
        int scale = Math.max(1, Game.screenWidth / 600);
        bgScale = scale;
        bgX = (Game.screenWidth - 800 * scale) / 2;
        bgY = fieldBottom - 340 * scale + scale * 8;
    }

    // Area of the background artwork that must stay clear of the player panel.
    static int[] backgroundFeatureRect() {
        int scale = bgScale;
        return new int[]{bgX + 458 * scale, bgY + 158 * scale, 70 * scale, 26 * scale};
    }

    /**
     * Strict comparisons, so rectangles that only share an edge do not count as overlapping.
     */
    static boolean intersects(int[] a, int[] b) {
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    /**
     * When the loaded artwork's marked area overlaps the player panel, the art slides left by the
     * overlap. It slides no further than the art extends past the right screen edge, so no blank
     * strip opens there. If it still overlaps, the art drops below the panel. A moved background
     * invalidates unit positions.
     */
    static void avoidPlayerPanel() {
        if (SpriteCache.getImage(backgroundPath()) == null || playerPanel == null) return;
        int[] handBox = backgroundFeatureRect();
        if (!intersects(handBox, playerPanel)) return;
        int rightEdge = bgX + 800 * bgScale - Game.screenWidth;
        int needed = handBox[0] + handBox[2] - (playerPanel[0] - 6);
        bgX -= Math.max(0, Math.min(needed, rightEdge));
        handBox = backgroundFeatureRect();
        if (intersects(handBox, playerPanel)) bgY += playerPanel[1] + playerPanel[3] + 6 - handBox[1];
        if (bgX != lastBgX || bgY != lastBgY) {
            lastBgX = bgX;
            lastBgY = bgY;
            positioned = false;
        }
    }

    /**
     * Horizontal base point: 310 or 490 art units in when the artwork is loaded, otherwise 29% or
     * 71% of the area width. It is clamped so the sprite keeps 4 px from the area edges.
     */
    static int baseX(int side) {
        int value = bgX + (side == 1 ? 490 : 310) * bgScale;
        if (SpriteCache.getImage(backgroundPath()) == null) value = areaLeft + (areaRight - areaLeft) * (side == 1 ? 71 : 29) / 100;
        return Math.max(areaLeft + spriteSize(side) / 2 + 4, Math.min(areaRight - spriteSize(side) / 2 - 4, value));
    }

    /**
     * Vertical base point: 292 or 168 art units down when the artwork is loaded, otherwise 84% or
     * 50% of the field height, then clamped into the walk band.
     */
    static int baseY(int side) {
        int value = bgY + (side == 1 ? 168 : 292) * bgScale;
        if (SpriteCache.getImage(backgroundPath()) == null) value = fieldTop + (fieldBottom - fieldTop) * (side == 1 ? 50 : 84) / 100;
        int size = spriteSize(side);
        return Math.max(walkTop + size + 2, Math.min(walkBottom, value));
    }

    // Whole-number sprite magnification, in percent.
    static int spriteScale(int side) {
        // Picks the whole multiple n of the sprite's base size closest to a target of a seventh of
        // the screen height, reduced for small sprites and raised for large ones. With
        // screenHeight 640 and base 40, target = 91: n = 2 gives 80, which is closer than 120, so
        // the result is 200.
        int base = Math.max(28, Math.min(90, spriteBaseSize(side)));
        int target = Math.max(24, Game.screenHeight / 7) * (base < 32 ? 90 : base > 56 ? 115 : 100) / 100;
        int n = Math.max(1, target / base);
        if (Math.abs(base * (n + 1) - target) < Math.abs(base * n - target)) ++n;
        return n * 100;
    }

    /**
     * Width of the unit's sprite pack, or 40 when there is no unit or the width is unknown.
     */
    static int spriteBaseSize(int side) {
        UnitSlot u = MatchState.slotGrid[side][activeSlot[side]];
        int size = u == null ? 0 : SpriteCache.getPackWidth(u.speciesId, u.form);
        return size <= 0 ? 40 : size;
    }

    /**
     * Drawn size in pixels: a base under 32 counts as 32, and the result is never under 24.
     */
    static int spriteSize(int side) {
        return Math.max(24, Math.max(32, spriteBaseSize(side)) * spriteScale(side) / 100);
    }

    static boolean overlaps(int x, int y, int w, int h, int[] r) {
        return x < r[0] + r[2] && x + w > r[0] && y < r[1] + r[3] && y + h > r[1];
    }

    /**
     * Builds the sprite box from the foot point and rejects it when it leaves the area or walk
     * band or touches any of the five UI rectangles. When the opponent is present, the two foot
     * points must also be at least 60% of the combined sizes apart (96 px for two 80 px sprites).
     */
    static boolean canPlaceAt(int side, int x, int y) {
        int size = spriteSize(side);
        int left = x - size / 2;
        int top = y - size;
        if (left < areaLeft + 4 || left + size > areaRight - 4 || top < walkTop || y > walkBottom) return false;
        if (overlaps(left, top, size, size, enemyPanel) || overlaps(left, top, size, size, playerPanel) || overlaps(left, top, size, size, speedRect) || overlaps(left, top, size, size, bannerRect) || overlaps(left, top, size, size, menuRect)) return false;
        if (absent[1 - side]) return true;
        int other = 1 - side;
        int dx = x - unitX[other], dy = y - unitY[other];
        int avoid = (spriteSize(0) + spriteSize(1)) * 6 / 10;
        return dx * dx + dy * dy >= avoid * avoid;
    }

    // Lets idle units wander slowly around an ellipse in the middle of the field.
    static void updateIdle(long time) {
        // The first call after a layout change places both units and restarts the idle clock.
        if (!positioned) {
            positioned = true;
            for (int s = 0; s < 2; ++s) resetPosition(s);
            lastTick = time;
            idleSince[1] = time;
            idleSince[0] = time;
        }
        // The step is based on at most 100 ms, so a stalled frame does not make a unit jump.
        long elapsed = Math.max(0L, Math.min(100L, time - lastTick));
        lastTick = time;
        // Wandering runs only between events or during a type 0 event.
        if (current != null && current.type != 0) return;
        // The ellipse is centred in the walk band, shifted down half a sprite, and spans 32% of
        // the width and 40% of the free band height on each side of the centre.
        int cx = (areaLeft + areaRight) / 2;
        int cy = (walkTop + walkBottom) / 2 + spriteSize(0) / 2;
        int rx = (areaRight - areaLeft) * 32 / 100;
        int ry = Math.max(4, (walkBottom - walkTop - spriteSize(0)) * 40 / 100);
        // The path turns about one radian every 2.6 s, while its radius breathes between 0.4 and
        // 1.0 of full size.
        double angle = time / 2600.0;
        double rumble = 0.7 + 0.3 * Math.sin(time / 1900.0);
        for (int s = 0; s < 2; ++s) {
            if (absent[s]) continue;
            if (time - idleSince[s] < 700L) continue;
            // The two sides are half a turn apart, so they circle opposite each other.
            double ang = angle + (s == 1 ? -0.25 : 0.75) * Math.PI;
            int tx = cx + (int) (Math.cos(ang) * rx * rumble);
            int ty = cy + (int) (Math.sin(ang) * ry * rumble);
            // Speed covers the area width in 5 s: 600 px over a 50 ms frame gives 6 px, and never
            // less than 1.
            int speed = (int) Math.max(1L, (areaRight - areaLeft) * elapsed / 5000L);
            int dx = tx - unitX[s], dy = ty - unitY[s];
            int dist = (int) Math.sqrt(dx * dx + dy * dy);
            if (dist <= 1) continue;
            int nx = unitX[s] + (dist <= speed ? dx : dx * speed / dist);
            int ny = unitY[s] + (dist <= speed ? dy : dy * speed / dist);
            // When the full step is blocked, the unit slides along one axis, trying horizontal
            // first.
            if (canPlaceAt(s, nx, ny)) {
                unitX[s] = nx;
                unitY[s] = ny;
            } else if (canPlaceAt(s, nx, unitY[s])) {
                unitX[s] = nx;
            } else if (canPlaceAt(s, unitX[s], ny)) {
                unitY[s] = ny;
            }
        }
    }

    protected String getTitle() {
        if (MatchState.ended) {
            return MatchState.won ? "Chiến thắng!" : "Thất bại";
        }
        // The shown turn is capped at maxTurn.
        return new StringBuffer().append("Lượt ").append(Math.min(MatchState.maxTurn, MatchState.turnCount + 1)).append("/").append(MatchState.maxTurn).append(" · ").append(MatchState.roomName).toString();
    }

    protected int getHeaderHeight() {
        return GraphicsText.isLargeScreen() ? 560 : 480;
    }

    protected void onBack() {
        confirmExit();
    }

    /** Closing (the corner button) leaves the battle as the back key does: a ranked one asks first. */
    public void close() {
        confirmExit();
    }

    /**
     * Replays leave at once; otherwise a confirmation dialog appears whose confirm action is
     * RefreshAction4.
     */
    public void confirmExit() {
        if (MatchState.replay) {
            exitBattle();
            return;
        }
        DialogScreen2.show("Đầu hàng", "Thoát trận sẽ tính là THUA. Bạn chắc chắn?", "Đầu hàng", new RefreshAction4(this));
    }

    /**
     * Clears the match key, both logs and the playing event before MatchState.reset, then returns
     * to the arena screen if one exists, or else to the world.
     */
    static void exitBattle() {
        MatchState.matchKey = 0;
        MatchState.chatLog.removeAllElements();
        MatchState.inSync = true;
        MatchState.eventLog.removeAllElements();
        current = null;
        MatchState.reset();
        if (ArenaScreen.instance != null) ArenaScreen.instance.show();
        else Game.world.show();
    }

    /**
     * Left empty because paint draws the whole screen itself.
     */
    protected void paintContent(Graphics g, int x, int y, int w, int h) {
    }

    public void paint(Graphics g) {
        Game.resetGraphics(g);
        long time = now();
        // Until the player's first slot exists, only a flat fill is drawn and no events advance.
        if (MatchState.slotGrid[0][0] == null) {
            g.setColor(3037730);
            g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            return;
        }
        updateEvents(time);
        int gap = UiWidgets.spacing();
        int s3 = GraphicsText.getLineHeight(1);
        int s4 = GraphicsText.getLineHeight(3);
        // Control buttons are tall enough for two text lines plus padding and never below the
        // minimum hit size.
        int buttonHeight = Math.max(Math.max(UiWidgets.clampToMinWidth(40), HitRegions.minRegion), s3 + s4 + 12);
        boolean wideLayout = UiWidgets.getContentRight() - UiWidgets.getContentLeft() >= UiWidgets.clampToMinWidth(560);
        int desired = Math.max(2 * buttonHeight + gap + 10, (UiWidgets.getContentBottom() - UiWidgets.getContentTop()) * 22 / 100);
        // Replays have no controls. The wide layout takes two rows or 22% of the content height,
        // whichever is more; the narrow one stacks three rows.
        layoutArea(MatchState.replay ? 0 : (wideLayout ? desired : 3 * buttonHeight + 2 * gap + 10));
        layoutBackground();
        int buttonSize = Math.max(HitRegions.minRegion, UiWidgets.clampToMinWidth(30));
        int sidePanelW = Math.max(UiWidgets.clampToMinWidth(150), Math.min((areaRight - areaLeft) * 26 / 100, UiWidgets.clampToMinWidth(230)));
        int tickSize = Math.max(12, Math.min(16, s3));
        panelHeight = s3 + Math.max(8, s4 - 2) + 14;
        int trackH = tickSize + 6;
        // The enemy panel sits top-left and the player panel bottom-right above the field's end;
        // both heights include the slot tick track drawn below the panel.
        enemyPanel = new int[]{areaLeft + 6, areaTop + 6, sidePanelW, panelHeight + trackH - 2};
        playerPanel = new int[]{areaRight - sidePanelW - 6, fieldBottom - panelHeight - trackH - 4, sidePanelW, panelHeight + trackH - 2};
        menuRect = new int[]{areaRight - buttonSize - 6, areaTop, buttonSize + 8, buttonSize + 6};
        // The width is measured on a fixed long label, so the banner's reserved space does not
        // change as the turn text changes.
        int bannerW = GraphicsText.getTextWidth("Chọn chiêu · Lượt 50/50 · Đỉnh rồng Blackthorn", 3) + 24;
        // The banner shares the top row when it fits between the two side panels and the buttons;
        // otherwise it goes below the enemy panel.
        int bannerY = bannerW <= areaRight - areaLeft - 2 * (sidePanelW + 12) - 2 * (buttonSize + 12) ? areaTop + 6 : areaTop + 6 + enemyPanel[3] + 6;
        bannerRect = new int[]{(areaLeft + areaRight) / 2 - bannerW / 2, bannerY, bannerW, s4 + 8};
        walkTop = Math.max(enemyPanel[1] + enemyPanel[3], bannerRect[1] + bannerRect[3]) + 8;
        walkBottom = playerPanel[1] - 6;
        // When the band is less than two sprites tall, the player panel moves to the top row,
        // right of the enemy panel, and the band runs down to fieldBottom. The background is then
        // shifted clear of the new panel.
        if (walkBottom - walkTop < spriteSize(0) * 2) {
            int rightX = areaRight - buttonSize - 14 - (MatchState.replay ? buttonSize + 12 : 0);
            playerPanel = new int[]{rightX - sidePanelW, areaTop + 6, sidePanelW, enemyPanel[3]};
            // The moved panel must not cover the enemy panel; its width shrinks but keeps a
            // minimum.
            if (playerPanel[0] < enemyPanel[0] + enemyPanel[2] + 6) {
                playerPanel[0] = enemyPanel[0] + enemyPanel[2] + 6;
                playerPanel[2] = Math.max(UiWidgets.clampToMinWidth(120), rightX - playerPanel[0]);
            }
            bannerRect = new int[]{(areaLeft + areaRight) / 2 - bannerW / 2, areaTop + 6 + enemyPanel[3] + 6, bannerW, s4 + 8};
            walkTop = bannerRect[1] + bannerRect[3] + 6;
            walkBottom = fieldBottom - 6;
            avoidPlayerPanel();
        }
        // Runs after layout because placement depends on the walk band and panel rectangles
        // computed above.
        updateIdle(time);
        int shakeX = 0;
        int shakeY = 0;
        // Heavy hits shake the field for the first 35% of the event: the damage must be at least a
        // quarter of the target's max HP, for example 50 against 200. The offsets step through -1,
        // 0 and 1 times the amplitude, with half that vertically.
        if (!isLowEnd() && current != null && current.type == 3 && current.value * 4 >= Math.max(1, maxHp(current.side)) && eventProgress(time) < 0.35f) {
            int amplitude = Math.max(2, UiWidgets.clampToMinWidth(5));
            shakeX = (int) (time / 30L % 3L - 1L) * amplitude;
            shakeY = (int) (time / 40L % 3L - 1L) * amplitude / 2;
        }
        g.setColor(THEME_COLORS[Math.max(0, Math.min(THEME_COLORS.length - 1, MatchState.arenaTheme))][2]);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        paintBackground(g);
        g.translate(shakeX, shakeY);
        // The unit higher on screen is drawn first, so the nearer one overlaps it.
        int back = unitY[0] < unitY[1] ? 0 : 1;
        paintUnit(g, back, time);
        paintUnit(g, 1 - back, time);
        // The shake translation covers units and effects only; panels and controls are drawn after
        // it is undone.
        paintEventEffects(g, time);
        g.translate(-shakeX, -shakeY);
        Game.resetGraphics(g);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        paintInfoPanel(g, 1, enemyPanel, time);
        paintInfoPanel(g, 0, playerPanel, time);
        // The result waits until every queued event has played, so the outcome is not shown before
        // the animation reaches it.
        resultShown = MatchState.ended && !hasPendingEvents();
        if (!resultShown) {
            UiWidgets.drawIconButton(g, areaRight - buttonSize - 2, areaTop + 2, buttonSize, new LayoutAction(this));
        }
        paintTurnBanner(g, bannerRect[1]);
        if (MatchState.replay) {
            paintSpeedButton(g, time);
        } else {
            // Cleared outside replays so the speed button's old rectangle no longer blocks unit
            // placement.
            speedRect = new int[4];
            paintControls(g, areaLeft, controlsTop, areaRight - areaLeft, areaBottom - controlsTop, buttonHeight, wideLayout);
        }
        if (resultShown) {
            paintResult(g);
        }
        UiWidgets.drawFadeOverlay(g);
        Game.resetGraphics(g);
    }

    /**
     * Returns 1 for an empty slot, so callers never get zero for division or comparison.
     */
    static int maxHp(int side) {
        UnitSlot u = MatchState.slotGrid[side][activeSlot[side]];
        return u == null ? 1 : u.maxHp;
    }

    static String backgroundPath() {
        return new StringBuffer().append("/ui/dau_truong_san_").append(Math.max(0, Math.min(THEME_COLORS.length - 1, MatchState.arenaTheme))).append(".png").toString();
    }

    void paintBackground(Graphics g) {
        int theme = Math.max(0, Math.min(THEME_COLORS.length - 1, MatchState.arenaTheme));
        Image bg = SpriteCache.getImage(backgroundPath());
        g.setColor(THEME_COLORS[theme][2]);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        // Without artwork, the theme colours draw a sky, a horizon strip at a fifth of the field
        // height, and a flat ellipse under each base point.
        if (bg == null) {
            int horizon = fieldTop + (fieldBottom - fieldTop) / 5;
            g.setColor(THEME_COLORS[theme][0]);
            g.fillRect(0, 0, Game.screenWidth, horizon);
            g.setColor(THEME_COLORS[theme][1]);
            g.fillRect(0, horizon, Game.screenWidth, 4);
            for (int s = 0; s < 2; ++s) {
                int ox = baseX(s);
                int oy = baseY(s);
                int size = spriteSize(s);
                g.setColor(THEME_COLORS[theme][1]);
                g.fillArc(ox - size, oy - size / 4, 2 * size, size / 2, 0, 360);
            }
            return;
        }
        String key = new StringBuffer().append(backgroundPath()).append("@").append(bgScale).toString();
        // Rescaling runs only when the path or scale changes.
        if (scaledBackground == null || !key.equals(scaledBackgroundKey)) {
            // The old image is dropped before the new pixel arrays are allocated, so it can be
            // reclaimed meanwhile.
            scaledBackground = null;
            scaledBackground = scaleImage(bg, bgScale);
            scaledBackgroundKey = key;
        }
        if (scaledBackground != null) {
            // When the artwork starts below the top of the screen, the gap above it gets the
            // theme's first colour.
            if (bgY > 0) {
                g.setColor(THEME_COLORS[theme][0]);
                g.fillRect(0, 0, Game.screenWidth, bgY);
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(scaledBackground, bgX, bgY, 20);
        }
    }

    /**
     * Nearest-neighbour upscale by a whole factor: with factor 2, destination pixel (5, 3) copies
     * source pixel (2, 1). A factor of 1 or less returns the source itself; any failure, such as
     * running out of memory, returns null and callers fall back.
     */
    static Image scaleImage(Image source, int factor) {
        if (factor <= 1) return source;
        try {
            int w = source.getWidth(), h = source.getHeight();
            int[] src = new int[w * h];
            source.getRGB(src, 0, w, 0, 0, w, h);
            int nw = w * factor, nh = h * factor;
            int[] dst = new int[nw * nh];
            for (int y = 0; y < nh; ++y) {
                int srcRow = y / factor * w;
                int dstRow = y * nw;
                for (int x = 0; x < nw; ++x) dst[dstRow + x] = src[srcRow + x / factor];
            }
            return Image.createRGBImage(dst, nw, nh, true);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Works out where and how one side's unit is drawn this frame from the current event and its
     * progress, then draws its shadow, sprite and status marker.
     */
    void paintUnit(Graphics graphics, int side, long time) {
        ChatLine chatLine = current;
        float progress = eventProgress(time);
        int drawX = unitX[side];
        int footY = unitY[side];
        int size = spriteSize(side);
        // Starts as the scale percentage and is reduced to shrink the unit in or out during
        // switches; at 5 or below, nothing is drawn.
        int trimBottom = spriteScale(side);
        // Pose 1 while the unit is free to wander, 0 otherwise; frames advance every 40 ms.
        int poseType = !absent[side] && (current == null || current.type == 0) && time - idleSince[side] >= 700L ? 1 : 0;
        int frameIdx = (int) (time / 40L);
        boolean visible = !absent[side];
        int sinkDepth = 0;
        int currentIndex = activeSlot[side];
        // Idle bobbing.
        int drawY = footY - (int) (Math.abs((time / 9L + side * 37) % 80L - 40L) * Math.max(1, size / 28) / 40L);
        // Motion curve: a contact attack reaches the target at half progress, overshoots up to 18%
        // in a bump until 0.65, then holds. A ranged step finishes by 0.35, other moves by 0.5. A
        // dodge also hops up to a third of the size.
        if (chatLine != null && movingSide == side) {
            float t;
            if (chatLine.type == 2 && chatLine.style == 0) {
                t = progress < 0.5f ? progress / 0.5f
                        : progress < 0.65f ? 1.0f + (float) Math.sin(Math.PI * (progress - 0.5f) / 0.15f) * 0.18f : 1.0f;
            } else if (chatLine.type == 2) {
                t = Math.min(1.0f, progress / 0.35f);
            } else {
                t = Math.min(1.0f, progress / 0.5f);
            }
            drawX = moveFrom[0] + (int) ((moveTo[0] - moveFrom[0]) * t);
            drawY = moveFrom[1] + (int) ((moveTo[1] - moveFrom[1]) * t)
                    - (chatLine.type == 4 ? (int) (Math.sin(Math.PI * Math.min(1.0f, progress / 0.5f)) * size / 3.0) : 0);
        }
        if (chatLine != null) {
            // Event time in ms, so attack, hit and faint frames start from the event's beginning.
            long localTime = (long) (progress * eventDuration(chatLine));
            if (chatLine.type == 2 && chatLine.side == side) {
                frameIdx = (int) (localTime / 40L);
                poseType = chatLine.style == 0 ? (progress < 0.5f ? 1 : 2) : 3;
            } else if ((chatLine.type == 3 || chatLine.type == 8) && chatLine.side == side && chatLine.value > 0) {
                poseType = 4;
                frameIdx = (int) (localTime / 40L);
                // A hit unit jitters 3 px left and right every 25 ms for the first 35%.
                drawX += progress < 0.35f ? ((int) (time / 25L) % 2 == 0 ? 3 : -3) : 0;
            } else if (chatLine.type == 4 && chatLine.side == side) {
                poseType = 1;
            } else if (chatLine.type == 10 && chatLine.side == side) {
                drawX += (int) (time / 60L) % 2 == 0 ? 2 : -2;
            } else if (chatLine.type == 9 && chatLine.side == side) {
                poseType = 5;
                frameIdx = (int) (localTime / 40L);
                // A fainting unit slides down by up to a fifth of its size, while the clip below
                // hides more of it as sinkDepth grows.
                drawY += (int) (progress * size / 5.0f);
                sinkDepth = (int) (progress * size);
            } else if (chatLine.type == 1) {
                boolean quick = (chatLine.flags & 2) != 0;
                if (chatLine.side == side) {
                    if (!quick && progress < 0.3f) {
                        visible = true;
                        trimBottom = (int) (trimBottom * (1.0f - progress / 0.3f));
                    } else if (progress < 0.9f) {
                        visible = false;
                    } else {
                        visible = true;
                        // activeSlot still holds the old slot until the event is applied, so the
                        // new unit is taken from the event.
                        currentIndex = Math.max(0, Math.min(2, chatLine.value));
                        drawX = baseX(side);
                        drawY = baseY(side);
                        trimBottom = Math.max(10, (int) (trimBottom * (progress - 0.9f) / 0.1f));
                    }
                } else if (!quick && !absent[side] && progress >= 0.3f && progress < 0.55f) {
                    if (progress < 0.42f) trimBottom = (int) (trimBottom * (0.42f - progress) / 0.12f);
                    else {
                        drawX = baseX(side);
                        drawY = baseY(side);
                        trimBottom = (int) (trimBottom * (progress - 0.42f) / 0.13f);
                    }
                } else if (!quick && !absent[side] && progress >= 0.55f) {
                    drawX = baseX(side);
                    drawY = baseY(side);
                }
            }
        }
        if (!visible || trimBottom <= 5) {
            return;
        }
        UnitSlot unit = MatchState.slotGrid[side][currentIndex];
        if (unit == null) return;
        if (sinkDepth == 0) {
            graphics.setColor(2107416);
            int shadowW = size * 2 / 3;
            graphics.fillArc(drawX - shadowW / 2, drawY - shadowW / 8, shadowW, shadowW / 4, 0, 360);
        }
        // The clip cuts the sprite off above its foot as it sinks.
        if (sinkDepth > 0) graphics.setClip(0, 0, Game.screenWidth, Math.max(0, drawY - sinkDepth / 2));
        // When no sprite can be drawn, the species icon is drawn at the same scale instead.
        if (!SpriteCache.drawSprite(graphics, unit.speciesId, unit.form, drawX, drawY, facing(side, drawX), poseType, frameIdx, trimBottom, 0)) {
            SpriteCache.drawIcon(graphics, unit.speciesId, unit.form, drawX, drawY - size / 2, Math.max(8, size * trimBottom / Math.max(1, spriteScale(side))));
        }
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        int effect = status[side][currentIndex];
        // Sleep shows drifting z's; paralysis flashes a spark during every third 700 ms window.
        // Neither is shown while fainting.
        if (effect == 4 && sinkDepth == 0) paintSleep(graphics, drawX + size / 4, drawY - size, time);
        else if (effect == 3 && sinkDepth == 0 && time / 700L % 3L == 0L) paintEffect(graphics, "hu_spark", drawX + size / 3, drawY - size * 3 / 4, (int) (time / 40L % 1000L), true, 25);
    }

    /**
     * Facing value 3 when the opponent is level with or right of x, 2 otherwise.
     */
    static int facing(int side, int x) {
        return unitX[1 - side] >= x ? 3 : 2;
    }

    /**
     * Caches scaled sheets by path and factor. A failed scale is not stored, so it is tried again
     * on the next call.
     */
    static Image scaledCached(Image image, String path, int factor) {
        if (factor <= 1) return image;
        String key = new StringBuffer().append(path).append("@").append(factor).toString();
        Object cached = scaledCache.get(key);
        if (cached != null) return (Image) cached;
        if (scaledCache.size() > 32) scaledCache.clear();
        Image scaled = scaleImage(image, factor);
        if (scaled != null) scaledCache.put(key, scaled);
        return scaled;
    }

    /**
     * Draws one frame of a named effect sheet centred at (cx, cy), falling back to the neutral hit
     * sheet. The scale follows the player unit's multiple times scalePct: spriteScale 300 with 80%
     * gives factor 2, capped at 6, and 1 on low memory. A frame outside the scaled image is
     * skipped.
     */
    static void paintEffect(Graphics g, String key, int cx, int cy, int timeMs, boolean loop, int scalePct) {
        SpriteFrameInfo sheet = EffectFactory.findSprite(key);
        if (sheet == null) {
            sheet = EffectFactory.findSprite("hu_hit_neutral");
            if (sheet == null) return;
        }
        Image img = EffectFactory.loadImage(sheet);
        if (img == null) return;
        int factor = isLowEnd() ? 1 : Math.max(1, Math.min(6, spriteScale(0) * scalePct / 100 / 100));
        Image drawImg = scaledCached(img, sheet.name, factor);
        if (drawImg == null) {
            drawImg = img;
            factor = 1;
        }
        int[] pos = sheet.getFramePosition(sheet.getFrameIndex(timeMs, loop), 0);
        int dw = sheet.frameWidth * factor, dh = sheet.frameHeight * factor;
        if ((pos[0] + sheet.frameWidth) * factor <= drawImg.getWidth() && (pos[1] + sheet.frameHeight) * factor <= drawImg.getHeight()) {
            g.drawRegion(drawImg, pos[0] * factor, pos[1] * factor, dw, dh, 0, cx - dw / 2, cy - dh / 2, 20);
        }
    }

    /**
     * Three z's, each on a 54-step cycle of 25 ms steps, offset by 18 steps, drift right and up.
     */
    static void paintSleep(Graphics g, int cx, int cy, long time) {
        int s4 = GraphicsText.getLineHeight(3);
        for (int i = 0; i < 3; ++i) {
            int progress = (int) ((time / 25L + i * 18) % 54L);
            GraphicsText.drawTextOutlined(g, "z", cx + i * s4 / 2 + progress / 6, cy - progress * s4 / 40, 3, 16777215, 1773062, 0);
        }
    }

    static String statusEffectKey(int status) {
        switch (status) {
            case 1: return "hu_ember";
            case 2: return "hu_smoke_black";
            case 3: return "hu_spark";
            case 4: return "hu_sleep_z";
            case 5: return "hu_stat_blue_ring";
            case 6: return "hu_swift_star";
            default: return "hu_hit_neutral";
        }
    }

    /**
     * Draws overlays for the current event once units are placed; the frame counts 40 ms steps,
     * and a negative side is treated as side 0.
     */
    void paintEventEffects(Graphics g, long time) {
        ChatLine chatLine = current;
        if (chatLine == null || !positioned) return;
        float progress = eventProgress(time);
        int frame = (int) (progress * eventDuration(chatLine) / 40.0f);
        int side = chatLine.side < 0 ? 0 : chatLine.side;
        int size = spriteSize(side);
        int centerX = unitX[side];
        int centerY = unitY[side] - size / 2;

        switch (chatLine.type) {
            case 1: {
                paintSwitch(g, chatLine, progress, frame);
                break;
            }
            case 2: {
                int target = 1 - side;
                // Ranged attacks charge up for the first 35%, then the projectile travels from the
                // attacker to the target's centre. Style 2 plays its effect on the attacker, and
                // contact attacks rely on movement alone.
                if (chatLine.style == 1 && progress > 0.35f) {
                    float flightProgress = (progress - 0.35f) / 0.65f;
                    int projectileX = unitX[side] + (int) ((unitX[target] - unitX[side]) * flightProgress);
                    int projectileY = centerY + (int) ((unitY[target] - spriteSize(target) / 2 - centerY) * flightProgress);
                    paintEffect(g, chatLine.effect, projectileX, projectileY, frame, true, 80);
                } else if (chatLine.style == 1) {
                    paintEffect(g, "hu_charge_up", centerX, centerY, frame, false, 70);
                } else if (chatLine.style == 2) {
                    paintEffect(g, chatLine.effect, centerX, centerY, frame, false, 100);
                }
                break;
            }
            case 3: {
                // Flags on a hit: 1 critical, 8 no effect; 2 and 4 select the two effectiveness
                // labels, with 2 taking precedence.
                boolean crit = (chatLine.flags & 1) != 0;
                boolean immune = (chatLine.flags & 8) != 0;
                if (immune || chatLine.value <= 0) {
                    paintFloatingLabel(g, "Không có tác dụng", centerX, centerY - size / 2, progress, 15263976);
                    break;
                }
                // The impact effect plays for the first 70%, with a brief central flash in the
                // first 10%.
                if (progress < 0.7f) {
                    paintEffect(g, chatLine.effect, centerX, centerY, frame, false, 100);
                    if (progress < 0.1f && !isLowEnd()) {
                        g.setColor(16777215);
                        int flashSize = size / 6;
                        g.fillArc(centerX - flashSize, centerY - flashSize, 2 * flashSize, 2 * flashSize, 0, 360);
                    }
                }
                paintFloatingNumber(g, new StringBuffer().append("-").append(chatLine.value).toString(), centerX, centerY - size / 3, progress, crit ? 16764992 : 16777215);
                String eTag = (chatLine.flags & 2) != 0 ? "Siêu hiệu quả!" : ((chatLine.flags & 4) != 0 ? "Không hiệu quả lắm" : null);
                if (eTag != null) paintFloatingLabel(g, eTag, centerX, centerY - size * 3 / 4, progress, (chatLine.flags & 2) != 0 ? 16747068 : 13161180);
                if (crit) paintFloatingLabel(g, "Chí mạng!", centerX, centerY - size, progress, 16764992);
                break;
            }
            case 4: {
                paintFloatingLabel(g, "Trượt!", centerX, centerY - size / 2, progress, 16777215);
                break;
            }
            case 5:
            case 10: {
                // Sleep reuses the z animation on the live clock; the label names the status only
                // for type 5, not type 10.
                if (chatLine.value == 4) paintSleep(g, centerX, centerY - size / 3, now());
                else paintEffect(g, statusEffectKey(chatLine.value), centerX, centerY, frame, true, 60);
                if (chatLine.type == 5 && chatLine.value > 0 && chatLine.value < STATUS_NAMES.length) paintFloatingLabel(g, STATUS_NAMES[chatLine.value], centerX, centerY - size / 2, progress, 16769136);
                break;
            }
            case 6: {
                // A zero or positive change uses the green ring and a negative one the blue ring,
                // each with its own label.
                paintEffect(g, chatLine.value >= 0 ? "hu_stat_green_ring" : "hu_stat_blue_ring", centerX, unitY[side] - size / 4, frame, false, 100);
                paintFloatingLabel(g, chatLine.value > 0 ? "Tăng chỉ số!" : ((chatLine.value < 0) ? "Giảm chỉ số!" : "Không đổi"), centerX, centerY - size / 2, progress, chatLine.value >= 0 ? 10285196 : 10275064);
                break;
            }
            case 7: {
                paintEffect(g, "hu_stat_green_ring", centerX, unitY[side] - size / 4, frame, false, 100);
                paintFloatingNumber(g, new StringBuffer().append("+").append(chatLine.value).toString(), centerX, centerY - size / 3, progress, 8188028);
                break;
            }
            case 8: {
                // Type 8 damage reads flags as a kind: 1 and 2 pick their own effects, anything
                // else the neutral hit.
                String burnKey = (chatLine.flags == 1) ? "hu_ember" : ((chatLine.flags == 2) ? "hu_smoke_black" : "hu_hit_neutral");
                paintEffect(g, burnKey, centerX, centerY, frame, false, 80);
                paintFloatingNumber(g, new StringBuffer().append("-").append(chatLine.value).toString(), centerX, centerY - size / 3, progress, 16777215);
                break;
            }
            case 9: {
                if (progress < 0.3f) paintEffect(g, "hu_smoke_black", centerX, unitY[side] - size / 4, frame, false, 100);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Switch overlays in phases. A full switch draws a dotted line from the screen edge to the
     * actor until 0.3, and effects on the opponent until 0.6. A carried icon arcs from off-screen
     * to the actor's base between catchStart and 0.92, and a glow marks the base from 0.86, just
     * before paintUnit shows the new unit.
     */
    void paintSwitch(Graphics g, ChatLine chatLine, float progress, int frame) {
        int actor = chatLine.side;
        int target = 1 - actor;
        boolean quick = (chatLine.flags & 2) != 0;
        int ballSize = spriteSize(actor);

        if (!quick && progress < 0.3f) {
            int throwStart = actor == 1 ? areaRight - 4 : areaLeft + 4;
            int throwStartY = actor == 1 ? fieldTop + (fieldBottom - fieldTop) / 3 : fieldBottom - 4;
            int throwEndX = unitX[actor];
            int throwEndY = unitY[actor] - ballSize / 2;
            g.setColor(15745072);
            int links = 14;
            // Fifteen dots along 14 segments, every other one overdrawn with a smaller highlight.
            for (int i = 0; i <= links; ++i) {
                int currX = throwStart + (throwEndX - throwStart) * i / links;
                int currY = throwStartY + (throwEndY - throwStartY) * i / links;
                g.fillRect(currX - 2, currY - 2, 5, 5);
            }
            g.setColor(16756896);
            for (int i = 0; i <= links; i += 2) {
                int currX = throwStart + (throwEndX - throwStart) * i / links;
                int currY = throwStartY + (throwEndY - throwStartY) * i / links;
                g.fillRect(currX - 1, currY - 1, 3, 3);
            }
            paintEffect(g, "hu_charge_beam_glow", throwEndX, throwEndY, frame, true, 80);
        }

        // The opponent's effect jumps to its base point at 0.44, close to when paintUnit moves it
        // there.
        if (!quick && !absent[target] && progress >= 0.28f && progress < 0.6f) {
            int ts = spriteSize(target);
            if (progress < 0.44f) paintEffect(g, "hu_wish", unitX[target], unitY[target] - ts / 2, (int) ((progress - 0.28f) * 60.0f), false, 100);
            else paintEffect(g, "hu_swift_star", baseX(target), baseY(target) - ts / 2, (int) ((progress - 0.44f) * 60.0f), false, 100);
        }

        float catchStart = quick ? 0.15f : 0.55f;
        if (progress >= catchStart && progress < 0.92f) {
            // At 0.735 in a full switch, carryProgress is (0.735 - 0.55) / 0.37 = 0.5: the icon is
            // halfway and at its peak of a quarter of the field height.
            float carryProgress = (progress - catchStart) / (0.92f - catchStart);
            int bagX = actor == 1 ? areaRight + ballSize / 2 : areaLeft - ballSize / 2;
            int bagY = actor == 1 ? fieldTop + (fieldBottom - fieldTop) / 3 : fieldBottom;
            int handX = baseX(actor);
            int handY = baseY(actor) - ballSize / 3;
            int bagCurrX = bagX + (int) ((handX - bagX) * carryProgress);
            int throwHeight = (int) (Math.sin(Math.PI * carryProgress) * (fieldBottom - fieldTop) / 4.0);
            int bagCurrY = bagY + (int) ((handY - bagY) * carryProgress) - throwHeight;
            IconDraw.drawIcon(g, 3, bagCurrX, bagCurrY, Math.max(14, ballSize / 3));
        }

        if (progress >= 0.86f) {
            paintEffect(g, "hu_wish", baseX(actor), baseY(actor) - ballSize / 2, (int) ((progress - 0.86f) * 120.0f), false, 100);
        }
    }

    /**
     * Numbers rise 30 scaled px over the whole event, kept within the walk band.
     */
    static void paintFloatingNumber(Graphics g, String text, int centerX, int anchorY, float progress, int color) {
        int value = (int) (progress * UiWidgets.clampToMinWidth(30));
        int y = Math.max(walkTop, Math.min(walkBottom - GraphicsText.getLineHeight(7), anchorY - value));
        GraphicsText.drawTextOutlined(g, text, centerX, y, 7, color, 1773062, 2);
    }

    /**
     * Labels rise during the first third, then hold; they vanish after 92% and are clamped so the
     * text stays inside the area.
     */
    static void paintFloatingLabel(Graphics g, String text, int centerX, int anchorY, float progress, int color) {
        if (progress > 0.92f) return;
        int value = (int) (Math.min(1.0f, progress * 3.0f) * UiWidgets.clampToMinWidth(10));
        int textW = GraphicsText.getTextWidth(text, 1);
        int x = Math.max(areaLeft + textW / 2 + 2, Math.min(areaRight - textW / 2 - 2, centerX));
        int y = Math.max(walkTop, Math.min(walkBottom - GraphicsText.getLineHeight(1), anchorY - value));
        GraphicsText.drawTextOutlined(g, text, x, y, 1, color, 1773062, 2);
    }

    /**
     * Draws one side's panel: a track of three slot markers below it, the name with level and
     * status badge, and an HP bar that moves during the current event. Only side 0 shows HP as
     * numbers.
     */
    void paintInfoPanel(Graphics g, int side, int[] rect, long time) {
        int s3 = GraphicsText.getLineHeight(1);
        int s4 = GraphicsText.getLineHeight(3);
        int tickSize = Math.max(12, Math.min(16, s3));
        int px = rect[0];
        int py = rect[1];
        int pw = rect[2];
        int ph = panelHeight;
        int localSlot = activeSlot[side];
        ChatLine chatLine = current;
        float progress = eventProgress(time);
        // The incoming unit's data appears once the switch reaches 90%, when paintUnit shows it.
        if (chatLine != null && chatLine.side == side && chatLine.type == 1 && progress >= 0.9f) {
            localSlot = Math.max(0, Math.min(2, chatLine.value));
        }
        int trackW = 3 * (tickSize + 3) + 10;
        int trackH = tickSize + 6;
        int trackX = side == 1 ? px + 8 : px + pw - trackW - 8;
        UiWidgets.drawPanel(g, trackX, py + ph - 2, trackW, trackH);
        for (int t = 0; t < 3; ++t) {
            // Marker 3 for a living unit, 1 for a fainted or empty slot.
            IconDraw.drawIcon(g, MatchState.slotGrid[side][t] != null && hp[side][t] > 0 ? 3 : 1, trackX + 6 + t * (tickSize + 3) + tickSize / 2, py + ph - 2 + trackH / 2, tickSize);
        }
        UiWidgets.drawPanel(g, px, py, pw, ph);
        UnitSlot unit = MatchState.slotGrid[side][localSlot];
        if (unit == null) return;
        int textAreaX = px + 8;
        int textAreaW = pw - 16;
        int statIdx = status[side][localSlot];
        // The badge text comes from MatchState.statusNames, not from STATUS_NAMES.
        String statLabel = (statIdx > 0 && statIdx < MatchState.statusNames.length) ? MatchState.statusNames[statIdx] : "";
        int statBadgeW = statLabel.length() > 0 ? GraphicsText.getTextWidth(statLabel, 3) + 10 : 0;
        String lvLabel = "Lv50";
        int lvW = GraphicsText.getTextWidth(lvLabel, 3);
        GraphicsText.drawText(g, GraphicsText.truncateText(unit.name, 1, textAreaW - lvW - statBadgeW - 12), textAreaX, py + 4, 1, 3810322, 0);
        GraphicsText.drawText(g, lvLabel, textAreaX + textAreaW, py + 4 + (s3 - s4) / 2, 3, 8017460, 1);
        if (statBadgeW > 0) {
            UiDrawing.drawTextButton(g, textAreaX + textAreaW - lvW - statBadgeW - 6, py + 4 + (s3 - s4 - 2) / 2, statBadgeW, s4 + 2, statusColor(statIdx), null);
            GraphicsText.drawTextVerticallyCentered(g, statLabel, textAreaX + textAreaW - lvW - 6 - statBadgeW / 2, py + 4 + (s3 - s4 - 2) / 2, s4 + 2, 3, 16777215, 1773062, 2);
        }
        int hpBarH = Math.max(8, s4 - 2);
        int hpBarY = py + ph - hpBarH - 6;
        int displayHp = hp[side][localSlot];
        // The mirror keeps the pre-event HP until applyEvent, so the bar drains over the first
        // 60%: 120 HP hit for 40 shows 100 at progress 0.3.
        if (chatLine != null && chatLine.side == side && localSlot == activeSlot[side] && (chatLine.type == 3 || chatLine.type == 8)) {
            displayHp = Math.max(0, displayHp - (int) (chatLine.value * Math.min(1.0f, progress / 0.6f)));
        } else if (chatLine != null && chatLine.side == side && chatLine.type == 7) {
            displayHp = Math.min(unit.maxHp, displayHp + (int) (chatLine.value * Math.min(1.0f, progress / 0.6f)));
        }
        int barLabelW = 0;
        if (side == 0) {
            String hpText = new StringBuffer().append(Math.max(0, displayHp)).append("/").append(unit.maxHp).toString();
            barLabelW = GraphicsText.getTextWidth(hpText, 3) + 6;
            GraphicsText.drawTextCentered(g, hpText, textAreaX + textAreaW, hpBarY - 2, hpBarH + 4, 3, 3810322, 1);
        }
        PanelRenderer.drawStatBar(g, textAreaX, hpBarY, textAreaW - barLabelW, hpBarH, (long) displayHp, (long) unit.maxHp);
    }

    static int statusColor(int status) {
        switch (status) {
            case 1: return ColorUtil.typeColor(1);
            case 2: return ColorUtil.typeColor(7);
            case 3: return ColorUtil.typeColor(3);
            case 4: return 8750478;
            default: return ColorUtil.typeColor(5);
        }
    }

    /**
     * The banner's text. turnCount is the number of turns played: while a turn's events play (or
     * replay) the banner shows that turn, otherwise the turn being chosen, turnCount + 1, as
     * getTitle does.
     */
    static String turnLabel() {
        // Replays always get their prefix. The choosing prefix appears only when nothing is queued
        // or awaited; otherwise no prefix is shown.
        int turn = MatchState.replay || hasPendingEvents() ? Math.max(1, MatchState.turnCount) : MatchState.turnCount + 1;
        return new StringBuffer().append(MatchState.replay ? "Xem lại · " : (!MatchState.replay && !hasPendingEvents() && !MatchState.pending ? "Chọn chiêu · " : "")).append("Lượt ").append(Math.min(MatchState.maxTurn, turn)).append("/").append(MatchState.maxTurn).append(" · ").append(MatchState.roomName).toString();
    }

    /**
     * The width is capped at the area width minus 20 and the text is truncated to fit; only y
     * comes from the caller.
     */
    static void paintTurnBanner(Graphics g, int y) {
        String turnLabel = turnLabel();
        int size = GraphicsText.getLineHeight(3);
        int w = Math.min(areaRight - areaLeft - 20, GraphicsText.getTextWidth(turnLabel, 3) + 24);
        int h = size + 8;
        int x = (areaLeft + areaRight - w) / 2;
        UiWidgets.drawPanel(g, x, y, w, h);
        GraphicsText.drawTextCentered(g, GraphicsText.truncateText(turnLabel, 3, w - 14), x + w / 2, y, h, 3, 3810322, 2);
    }

    /**
     * Draws the replay speed dial left of the close button and registers its tap region unless the
     * result is showing. Its rectangle goes into speedRect so units avoid it; the unlock notice
     * appears to its left.
     */
    void paintSpeedButton(Graphics g, long time) {
        int buttonSize = Math.max(HitRegions.minRegion, UiWidgets.clampToMinWidth(30));
        int spinnerWidth = (buttonSize + 1) / 2;
        int spinnerCenterX = areaRight - buttonSize - 10 - spinnerWidth;
        int spinnerCenterY = areaTop + 4 + spinnerWidth;
        int arrowNextLeft = spinnerCenterX - spinnerWidth;
        int arrowNextTop = spinnerCenterY - spinnerWidth;
        int buttonWidth = 2 * spinnerWidth;
        int buttonHeight = 2 * spinnerWidth;
        speedRect = new int[]{arrowNextLeft, arrowNextTop, buttonWidth, buttonHeight};
        boolean prevPressed = !resultShown && UiWidgets.isPointerInCircle(g, spinnerCenterX, spinnerCenterY, spinnerWidth);
        UiWidgets.drawCircleFrame(g, spinnerCenterX, spinnerCenterY + (prevPressed ? 1 : 0), spinnerWidth - 1, prevPressed);
        GraphicsText.drawTextVerticallyCentered(g, new StringBuffer().append("×").append(MatchState.mode).toString(), spinnerCenterX, arrowNextTop + (prevPressed ? 1 : 0), buttonHeight, 4, 10504712, 16777215, 2);
        if (!resultShown) {
            HitRegions.addRegionTranslated(g, arrowNextLeft, arrowNextTop, buttonWidth, buttonHeight, new ResumeOrStartAction(this), "toc-do");
        }
        if (unlockNoticeTime <= 0L || time - unlockNoticeTime >= 1800L) return;
        String levelupLabel = new StringBuffer().append("×").append(unlockSpeed).append(" mở ở cấp ").append(unlockLevel).toString();
        int fontSize = GraphicsText.getLineHeight(3);
        int levelIconSize = Math.max(14, fontSize);
        int levelBadgeWidth = GraphicsText.getTextWidth(levelupLabel, 3) + levelIconSize + 22;
        int labelHeight = Math.max(levelIconSize + 6, fontSize + 8);
        int levelupX = arrowNextLeft - levelBadgeWidth - 6;
        int levelupY = arrowNextTop + (buttonHeight - labelHeight) / 2;
        UiWidgets.drawPanel(g, levelupX, levelupY, levelBadgeWidth, labelHeight);
        IconDraw.drawIcon(g, 8, levelupX + 6 + levelIconSize / 2, levelupY + labelHeight / 2, levelIconSize);
        GraphicsText.drawTextCentered(g, levelupLabel, levelupX + levelIconSize + 12, levelupY, labelHeight, 3, 3810322, 0);
    }

    /**
     * Wide layout: 2x2 move cards on the left, and a right column with the two bench slots on top
     * and the timer plus auto toggle below. Narrow layout: cards fill two full rows, and a third
     * row holds bench, timer and toggle.
     */
    void paintControls(Graphics g, int x, int y, int w, int h, int buttonSize, boolean wideLayout) {
        int gap = UiWidgets.spacing();
        UiWidgets.drawPanel(g, x, y, w, h);
        int px = x + 6;
        int py = y + 6;
        int pw = w - 12;
        int ph = h - 12;
        // Input is locked during auto battle, event playback, an awaited action or the result.
        boolean locked = MatchState.autoBattle || hasPendingEvents() || MatchState.pending || resultShown;
        int cardColW = wideLayout ? Math.max(2 * buttonSize + gap, pw * 24 / 100) : pw;
        int infoW = wideLayout ? pw - cardColW - 2 * gap : pw;
        int cardRowH = wideLayout ? (ph - gap) / 2 : buttonSize;
        int cardW = (infoW - gap) / 2;
        boolean usable = MatchState.allSlotsFull();
        for (int s = 0; s < 4; ++s) {
            int cx = px + s % 2 * (cardW + gap);
            int cy = py + s / 2 * (cardRowH + gap);
            paintMoveButton(g, s, cx, cy, cardW, cardRowH, locked, usable);
        }
        int rx = wideLayout ? px + infoW + 2 * gap : px;
        int ry = wideLayout ? py : py + 2 * (cardRowH + gap);
        int rowH = wideLayout ? cardRowH : buttonSize;
        int lillySize = wideLayout ? (cardColW - gap) / 2 : (pw - 2 * buttonSize - 3 * gap) / 2;
        int slot = 0;

        for (int s = 0; s < 3; ++s) {
            // The active slot is skipped and `slot` packs the other two side by side; their region
            // ids follow display order, not slot index.
            if (s == MatchState.activeSide[0]) {
                continue;
            }
            int realSlot = s;
            UnitSlot unit = MatchState.slotGrid[0][realSlot];
            boolean enabled = unit != null && unit.hp > 0;
            int bx = rx + slot * (lillySize + gap);
            UiWidgets.drawStatusItem(g, bx, ry, lillySize, rowH, null, enabled && !locked ? 0 : 3, new SelectAlternateAction(this, realSlot), new StringBuffer().append("doi-").append(slot).toString());
            if (unit != null) {
                int icon = Math.min(lillySize - 12, rowH - 18);
                SpriteCache.drawIcon(g, unit.speciesId, unit.form, bx + lillySize / 2, ry + 4 + icon / 2, icon);
                UiWidgets.drawProgressBar(g, bx + 6, ry + rowH - 11, lillySize - 12, 6, unit.hp, unit.maxHp, 0, null);
            }
            ++slot;
        }

        int tx = wideLayout ? rx : rx + 2 * (lillySize + gap);
        int ty = wideLayout ? ry + rowH + gap : ry;
        int tw = wideLayout ? lillySize : rowH;
        int ts = Math.min(rowH, tw);
        // While locked, the timer gets -1 and shows a full ring with "...".
        paintTimer(g, tx + tw / 2, ty + rowH / 2, ts / 2, locked ? -1 : MatchState.secondsLeft());
        // The auto toggle stays usable while locked and is greyed only when the result shows.
        UiWidgets.drawStatusItem(g, tx + tw + gap, ty, wideLayout ? cardColW - tw - gap : buttonSize, rowH, "Máy", resultShown ? 3 : 6, new ToggleAction(this), "tu-dong");
    }

    /**
     * Ring timer: the arc starts at 12 o'clock and sweeps counterclockwise in proportion to the
     * time left. 10 of 30 s gives 120°, and the colour changes at 5 s or less. Thickness comes
     * from nested one-pixel arcs.
     */
    static void paintTimer(Graphics g, int cx, int cy, int radius, int seconds) {
        int maxTime = Math.max(1, MatchState.turnTime);

        // nền donut
        PanelRenderer.fillRoundRect(g, cx - radius, cy - radius, 2 * radius, 2 * radius, radius, 1773062);
        PanelRenderer.fillRoundRect(g, cx - radius + 2, cy - radius + 2, 2 * radius - 4, 2 * radius - 4, radius - 2, 3811870);

        int arcAngle = seconds < 0 ? 360 : Math.max(0, Math.min(360, seconds * 360 / maxTime));
        g.setColor((seconds >= 0 && seconds <= 5) ? 13120032 : 15238686);
        int thick = Math.max(3, radius / 4);
        for (int i = 0; i < thick; ++i) {
            g.drawArc(cx - radius + 3 + i, cy - radius + 3 + i, 2 * radius - 6 - 2 * i, 2 * radius - 6 - 2 * i, 90, arcAngle);
        }

        // hộp giữa
        PanelRenderer.fillPill(g, cx - radius / 2, cy - radius / 3, radius, 2 * radius / 3, 3811870);

        // text
        GraphicsText.drawTextVerticallyCentered(g, seconds < 0 ? "..." : String.valueOf(seconds), cx, cy - radius / 3, 2 * radius / 3, 4, 16777215, 1773062, 2);
    }

    void paintMoveButton(Graphics g, int index, int x, int y, int w, int h, boolean locked, boolean forceEnabled) {
        int moveIndex = index;
        UnitInfo2 move = MatchState.getCard(index);
        if (move == null) {
            return;
        }
        // A move is usable when enabled with PP left, or when forced by the caller; unusable and
        // locked moves get their colour blended with one fixed colour, by different amounts.
        boolean usable = move.disabled == 0 && move.pp > 0 || forceEnabled;
        boolean clickable = usable && !locked;
        boolean pressed = clickable && UiWidgets.isPointerInRect(g, x, y, w, h);
        int color = ColorUtil.typeColor(move.type);
        if (!usable) {
            color = PanelRenderer.blendColor(color, 10132130, 3, 4);
        } else if (locked) {
            color = PanelRenderer.blendColor(color, 10132130, 1, 3);
        }
        if (pressed) {
            color = PanelRenderer.blendColor(color, 0, 1, 5);
        }
        PanelRenderer.fillPill(g, x, y + (pressed ? 1 : 0), w, h, color);
        int fontSize = GraphicsText.getLineHeight(3);
        GraphicsText.getLineHeight(1);
        int iconSize = Math.min(h - 10, UiWidgets.clampToMinWidth(40));
        int iconX = x + 6;
        int iconY = y + (h - iconSize) / 2;
        boolean hasIcon = paintMoveTypeIcon(g, move.type, move.category, iconX, iconY, iconSize, usable);
        if (!usable) {
            IconDraw.drawIcon(g, 8, iconX + iconSize - iconSize / 4, iconY + iconSize - iconSize / 4, Math.max(12, iconSize / 2));
        }
        // A positive badge count draws a small pill over the icon's top-right corner.
        if (move.badge > 0) {
            int badgeSize = Math.max(14, fontSize + 2);
            PanelRenderer.fillPill(g, iconX + iconSize - badgeSize + 4, iconY - 2, badgeSize, badgeSize, 9312782);
            GraphicsText.drawTextVerticallyCentered(g, String.valueOf(move.badge), iconX + iconSize + 4 - badgeSize / 2, iconY - 2, badgeSize, 3, 16777215, 1773062, 2);
        }
        int textX = x + 10 + (hasIcon ? iconSize + 6 : 0);
        String ppText = new StringBuffer().append(move.pp).append("/").append(move.maxPp).toString();
        // Room left for the name between the icon and the PP text.
        int textW = x + w - 10 - GraphicsText.getTextWidth(ppText, 3) - 8 - textX;
        GraphicsText.drawTextVerticallyCentered(g,
                GraphicsText.truncateText(new StringBuffer().append(move.name)
                        .append(move.power > 0 && textW > GraphicsText.getTextWidth(new StringBuffer().append(move.name).append(" · 120").toString(), 1)
                                ? new StringBuffer().append(" · ").append(move.power).toString() : "").toString(), 1, textW),
                textX, y, h, 1, usable ? 16777215 : 15000808, 1773062, 0);
        GraphicsText.drawTextVerticallyCentered(g, ppText, x + w - 10, y, h, 3, move.pp > 0 ? 16777215 : 16756904, 1773062, 1);
        // Only clickable moves get a hit region.
        if (clickable) {
            UiWidgets.drawClippedItem(g, x, y, w, h, new SelectOptionAction(this, moveIndex), new StringBuffer().append("chieu-").append(index).toString());
        }
    }

    /**
     * The sheet holds 18 type rows and 10 category columns; unusable moves use row 0. A 130 px
     * slot uses the 64 px sheet at factor 2, so the cell is 128 px at x = variant * 128. Returns
     * false when the sheet is missing or an index is out of range, so the caller pulls the text
     * left.
     */
    static boolean paintMoveTypeIcon(Graphics g, int skillType, int variant, int slotX, int slotY, int slotSize, boolean usable) {
        int assetSize = slotSize >= 56 ? 64 : 32;
        String path = new StringBuffer().append("/ui/chieu_loai_").append(assetSize).append(".png").toString();
        Image img = SpriteCache.getImage(path);
        if (img == null || skillType < 0 || skillType > 17 || variant < 0 || variant > 9) return false;
        int factor = Math.max(1, slotSize / assetSize);
        Image drawImg = scaledCached(img, path, factor);
        if (drawImg == null) {
            drawImg = img;
            factor = 1;
        }
        int drawSize = assetSize * factor;
        int srcX = variant * drawSize;
        int srcY = (usable ? skillType : 0) * drawSize;
        g.drawRegion(drawImg, srcX, srcY, drawSize, drawSize, 0, slotX + (slotSize - drawSize) / 2, slotY + (slotSize - drawSize) / 2, 20);
        SpriteCache.drawCounter++;
        return true;
    }

    void paintResult(Graphics g) {
        GraphicsText.drawBackground(g);
        int typeIcon = GraphicsText.getLineHeight(0);
        int s3 = GraphicsText.getLineHeight(1);
        int s4 = GraphicsText.getLineHeight(3);
        int buttonSize = Math.max(HitRegions.minRegion, UiWidgets.clampToMinWidth(30));
        int gap = UiWidgets.spacing();
        // The dialog height covers the outcome bar, three body lines, two small lines, padding and
        // the button row.
        int[] rect = UiWidgets.layoutDialogAt(g, UiWidgets.computeLayoutBox(getHeaderHeight(), 0)[2], UiWidgets.computeSectionHeight(false) + (typeIcon + 3 * s3 + 2 * s4 + 48 + buttonSize + gap), getTitle(), null, 0, null, new ResetMenuAction(this));
        int px = rect[0], py = rect[1], pw = rect[2], ph = rect[3];

        int centerX = px + pw / 2;
        int iconY = py + 6;
        UiDrawing.drawTextButton(g, centerX - pw / 4, iconY, pw / 2, typeIcon + 6, MatchState.won ? 3577390 : 13120032, null);
        GraphicsText.drawTextVerticallyCentered(g, MatchState.won ? "THẮNG" : "THUA", centerX, iconY, typeIcon + 6, 0, 16777215, 1773062, 2);

        int frameY = iconY + (typeIcon + 12);
        UiWidgets.drawPanel(g, px, frameY, pw, 3 * s3 + 2 * s4 + 24);
        frameY += 6;
        // The gain may be negative; "+" is added only for zero or more, and the colour follows the
        // sign.
        int totalGain = MatchState.newScore - MatchState.oldScore;

        GraphicsText.drawText(g, new StringBuffer().append("Điểm ").append(MatchState.oldScore).append(" thành ").append(MatchState.newScore).append(" (").append(totalGain >= 0 ? "+" : "").append(totalGain).append(")").toString(), centerX, frameY, 1, totalGain >= 0 ? 1993250 : 9312782, 2);
        int mobY = frameY + (s3 + 4);
        GraphicsText.drawText(g, MatchState.keyReward > 0 ? new StringBuffer().append("+").append(MatchState.keyReward).append(" lượng khoá").toString() : "Không có lượng khoá trận này", centerX, mobY, 1, 3810322, 2);
        int rateTop = mobY + (s3 + 4);
        GraphicsText.drawText(g, GraphicsText.truncateText(MatchState.resultNote, 3, pw - 20), centerX, rateTop, 3, 8017460, 2);
        GraphicsText.drawText(g, new StringBuffer().append("Còn ").append(MatchState.battlesLeft).append(" lượt hôm nay").toString(), centerX, rateTop + (s4 + 2), 3, 8017460, 2);

        // Two buttons share the bottom row; the right one takes any odd pixel left after splitting
        // the width.
        int btnW = (pw - gap) / 2;
        UiWidgets.drawStatusItem(g, px, py + ph - buttonSize, btnW, buttonSize, "Về Đấu trường", 1, new BackToArenaAction(this), "kq-ve");
        UiWidgets.drawStatusItem(g, px + btnW + gap, py + ph - buttonSize, pw - btnW - gap, buttonSize, "Về bản đồ", 4, new ClearAndStopAction(this), "kq-dong");
    }
}

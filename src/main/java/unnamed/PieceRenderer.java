/*
 * Draws the decorations of an equipped piece: a glow behind it, an outline at high plus levels,
 * accessory cells placed on anchor points of the sprite frame, rising sparkles, and a small text
 * info box. drawPiece and drawEffects both go through drawSlots, with pass 0 and pass 1, so each
 * accessory cell appears in only the call whose pass equals its layer. drawSlots fills the shared
 * frameAnchors array, and drawSlot reads it, so drawSlot is only valid right after a successful
 * drawSlots fill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PieceRenderer {

    public static boolean soundEnabled = true;

    // Anchor points of the current frame, filled by SpriteDraw.getFrameData
    private static final int[] frameAnchors = new int[8];

    private static final int[] waveTable = { 0, 24, 45, 59, 64, 59, 45, 24, 0, -24, -45, -59, -64, -59, -45,
            -24 };

    /**
     * Order in which pickBestSlot scans slots; on equal scores the slot met first wins.
     */
    private static final int[] slotOrder = { 1, 3, 2, 4 };

    /**
     * Returns the scale factor 1 only when the frame is narrower than 46 and its scaled anchor Y
     * is below 64; otherwise 2, e.g. width 50 gives 2.
     */
    static int pickBadgeMode(int frame, boolean flipped) {
        return SpriteDraw.getPackWidth(frame, flipped) < 46 && SpriteDraw.getScaledAnchorY(frame, flipped, 100) < 64 ? 1 : 2;
    }

    /**
     * Two fifths of the frame width clamped to 8..30: width 40 gives 16, width 10 gives 4 raised
     * to 8, width 100 gives 40 cut to 30.
     */
    static int computeRadius(int frame, boolean flipped) {
        int w = SpriteDraw.getPackWidth(frame, flipped) * 2 / 5;
        return w < 8 ? 8 : (w > 30 ? 30 : w);
    }

    /**
     * One bit of the item's extra value per slot: slot 0 uses 2, slots 1 and 2 share 1, slot 3
     * uses 4, slot 4 uses 8; a set bit makes callers skip that slot, and any other slot number
     * counts as set.
     */
    private static boolean hasFlag(int itemId, int slot) {
        int g = AccessoryData.getExtraValue(itemId);
        switch (slot) {
            case 0:
                return (g & 2) != 0;
            case 1:
            case 2:
                return (g & 1) != 0;
            case 3:
                return (g & 4) != 0;
            case 4:
                return (g & 8) != 0;
            default:
                return true;
        }
    }

    /**
     * Score is level times 16 plus refine, so one level outweighs up to 15 refines: level 2 refine
     * 0 (32) beats level 1 refine 15 (31); returns -1 when every slot is empty or flagged.
     */
    static int pickBestSlot(EquipSlots sl, int itemId) {
        int best = -1;
        int bestScore = -1;
        for (int i = 0; i < slotOrder.length; i++) {
            int s = slotOrder[i];
            if (sl.itemIds[s] <= 0 || hasFlag(itemId, s)) {
                continue;
            }
            int score = sl.itemLevels[s] * 16 + sl.itemRefines[s];
            if (score > bestScore) {
                bestScore = score;
                best = s;
            }
        }
        return best;
    }

    public static void drawPiece(Graphics g, EquipSlots s, int frame, boolean flipped, int pieceX, int footY,
            int glowY, int part, int showMask, int t) {
        if (s == null) {
            return;
        }

        // Alpha example: grade 5 with setCount 7 gives 40+20+12=72; grade 15 with setCount 11
        // gives 130, clamped to 120.
        if (s.grade >= 1) {
            int outerR = computeRadius(frame, flipped);
            // Inner radius sets the vertical offset of the glow, e.g. outer 16 gives inner 6.
            int innerR = outerR / 3 + 1;
            int rgb = (s.grade >= 10) ? 0xFFD860 : AccessoryData.getColor(s.grade, t);
            int alpha = 40 + s.grade * 4 + ((s.setCount >= 11) ? 30 : (s.setCount >= 7 ? 12 : 0));
            if (alpha > 120) {
                alpha = 120;
            }
            javax.microedition.lcdui.Image glow = AccessoryData.getGlowImage(outerR, innerR, rgb, alpha);
            if (glow != null) {
                g.drawImage(glow, pieceX - outerR, glowY - innerR, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (s.plusLevel >= 15) {
            // For grade 10 and up the outline tint changes every 12 ticks.
            int outRgb = (s.grade >= 10) ? AccessoryData.tintFor((t / 12)) : AccessoryData.getColor(s.grade, t);
            SpriteDraw.drawOutline(g, frame, flipped, pieceX, footY, part, showMask, t, outRgb);
        }
        drawSlots(g, s, frame, flipped, pieceX, footY, part, showMask, t, 0);
    }

    public static void drawEffects(Graphics g, EquipSlots s, int frame, boolean flipped, int pieceX, int footY,
            int part, int showMask, int t) {
        if (s == null) {
            return;
        }
        drawSlots(g, s, frame, flipped, pieceX, footY, part, showMask, t, 1);
        if (s.plusLevel < 13) {
            return;
        }
        // Sparkles need plusLevel 13 or more, and a second one appears from 15.
        int r = computeRadius(frame, flipped);
        int h = SpriteDraw.getScaledAnchorY(frame, flipped, 100);
        int n = s.plusLevel >= 15 ? 2 : 1;
        int rgb = (s.grade >= 1) ? AccessoryData.getColor(s.grade, t) : 0xFFF2A8;
        for (int i = 0; i < n; i++) {
            // Each sparkle runs a 40-tick cycle, offset 23 ticks per sparkle, visible for phases
            // 0..27 and hidden for 12; it rises h*phase/40 above footY-4, white before phase 18
            // then the grade color. Example t=50, i=0: phase 10, cycle 1 is odd so it sits on the
            // right.
            int phase = t + i * 23;
            int loopPhase = phase % 40;
            if (loopPhase >= 28) {
                continue;
            }
            // Side flips every cycle and differs between the two sparkles of the same cycle.
            int side = (((phase / 40) + i) & 1) == 0 ? -1 : 1;
            int fx = pieceX + side * (r + 2);
            int fy = footY - 4 - loopPhase * h / 40;
            g.setColor(loopPhase < 18 ? 0xFFFFFF : rgb);
            // Two short lines form a 3x3 plus.
            g.drawLine(fx - 1, fy, fx + 1, fy);
            g.drawLine(fx, fy - 1, fx, fy + 1);
        }
    }

    static void drawSlots(Graphics g, EquipSlots s, int frame, boolean flipped, int pieceX, int footY,
            int part, int showMask, int t, int pass) {
        // Draws nothing if accessory data is unavailable or the frame has no data.
        if (!AccessoryData.isAvailable() || !SpriteDraw.getFrameData(frame, flipped, part, showMask, t, 100, frameAnchors)) {
            return;
        }
        // At most one of slots 1 to 4 is drawn, plus slot 0 when it is filled and unflagged.
        int badgeMode = pickBadgeMode(frame, flipped);
        int w = SpriteDraw.getPackWidth(frame, flipped);
        int primary = pickBestSlot(s, frame);
        if (primary >= 0) {
            drawSlot(g, s, primary, pieceX, footY, part, badgeMode, w, t, pass);
        }
        if (s.itemIds[0] > 0 && !hasFlag(frame, 0)) {
            drawSlot(g, s, 0, pieceX, footY, part, badgeMode, w, t, pass);
        }
    }

    static void drawSlot(Graphics g, EquipSlots s, int slot, int pieceX, int footY, int logicalPart,
            int badgeMode, int w, int t, int pass) {
        int itemId = s.itemIds[slot];
        // Parts 0 and 1 keep their number, any other part maps to 2; part 3 also mirrors the cell
        // horizontally.
        int stdCat = (logicalPart == 0) ? 0 : (logicalPart == 1) ? 1 : 2;
        boolean head = logicalPart == 3;

        boolean smallSlot = (slot == 1) || (slot == 2);
        // Limit is 36% of frame width for slots 1 and 2 and 55% for others, e.g. width 50 gives 18
        // or 27.
        int maxSize = smallSlot ? (w * 36 / 100) : (w * 55 / 100);

        // An oversized cell is swapped for its alternate variant; e.g. width 12 at scale 2 gives
        // 20, over 18 for slot 1. If the alternate is still too big, slots 1 and 2 drop it while
        // other slots keep it.
        PartCell cell = AccessoryData.getCell(slot, itemId, stdCat, false);
        if (cell != null && (cell.width - 2) * badgeMode > maxSize) {
            cell = AccessoryData.getCell(slot, itemId, stdCat, true);
            if (cell != null && (cell.width - 2) * badgeMode > maxSize && smallSlot) {
                cell = null;
            }
        }
        if (cell == null) {
            return;
        }
        int cellPass = cell.layer;
        // Bit 2 of frameAnchors[7] forces slot 3 into pass 0.
        if (slot == 3 && (frameAnchors[7] & 2) != 0) {
            cellPass = 0;
        }
        if (cellPass != pass) {
            return;
        }

        int ax, yAnchor;
        switch (cell.anchor) {
            case 0:
                ax = frameAnchors[0];
                yAnchor = frameAnchors[2];
                break;
            case 1:
                ax = frameAnchors[0];
                yAnchor = frameAnchors[1];
                break;
            case 3:
                ax = frameAnchors[3];
                yAnchor = frameAnchors[4];
                break;
            case 4:
                ax = frameAnchors[5];
                yAnchor = frameAnchors[6];
                break;
            default:
                // Default anchor sits midway between anchors 0 and 5, with Y clamped between
                // frameAnchors[2]+4*scale and frameAnchors[6]+2*scale; the upper bound is applied
                // last, so it wins if the bounds cross. Slots 1 and 2 are skipped when the result
                // is greater than -3*scale.
                ax = frameAnchors[0] + (frameAnchors[5] - frameAnchors[0]) / 2;
                yAnchor = (frameAnchors[1] + badgeMode + frameAnchors[2] / 2) / 2;
                if (yAnchor < frameAnchors[2] + 4 * badgeMode) {
                    yAnchor = frameAnchors[2] + 4 * badgeMode;
                }
                if (yAnchor > frameAnchors[6] + 2 * badgeMode) {
                    yAnchor = frameAnchors[6] + 2 * badgeMode;
                }
                if (smallSlot && yAnchor > -3 * badgeMode) {
                    return;
                }
                break;
        }

        // Offsets scale with badgeMode; for the head the X offset is negated and the pivot
        // measured from the right edge, e.g. width 10 pivot 3 gives 6.
        int posX = cell.offsetX * badgeMode;
        int posY = cell.offsetY * badgeMode;
        if (head) {
            posX = -posX;
        }
        int fixedOff = head ? (cell.width - 1 - cell.pivotX) : cell.pivotX;
        // The last argument steps through frames 0..3, one every 8 ticks.
        javax.microedition.lcdui.Image img = AccessoryData.renderCell(cell, s.itemLevels[slot], head, badgeMode,
                (t / 8) & 3);
        if (img == null) {
            return;
        }
        int destX = pieceX + ax + posX - fixedOff * badgeMode;
        int destY = footY + yAnchor + posY - cell.pivotY * badgeMode;
        g.drawImage(img, destX, destY, Graphics.TOP | Graphics.LEFT);
    }

    public static int alwaysZero(int x) {
        return 0;
    }

    public static void drawInfoBox(Graphics g, EquipSlots s, int cx, int y) {
        if (s == null) {
            return;
        }
        Font f = Font.normal;
        if (f == null) {
            return;
        }

        String line1 = (s.grade >= 0)
                ? AccessoryData.getColorName(s.grade) + (s.plusLevel > 0 ? " +" + s.plusLevel : "")
                : "Chưa mặc";
        String line2 = "";
        if (s.setCount >= 4) {
            line2 = "Bộ " + s.setCount + "/11";
        }
        if (s.tagId > 0) {
            line2 = line2.length() > 0 ? line2 + " · " + AccessoryData.getTagName(s.tagId)
                    : AccessoryData.getTagName(s.tagId);
        }

        int boxW = f.stringWidth(line1) + 14;
        int line2W = line2.length() > 0 ? f.stringWidth(line2) + 8 : 0;
        if (line2W > boxW) {
            boxW = line2W;
        }
        int boxH = line2.length() > 0 ? 20 : 11;

        UiDrawing.fillRoundRect(g, cx - boxW / 2, y, boxW, boxH, 3, 0x0B1222);
        g.setColor(s.grade >= 0 ? AccessoryData.getColor(s.grade, Game.tick) : 0x7080A0);
        g.fillRect(cx - boxW / 2 + 3, y + 3, 5, 5);
        f.drawString(g, line1, cx + 4, y, 2);
        if (line2.length() > 0) {
            f.drawString(g, line2, cx, y + 9, 2);
        }
    }
}

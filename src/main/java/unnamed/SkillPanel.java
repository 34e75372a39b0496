package unnamed;

import javax.microedition.lcdui.Graphics;

/** Skill panel icons and skill selector drawing. */
public final class SkillPanel {

	/**
	 * Per tree, the level values for which hasSlot is true. Tree 2 has four.
	 */
	private static final byte[][] SLOT_LEVELS = {{4, 5},{4, 5},{4, 5, 6, 7},{4, 5},{4, 5}};

    /**
     * An unknown tree gives false.
     */
    public static boolean hasSlot(int tree, int level) {
        if (tree < 0 || tree >= SLOT_LEVELS.length) return false;
        for (int i = 0; i < SLOT_LEVELS[tree].length; i++)
            if (SLOT_LEVELS[tree][i] == level) return true;
        return false;
    }

    /** A square skill slot of size {@code cell} in the hero's current tree. */
    public static void drawSkillSlot(Graphics g, int ax, int py, int cell,
                                     int iconId) {
        int tree = Game.hero != null && Game.hero.friend != null ? (int) Game.hero.friend.skillTreeId : 0;
        ColorResolver.drawSkillSlot(g, ax, py, cell, cell, tree, iconId, false);
    }

    /** Entry i of Friend.slotLevels, or -1 when the table is missing or i is out of range. */
    private static int costOf(int i) {
        // -1 falls under cost <= 0, so a missing table draws every slot locked.
        return (Friend.slotLevels != null && i >= 0 && i < Friend.slotLevels.length)
                 ? (int) Friend.slotLevels[i] : -1;
    }

    public static int lookupValue(int tree, int level) {
        // A negative level reads column 1. Any bad index or missing table yields 0.
        try { return SkillTable.levelBytes[tree][level < 0 ? 1 : level]; }
        catch (Throwable t) { return 0; }
    }

    private static String formatSeconds(long ms) {
        // Rounds to tenths of a second, for example 1234 gives "1.2s" and 1250 gives "1.3s".
        long s = (ms + 50) / 100, l = s / 10, r = s % 10;
        return new StringBuffer().append(l).append('.').append(r).append('s').toString();
    }

    /**
     * The skill panel: skill points and focus index on top, a scrolling row of
     * skill slots (23px pitch) with scroll carets and, unless slotsOnly, a
     * detail card for the focused skill: name and cost, learn state or level
     * bar, stats and the wrapped description.
     */
    public static void drawSkillPanel(Graphics g, int totalTrees, int focus, boolean slotsOnly,
            int scroll, int cy, int w) {
        int H = 28;
        // Requires Game.hero and its friend to be non-null.
        byte tree = Game.hero.friend.skillTreeId;
        short points = Game.hero.friend.skillPoints;
        // Top bar: skill points + the focus index.
        DrawUtil.resetClip(g);
        String pv = String.valueOf(points);
        int pw = Fonts.body.measure(pv) + 10;
        // The pill's right edge sits at w + 4.
        int px = w + 4 - pw;
        DrawUtil.fillRoundRect(g, px, -15, pw, 14, 6, 0x26323C);
        DrawUtil.fillGradientRoundRect(g, px + 1, -14, pw - 2, 12, 5, points > 0 ? 0xFFE452 : 0x8A93A3, points > 0 ? 0xC97A10 : 0x5E6A80);
        Fonts.body.drawText(g, pv, px + pw / 2, -15, 2);
        String chi = "Điểm chiêu:";
        String idx = (focus + 1) + "/" + totalTrees;
        int iw = Fonts.small.measure(idx);
        // The long label must fit between the index text (from x -6 plus a 4px gap) and 3px left
        // of the pill. Otherwise the short label is used.
        if (Fonts.label.measure(chi) > px - 3 - (-6 + iw + 4)) chi = "Điểm:";
        Fonts.label.drawText(g, chi, px - 3, -15, 1);
        Fonts.small.drawText(g, idx, -6, -10, 0);
        // The clamp runs after idx is built, so the shown index is the unclamped focus + 1. When
        // totalTrees is 0, focus ends at -1.
        if (focus < 0) focus = 0;
        if (focus > totalTrees - 1) focus = totalTrees - 1;
        // Scrolling icon row: slot i at x = i*23+1, clipped to the panel.
        // Unlearned slots draw locked.
        g.setClip(-4, 0, w + 8, H);
        // The clip is set before translating so it stays fixed while the row scrolls. Line 207
        // undoes the translate.
        g.translate(-scroll, 0);
        for (int i = 0; i < totalTrees; i++) {
            int x = i * 23 + 1;
            int cost = costOf(i);
            // Levels of 9 or more show "max".
            ColorResolver.drawSkillSlot(g, x, 3, 21, 21, tree, i, cost <= 0);
            if (cost > 0) ColorResolver.drawLevelTag(g, x + 21, 24, cost >= 9 ? "max" : String.valueOf(cost));
        }
        if (!slotsOnly) ColorResolver.drawSelector(g, focus * 23 + 1, 3, 22);
        g.translate(scroll, 0);
        DrawUtil.resetClip(g);
        // Scroll carets: an overflowing row signals its direction(s).
        boolean more = scroll > 2;
        boolean less = totalTrees * 23 - scroll > w + 4;
        // Carets blink: visible for 7 ticks of every 10.
        if ((Game.tick % 10) < 7) {
            g.setColor(0xFFC824);
            if (more) g.fillTriangle(-9, 13, -5, 9, -5, 17);
            if (less) g.fillTriangle(w + 7, 13, w + 3, 9, w + 3, 17);
        }
        if (slotsOnly) return;
        // Detail card.
        int px0 = -9, pw0 = w + 21, py = 28, ph = 77;
        DrawUtil.fillRoundRect(g, px0, py, pw0, ph, 4, 0x1FB5A8);
        DrawUtil.fillGradientRoundRect(g, px0 + 1, py + 1, pw0 - 2, ph - 2, 3, 0xFFFFFF, 0xF4F6FB);
        g.setClip(px0 + 1, py + 1, pw0 - 2, ph - 2);
        // The slotLevels entry for the focused skill. A value of 0 or less means unlearned.
        int level = costOf(focus);
        int slotCost = SkillData.getCost(tree, focus);
        String name = SkillData.getName(tree, focus);
        // Falls back to the skillNames table, then to "" on any failure.
        if (name == null) { try { name = SkillTable.skillNames[tree][focus]; } catch (Throwable t) { name = ""; } }
        // cy scrolls the card content up. The clip set above keeps it inside the card.
        int ty = py + 2 - cy;
        // the cost sits at the right of the header row; the name is
        // truncated with ".." to fit the gap left of it.
        int costW = ColorResolver.measureCost(slotCost);
        int costX = px0 + pw0 - 3 - costW;
        Fonts nf = Fonts.fonts[0];
        int maxName = (costX - (px0 + 4)) - 3;
        if (nf.measure(name) > maxName) {
            // Trims one character at a time until name + ".." fits, keeping at least 2 characters.
            while (name.length() > 2 && nf.measure(name + "..") > maxName)
                name = name.substring(0, name.length() - 1);
            name = name + "..";
        }
        nf.drawText(g, name, px0 + 4, ty + 1, 0);
        ColorResolver.drawCostIcon(g, costX, ty, slotCost);
        ty += 16;
        g.setColor(0x3D6AA8);
        g.fillRect(px0 + 4, ty - 1, pw0 - 8, 1); // rule under the header
        Fonts lf = Fonts.label;
        if (level <= 0) {
            lf.drawText(g, "Chưa học", px0 + 4, ty, 0);
            // learn badge: learnable now, or the level it needs
            int learnCost = lookupValue(focus, level);
            boolean ok = Game.hero.friend.spendablePoints >= learnCost;
            String t = ok ? "Có thể học" : "Học ở cấp " + learnCost;
            int bw = Fonts.body.measure(t) + 10;
            int bx = px0 + pw0 - 4 - bw;
            DrawUtil.fillRoundRect(g, bx, ty, bw, 15, 7, 0x26323C);
            DrawUtil.fillGradientRoundRect(g, bx + 1, ty + 1, bw - 2, 13, 6, ok ? 0x78C850 : 0xFF6A4D, ok ? 0x3E8A30 : 0x9E1520);
            Fonts.body.drawText(g, t, bx + bw / 2, ty + 1, 2);
            ty += 17;
            if (ok && points <= 0) { // learnable but no skill point left
                lf.drawText(g, "Cần 1 điểm chiêu", px0 + 4, ty, 0);
                ty += 12;
            }
        } else {
            String lvl = "Cấp " + level + "/9";
            lf.drawText(g, lvl, px0 + 4, ty, 0);
            int dx = px0 + 8 + lf.measure(lvl);
            // Nine 4px pips make a 36px bar, hence the arrow at dx + 36 + 4.
            for (int i = 0; i < 9; i++) { // level bar, one pip per level
                int x = dx + i * 4;
                g.setColor(0x26323C); g.fillRect(x, ty + 4, 4, 6);
                g.setColor(i < level ? 0xFFC824 : 0x3A4F78);
                g.fillRect(x + 1, ty + 5, 2, 4);
            }
            // arrow + the next level's value
            if (level < 9) {
                int arrowX = dx + 36 + 4;
                g.setColor(0x78C850);
                g.fillTriangle(arrowX, ty + 3, arrowX, ty + 11, arrowX + 4, ty + 7);
                Fonts.fonts[1].drawText(g, "Cấp " + lookupValue(focus, level), arrowX + 6, ty - 1, 0);
            }
            ty += 13;
            // Stats: power/MP in one row, cooldown/range in the next.
            int col2 = px0 + 4 + (pw0 - 8) / 2 + 4;
            // Values stay 0 only from the call that throws onward. Earlier lookups keep their
            // results.
            int mp = 0, power = 0, rangeV = 0; long cdMs = 0;
            try {
                mp = SkillTable.getBonusValue(focus, level, tree);
                power = SkillTable.getBaseValue(focus, level, tree);
                cdMs = SkillTable.getDuration((byte) focus, (byte) tree, level);
                rangeV = SkillTable.getLevelCap((byte) focus, (byte) tree);
            } catch (Throwable t) { }
            // focus is passed as the level argument. A true result relabels power and hides a zero
            // range.
            boolean isResist = hasSlot(tree, focus);
            drawStatRow(g, px0 + 4, ty, isResist ? "Tỉ lệ" : "Uy lực",
                        new StringBuffer().append(power).append('%').toString());
            drawStatRow(g, col2, ty, "MP", String.valueOf(mp));
            ty += 12;
            drawStatRow(g, px0 + 4, ty, "Hồi", formatSeconds(cdMs));
            if (!isResist || rangeV > 0) drawStatRow(g, col2, ty, "Tầm", String.valueOf(rangeV));
            ty += 13;
        }
        String desc = SkillData.getDescription(tree, focus);
        // A null result draws no description lines.
        String[] wrapped = lf.wrapText(desc, pw0 - 10);
        if (wrapped != null) for (int i = 0; i < wrapped.length; i++) {
            lf.drawText(g, wrapped[i], px0 + 4, ty, 0);
            ty += 12;
        }
        DrawUtil.resetClip(g);
    }

    /** Compact "label value" row for the skill card: label in the label
     *  font, value in the first font right after it. */
    private static void drawStatRow(Graphics g, int x, int y, String label, String value) {
        Fonts.label.drawText(g, label, x, y, 0);
        int vx = x + Fonts.label.measure(label) + 4;
        Fonts.fonts[0].drawText(g, value, vx, y - 1, 0);
    }
}

/*
 * Builds and draws an auto-mode status pill ("Auto · h:mm · note") and a floating "+N EXP" line.
 * formatTimer caches the label string and drawStatus draws it with drawLabel, then places the EXP
 * line at the box position. addExp sums gains and stamps the tick that drawExpText uses to slide
 * the text in and fade it out. While Game.tick is within 4 ticks of textY, the alt coordinates
 * replace the defaults.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Nhan HUD auto: "Auto · h:mm · ghi chu" va dong "+N EXP".
 */
public final class AutoHud {

    /** Vi tri mac dinh cua nhan va dong EXP. */
    private static int textX = 4, boxY = 20, boxX = 120;

    /** Vi tri dung khi isRecentTick() dung. */
    private static int altTextX, altTextY, altBoxX, altBoxY;

    /** Moc tick (Game.tick) dung cho isRecentTick(). */
    private static int textY = -1000;

    /** True khi vua ve 1 nhan auto. */
    public static boolean hasLabel;

    /**
     * Resets the label x to 4 and the EXP box y to 37; the EXP x is placed 2px left of the given
     * value, e.g. 120 gives boxX 118.
     */
    public static void setPosition(int newTextX) {
        textX  = 4;
        boxX   = newTextX - 2;
        boxY   = 37;
    }

    private static String label = "";
    private static int lastMinute = -1;
    private static String lastNote;
    private static boolean lastNegative;

    private static long expGained;
    private static int lastExpTick = -1000;
    private static String expText;

    static float getLabelFontSize() {
        return UiHelper.isLargeScreen() ? 7.4f : 7.0f;
    }

    /** Ve nhan bo tron co cham mau; tra ve chieu rong. */
    public static int drawLabel(Graphics g, int x, int y, String n, int dot) {
        float fs = getLabelFontSize();
        int h = 12;
        // The extra 17px leaves room for the dot at x+4..x+10 and the text starting at x+12, plus
        // right padding.
        int w = MapLabels.textWidth(n, fs, Font.STYLE_BOLD) + 17;
        UiDrawing.fillRoundRect(g, x, y, w, h,
                h >> 1, 0x2F3A5A);
        // Filling a lighter rect inset by 1px over the dark one leaves a 1px dark border.
        UiDrawing.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2,
                (h >> 1) - 1, 0xFAFBFD);
        g.setColor(dot);
        g.fillArc(x + 4, y + (h >> 1) - 3, 6, 6, 0, 360);
        TextBackend tb = TextBackend.instance;
        if (tb != null) {
            tb.drawText(g, n, x + 12,
                    y + (h - tb.getHeightForSize(fs)) / 2,
                    fs, Font.STYLE_BOLD, 0x24323F, 0);
        } else {
            UiHelper.drawTextCentered(g, n, x + 12, y, h, 3,
                    0x24323F, 0);
        }
        return w;
    }

    public static String formatTimer(int remain, String tht) {
        boolean warmup = remain < 0;
        int minute    = warmup ? -1 : remain / 60;
        // The note is compared by reference, so an equal note in a new String object still
        // rebuilds the label.
        if (minute != lastMinute || warmup != lastNegative || tht != lastNote)
        {
            lastMinute   = minute;
            lastNegative  = warmup;
            lastNote     = tht;
            StringBuffer sb = new StringBuffer("Auto");
            if (warmup) {
                sb.append(" \u00b7 đang hỏi máy chủ…");
            } else {
                // minute holds total minutes, shown as hours:minutes; e.g. remain 3725 gives
                // minute 62 and "1:02".
                sb.append(" \u00b7 ").append(minute / 60)
                  .append(':').append(minute % 60 < 10 ? "0" : "")
                  .append(minute % 60);
                if (tht != null && tht.length() > 0)
                    sb.append(" \u00b7 ").append(tht);
            }
            label = sb.toString();
        }
        return label;
    }

    public static void drawStatus(Graphics g, String label, boolean bossFight, int y) {
        if (Game.currentScreen != Game.world || Game.world == null) return;
        if (Game.world.mode == 2) return;
        Game.resetGraphics(g);
        boolean alt = isRecentTick();
        hasLabel = label != null;
        int bx = alt ? altBoxX : boxX;
        int by = alt ? altBoxY : boxY;
        if (label != null) {
            int ty     = alt ? altTextX : textX;
            int textYPos = alt ? altTextY : y;
            int labelW = drawLabel(g, ty, textYPos, label, bossFight ? 0x43B05C : 0x2D8FD6);
            String expSnapshot = expText;
            // The EXP text is moved 2px below the label only when it overlaps the label both
            // horizontally and vertically; bx minus the EXP width is taken as its left edge.
            if (expSnapshot != null
                    && ty + labelW + 4 > bx - MapLabels.textWidth(expSnapshot, getExpFontSize(), 2)
                    && textYPos + 12 > by)
                by = textYPos + 14;
        }
        drawExpText(g, bx, by);
    }

    public static void addExp(int gain) {
        int gap = Game.tick - lastExpTick;
        // Gains within 40 ticks of each other accumulate; e.g. adds at ticks 100 and 130 sum, but
        // one at tick 200 starts over. A negative gap also restarts the total.
        if (gap < 0 || gap > 40) expGained = 0; // reset tong EXP khi cach lan cong truoc qua 40 tick
        expGained += gain;
        lastExpTick = Game.tick;
        StringBuffer sb = new StringBuffer("+").append(expGained).append(" EXP");
        expText = sb.toString();
    }

    /** True trong 4 tick ke tu moc textY. */
    private static boolean isRecentTick() {
        int d = Game.tick - textY;
        // Inclusive on both ends, so five ticks qualify.
        return d >= 0 && d <= 4;
    }

    static float getExpFontSize() {
        return UiHelper.isLargeScreen() ? 7.2f : 6.6f;
    }

    static void drawExpText(Graphics g, int bx, int by) {
        int age = Game.tick - lastExpTick;
        String t = expText;
        if (t == null || age < 0 || age > 45) return;
        float fs = getExpFontSize();
        int color = 0xFFD23A;
        // From age 40 to 45 the colour blends toward the outline colour in steps of age − 39 out
        // of 8.
        if (age > 39)
            color = UiDrawing.lerpColor(color, 0x121828, age - 39, 8);
        // The text slides up as it appears: 4px low at age 0, 1px low at age 3, and at by from age
        // 4.
        int dy = by + (age < 4 ? 4 - age : 0);
        MapLabels.drawOutlinedText(g, t, bx, dy, fs,
                2, color, 0x121828, 1);
    }
}

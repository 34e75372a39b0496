/*
 * Measures, fits and draws UI text and a few framed shapes. Every call goes through the installed
 * TextRenderer when there is one and through the bitmap Fonts otherwise. A mode from 0 to 7 picks
 * a point size from the small or large table, chosen by isLargeScreen, and a style from
 * fontStyles; on the bitmap path the mode and the colour pick the font instead. truncateText and
 * wrapText fit text into widths using getTextWidth, and truncateText keeps a trailing level marker
 * visible. Drawing calls report text boxes to TextBatch, and drawPointMarker logs absolute marker
 * positions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GraphicsText {
    /**
     * Each table has one entry per mode, 0 to 7.
     */
    static final float[] fontSizesSmall = new float[]{9.4f, 7.4f, 7.2f, 6.3f, 6.6f, 6.6f, 11.2f, 13.5f};
    static final float[] fontSizesLarge = new float[]{10.4f, 8.4f, 8.2f, 7.2f, 7.4f, 7.6f, 12.2f, 14.5f};
    static final int[] fontStyles = new int[]{3, 1, 0, 0, 2, 1, 3, 3};
    // Ring cache of recent truncateText results
    private static final String[] cacheSources = new String[24];
    /**
     * The four arrays form one slot per index. A slot hits only when mode, width and source string
     * all match, so slots never filled, with null sources, cannot match.
     */
    private static final String[] cacheResults = new String[24];
    private static final int[] cacheWidths = new int[24];
    private static final int[] cacheModes = new int[24];
    /**
     * Next slot to overwrite; it advances modulo 24, so the oldest result is replaced first.
     */
    private static int cacheIndex;
    /**
     * Holds the last 64 marker positions, written at translateCount & 63. translateCount only
     * grows, so the newest entry sits at (translateCount - 1) & 63.
     */
    public static final int[] translateXs = new int[64];
    public static final int[] translateYs = new int[64];
    public static int translateCount;
    /**
     * Tier palette, indexed 0 (default) and 1..3 like UiHelper.getColorDark/Mid/Light: colours are
     * the dark tones, shades the mid tones, accents the light tones.
     */
    private static final int[] paletteColors = {0x8a94a6, 0x2d8fd6, 0x8e6be8, 0xf39a2b};
    private static final int[] paletteShades = {0xeef3f6, 0xe3eefc, 0xeee8fc, 0xfff4d2};
    private static final int[] paletteAccents = {0xd5dbe3, 0x8cc8ff, 0xcdb8ff, 0xffc46b};
    /**
     * colorTertiary takes entry 3, the third tier, not entry 2.
     */
    public static final int colorPrimary = paletteColors[0];
    public static final int colorSecondary = paletteColors[1];
    public static final int colorTertiary = paletteColors[3];

    /**
     * A minRegion of at least 24 selects the larger font table, line height and marker size.
     */
    public static boolean isLargeScreen() {
        return HitRegions.minRegion >= 24;
    }

    public static int getDefaultLineHeight() {
        return UiWidgets.clampToMinWidth(isLargeScreen() ? 30 : 22);
    }

    /**
     * Valid only for modes 0..7; other values throw ArrayIndexOutOfBoundsException.
     */
    public static float getFontSize(int mode) {
        return (isLargeScreen() ? fontSizesLarge : fontSizesSmall)[mode];
    }

    /**
     * A colour with luminance above 150 always gets Fonts.light. Otherwise modes 3 and 4 get
     * Fonts.small and every other mode Fonts.regular.
     */
    static Fonts chooseFontStyle(int mode, int color) {
        int lum = PanelRenderer.luminance(color);
        boolean fix = lum > 150;
        if (mode == 0 || mode == 6 || mode == 7) {
            return fix ? Fonts.light : Fonts.regular;
        }
        if (mode == 4 || mode == 3) {
            return fix ? Fonts.light : Fonts.small;
        }
        return fix ? Fonts.light : Fonts.regular;
    }

    public static int getLineHeight(int mode) {
        TextRenderer r = TextRenderer.instance;
        if (r != null) {
            return r.getFontHeight(getFontSize(mode));
        }
        // The bitmap height uses a fixed colour, so it does not depend on the colour the text is
        // later drawn in.
        return chooseFontStyle(mode, 3810322).getHeight();
    }

    /**
     * The minus sign U+2212 always becomes '-'. The guillemets 171 and 187 become a straight
     * double quote only on the bitmap path. Text without these characters is returned as the same
     * object.
     */
    static String normalizeText(String s) {
        String result;
        if (s.indexOf('\u2212') >= 0) {
            result = s.replace('\u2212', '-');
        } else {
            result = s;
        }
        if (TextRenderer.instance == null && (result.indexOf(171) >= 0 || result.indexOf(187) >= 0)) {
            result = result.replace('\u00ab', '\"').replace('\u00bb', '\"');
        }
        return result;
    }

    public static int getTextWidth(String s, int mode) {
        if (s == null) {
            return 0;
        }
        TextRenderer r = TextRenderer.instance;
        if (r != null) {
            return r.getTextWidth(s, getFontSize(mode), fontStyles[mode]);
        }
        // Bitmap widths use the same fixed colour as getLineHeight; measureText handles light text
        // drawn in Fonts.light.
        return chooseFontStyle(mode, 3810322).stringWidth(normalizeText(s));
    }

    /**
     * Null or empty strings draw nothing. With batching on, the text box is queued first.
     * flushCount is raised only for the nested draw, and the finally restores it even if drawing
     * throws.
     */
    public static void drawText(Graphics g, String s, int x, int y, int mode, int color, int align) {
        if (s == null || s.length() == 0) {
            return;
        }
        String s2 = normalizeText(s);
        if (TextBatch.enabled) {
            TextBatch.queueAlignedText(g, s2, x, y, getTextWidth(s2, mode), getLineHeight(mode), align);
            TextBatch.flushCount++;
            try {
                drawTextInternal(g, s2, x, y, mode, color, align);
                return;
            } finally {
                TextBatch.flushCount--;
            }
        }
        drawTextInternal(g, s2, x, y, mode, color, align);
    }

    /**
     * Expects text already normalised. On the bitmap path, middle dots become '-', and only
     * alignments 1 and 2 pass through; anything else becomes 0.
     */
    private static void drawTextInternal(Graphics g, String s, int x, int y, int mode, int color, int align) {
        TextRenderer r = TextRenderer.instance;
        if (r != null) {
            r.drawText(g, s, x, y, getFontSize(mode), fontStyles[mode], color, align);
            return;
        }
        Fonts font = chooseFontStyle(mode, color);
        String dotFixed = s;
        if (dotFixed.indexOf(183) >= 0) {
            dotFixed = dotFixed.replace('\u00b7', '-');
        }
        font.drawString(g, dotFixed, x, y, align == 2 ? 2 : align == 1 ? 1 : 0);
    }

    /**
     * Shifts y by half the spare height: a 30-pixel box with a 22-pixel line draws at y + 4. A
     * line taller than the box moves the text above y.
     */
    public static void drawTextCentered(Graphics g, String s, int x, int y, int boxHeight, int mode, int color, int align) {
        drawText(g, s, x, y + (boxHeight - getLineHeight(mode)) / 2, mode, color, align);
    }

    public static void drawTextVerticallyCentered(Graphics g, String s, int x, int y, int boxHeight, int mode, int color, int shadowColor, int align) {
        drawTextOutlined(g, s, x, y + (boxHeight - getLineHeight(mode)) / 2, mode, color, shadowColor, align);
    }

    /**
     * Returns s unchanged when it is null or already fits, so only overflowing strings touch the
     * cache. The ellipsis is one character with the renderer and two dots without. Results can
     * still exceed maxWidth, since the shortening loops stop at one character.
     */
    public static String truncateText(String s, int mode, int maxWidth) {
        if (s == null || getTextWidth(s, mode) <= maxWidth) {
            return s;
        }
        for (int j = 0; j < 24; j++) {
            if (cacheModes[j] == mode && cacheWidths[j] == maxWidth && s.equals(cacheSources[j])) {
                return cacheResults[j];
            }
        }
        String ellipsis = TextRenderer.instance != null ? "\u2026" : "..";
        String result;
        int idx = indexOfLevelSuffix(s);
        if (idx > 0) {
            // Keep the level suffix visible and shorten only the part before it
            String base = s.substring(0, idx);
            String suffix = formatLevelSuffix(s, idx);
            if (getTextWidth(base + suffix, mode) <= maxWidth) {
                result = base + suffix;
            } else {
                // Characters come off the base one at a time, trimmed before measuring, until
                // base, ellipsis and suffix fit together.
                int end = base.length();
                while (end > 1 && getTextWidth(base.substring(0, end).trim() + ellipsis + suffix, mode) > maxWidth) {
                    end--;
                }
                result = base.substring(0, end).trim() + ellipsis + suffix;
            }
        } else {
            int end = s.length();
            // The untrimmed prefix is measured but the trimmed one is returned, so the result can
            // be narrower than what was checked.
            while (end > 1 && getTextWidth(s.substring(0, end) + ellipsis, mode) > maxWidth) {
                end--;
            }
            result = s.substring(0, end).trim() + ellipsis;
        }
        // Reached only on a cache miss, so the stored key is not already present.
        int i = cacheIndex;
        cacheIndex = (i + 1) % 24;
        cacheSources[i] = s;
        cacheModes[i] = mode;
        cacheWidths[i] = maxWidth;
        cacheResults[i] = result;
        return result;
    }

    /**
     * Returns the index of the last marker occurrence, or -1 unless it lies after position 0 and
     * is followed by at least one digit. Those digits must end the string or be followed by a
     * space, '+' or 'x', and then only digits. Example: base + marker + '5 x3' is accepted; base +
     * marker + '5 abc' is not.
     */
    public static int indexOfLevelSuffix(String txt) {
        int idx = -1;
        if (txt != null) {
            String needle = " \u00b7 C\u1ea5p ";
            for (int i = txt.indexOf(needle); i >= 0; i = txt.indexOf(needle, i + 1)) {
                idx = i;
            }
        }
        if (idx <= 0) {
            return -1;
        }
        int end = idx + " \u00b7 C\u1ea5p ".length();
        if (end >= txt.length() || txt.charAt(end) < '0' || txt.charAt(end) > '9') {
            return -1;
        }
        while (end < txt.length() && txt.charAt(end) >= '0' && txt.charAt(end) <= '9') {
            end++;
        }
        if (end < txt.length()) {
            // A bare ' +' or ' x' tail with no digits after it is still accepted.
            if (end + 2 > txt.length() || txt.charAt(end) != ' ' || txt.charAt(end + 1) != '+' && txt.charAt(end + 1) != 'x') {
                return -1;
            }
            int j2 = end + 2;
            while (j2 < txt.length()) {
                if (txt.charAt(j2) < '0' || txt.charAt(j2) > '9') {
                    return -1;
                }
                j2++;
            }
        }
        return idx;
    }

    /**
     * Removes the marker and its digits but keeps any ' +n' or ' xn' tail: base + marker + '7 x2'
     * becomes base + ' x2'.
     */
    public static String stripLevelSuffix(String txt) {
        int idx = indexOfLevelSuffix(txt);
        if (idx < 0) {
            return txt;
        }
        int end = idx + " \u00b7 C\u1ea5p ".length();
        while (end < txt.length() && txt.charAt(end) >= '0' && txt.charAt(end) <= '9') {
            end++;
        }
        return txt.substring(0, idx) + txt.substring(end);
    }

    /**
     * Expects idx from indexOfLevelSuffix. The result is ' C' followed by the digits and whatever
     * follows them, so marker + '12 +3' becomes ' C12 +3'.
     */
    public static String formatLevelSuffix(String txt, int idx) {
        int num = idx + " \u00b7 C\u1ea5p ".length();
        int end = num;
        while (end < txt.length() && txt.charAt(end) >= '0' && txt.charAt(end) <= '9') {
            end++;
        }
        return " C" + txt.substring(num, end) + txt.substring(end);
    }

    /**
     * Each '\n' starts a paragraph, and blank paragraphs give empty lines. A line shrinks back to
     * the last space before its end, or by one character when none is left, until it fits. A
     * single character wider than maxW still forms a line, so the loop always advances. maxLines
     * of 0 or less yields an empty array.
     */
    public static String[] wrapText(String s, int mode, int maxW, int maxLines) {
        Vector lines = new Vector();
        if (s != null) {
            String[] paragraphs = splitString(s, '\n');
            for (int pi = 0; pi < paragraphs.length && lines.size() < maxLines; pi++) {
                String remaining = paragraphs[pi].trim();
                if (remaining.length() == 0) {
                    lines.addElement("");
                    continue;
                }
                while (remaining.length() > 0 && lines.size() < maxLines) {
                    int end = remaining.length();
                    while (end > 1 && getTextWidth(remaining.substring(0, end), mode) > maxW) {
                        int sp = remaining.lastIndexOf(32, end - 1);
                        end = sp > 0 ? sp : end - 1;
                    }
                    lines.addElement(remaining.substring(0, end).trim());
                    remaining = remaining.substring(end).trim();
                    // When the line limit is reached with text left, the last line is rejoined
                    // with the rest and cut by truncateText, so the overflow ends in an ellipsis.
                    if (remaining.length() <= 0 || lines.size() != maxLines) continue;
                    String last = (String)lines.elementAt(maxLines - 1);
                    lines.setElementAt(GraphicsText.truncateText(last + " " + remaining, mode, maxW), maxLines - 1);
                }
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Keeps empty parts: 'a\n\nb' gives 'a', '', 'b'. A trailing separator adds a final '', and a
     * string without separators gives one element.
     */
    static String[] splitString(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        while (true) {
            int idx = s.indexOf(sep, start);
            if (idx < 0) {
                parts.addElement(s.substring(start));
                break;
            }
            parts.addElement(s.substring(start, idx));
            start = idx + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Measures with the font drawing will use: on the bitmap path, a colour with luminance above
     * 150 is measured in Fonts.light.
     */
    public static int measureText(String s, int mode, int color) {
        if (s != null && TextRenderer.instance == null && PanelRenderer.luminance(color) > 150 && Fonts.light != null) {
            return Fonts.light.stringWidth(normalizeText(s));
        }
        return getTextWidth(s, mode);
    }

    /**
     * With the renderer, five copies in shadowColor are drawn first, offset one pixel down, left,
     * right, up and down-right, and then the text on top. The bitmap path draws no outline: light
     * colours draw directly in Fonts.light, and the rest go through drawText.
     */
    public static void drawTextOutlined(Graphics g, String s, int x, int y, int mode, int color, int shadowColor, int align) {
        if (s == null || s.length() == 0) {
            return;
        }
        String s2 = normalizeText(s);
        TextRenderer r = TextRenderer.instance;
        if (r == null) {
            int lum = PanelRenderer.luminance(color);
            if (lum > 150 && Fonts.light != null) {
                TextBatch.queueAlignedText(g, s2, x, y, Fonts.light.stringWidth(s2), Fonts.light.getHeight(), align);
                TextBatch.flushCount++;
                try {
                    Fonts.light.drawString(g, s2, x, y, align == 2 ? 2 : align == 1 ? 1 : 0);
                    return;
                } finally {
                    TextBatch.flushCount--;
                }
            }
            drawText(g, s2, x, y, mode, color, align);
            return;
        }
        TextBatch.queueAlignedText(g, s2, x, y, getTextWidth(s2, mode), getLineHeight(mode), align);
        float size = getFontSize(mode);
        int style = fontStyles[mode];
        // Outline passes in the shadow color, then the text itself on top
        r.drawText(g, s2, x, y + 1, size, style, shadowColor, align);
        r.drawText(g, s2, x - 1, y, size, style, shadowColor, align);
        r.drawText(g, s2, x + 1, y, size, style, shadowColor, align);
        r.drawText(g, s2, x, y - 1, size, style, shadowColor, align);
        r.drawText(g, s2, x + 1, y + 1, size, style, shadowColor, align);
        r.drawText(g, s2, x, y, size, style, color, align);
    }

    /**
     * The position, including the current Graphics translation, is recorded whether or not sprite
     * 40 draws. The fallback draws a white square behind a filled one; with s = 5, these are 7 by
     * 7 at (x - 3, y - 3) and 5 by 5 at (x - 2, y - 2).
     */
    public static void drawPointMarker(Graphics g, int x, int y) {
        translateXs[translateCount & 0x3F] = x + g.getTranslateX();
        translateYs[translateCount & 0x3F] = y + g.getTranslateY();
        ++translateCount;
        if (UiDraw.drawSpriteCentered(g, 40, x, y)) {
            return;
        }
        int s = isLargeScreen() ? 6 : 5;
        g.setColor(0xFFFFFF);
        g.fillRect(x - s / 2 - 1, y - s / 2 - 1, s + 2, s + 2);
        g.setColor(13120032);
        g.fillRect(x - s / 2, y - s / 2, s, s);
    }

    /**
     * s is the half-length of each arm. The fallback draws both diagonals from (x - s, y - s) to
     * (x + s, y + s) twice, shifted 0 and 1 pixel right, for two-pixel strokes.
     */
    public static void drawCross(Graphics g, int x, int y, int s, int color) {
        MessageCounter.record("dau X ve net");
        TextRenderer r = TextRenderer.instance;
        if (r != null && r.tryDrawPanel(g, x, y, s, color, 0)) {
            return;
        }
        g.setColor(color);
        for (int off = 0; off <= 1; off++) {
            g.drawLine(x - s + off, y - s, x + s + off, y + s);
            g.drawLine(x + s + off, y - s, x - s + off, y + s);
        }
    }

    /**
     * Without sprite panel 9, two rounded rectangles form a one-pixel border. With it, boxes at
     * least 60 by 14 also get sprite 41 centred 9 pixels in from each side.
     */
    public static void drawBorderedBox(Graphics g, int x, int y, int w, int h) {
        if (!UiDraw.drawPanel(g, 9, x, y, w, h)) {
            PanelRenderer.fillRoundRect(g, x, y, w, h, 3, 1773062);
            PanelRenderer.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, 2, 13120032);
        } else if (w >= 60 && h >= 14) {
            UiDraw.drawSpriteCentered(g, 41, x + 9, y + h / 2);
            UiDraw.drawSpriteCentered(g, 41, x + w - 9, y + h / 2);
        }
    }

    /**
     * panelDrawn is set whether the sprite panel or the bevel fallback drew.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int lightMask) {
        if (!UiDraw.drawPanel(g, 3, x, y, w, h)) {
            PanelRenderer.drawBevelBox(g, x, y, w, h, lightMask);
        }
        Fonts.panelDrawn = true;
    }

    /**
     * Resets the Graphics state before covering the whole screen with a translucent fill.
     */
    public static void drawBackground(Graphics g) {
        Game.resetGraphics(g);
        ColorUtil.fillTranslucentRect(g, 0, 0, Game.screenWidth, Game.screenHeight, 2048002052);
    }

    /**
     * Each getter clamps its tier through normalizePaletteIndex, so id 5 reads entry 0 and id 2
     * reads entry 2.
     */
    public static int getPaletteColor(int idx) {
        return paletteColors[normalizePaletteIndex(idx)];
    }

    public static int getPaletteShade(int idx) {
        return paletteShades[normalizePaletteIndex(idx)];
    }

    public static int getPaletteAccent(int idx) {
        return paletteAccents[normalizePaletteIndex(idx)];
    }

    /** Tiers 1..3 keep their index; any other id uses the default entry 0. */
    static int normalizePaletteIndex(int idx) {
        return idx >= 1 && idx < paletteColors.length ? idx : 0;
    }

    /**
     * The ById variants delegate unchanged to the index getters.
     */
    public static int getPaletteColorById(int id) {
        return GraphicsText.getPaletteColor(id);
    }

    public static int getPaletteShadeById(int id) {
        return GraphicsText.getPaletteShade(id);
    }

    public static int getPaletteAccentById(int id) {
        return GraphicsText.getPaletteAccent(id);
    }
}

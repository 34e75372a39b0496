package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiDrawing {

    /**
     * Horizontal insets for rounded corners, indexed by radius r (1..8) and
     * then by pixel row y (0..r-1) counted from the outer edge.
     */
    private static final byte[][] ROUND_INSET = new byte[9][];
    static {
        // Row 0 of each radius always gets an inset equal to r, so the outermost corner row is w -
        // 2r wide. For r = 3: y=0 gives range 0 and inset 3; y=1 gives range 5, root 2, inset 1;
        // y=2 gives range 8, root 2, inset 1, so the row is {3, 1, 1}. Slot 0 stays null and must
        // never be looked up.
        for (int r = 1; r < ROUND_INSET.length; r++) {
            ROUND_INSET[r] = new byte[r];
            for (int y = 0; y < r; y++) {
                int dy = r - y;
                int range = r * r - dy * dy;
                int x = isqrt(range);
                ROUND_INSET[r][y] = (byte) (r - x);
            }
        }
    }

    /**
     * Lowercase Vietnamese keywords used to pick an icon for a text label.
     * The label is normalized and lowercased, and the longest keyword it
     * contains selects the entry at the same index in {@link #KW_ICONS}.
     */
    private static final String[] KW_ICON_KEYWORDS = {
        "hành trang", "túi",
        "kỹ năng", "chiêu", "tiềm năng",
        "trang bị", "thông tin",
        "nhiệm vụ", "sổ tay",
        "cài đặt", "cấu hình",
        "âm thanh", "nhạc",
        "bản đồ", "vùng", "bạn bè", "tìm bạn",
        "nhóm", "đội", "top", "bảng",
        "cửa hàng", "shop", "mua", "bán",
        "chat", "tin nhắn", "kênh", "thế giới",
        "pk", "đấu", "gym",
        "dungeon", "hang", "hệ sinh thái",
        "câu cá", "đào", "nấu", "vườn",
        "trứng", "pokédex", "pet", "thú",
        "cây", "cổ vật",
        "nạp", "xu", "lượng",
        "đăng xuất", "thoát", "về", "hồi sinh",
        "giao hàng", "luyện", "auto", "tự",
        "dừng", "menu nhanh", "hướng dẫn",
        "ghi công", "đổi", "nhận", "quà"
    };

    /**
     * Icon codes paired by index with {@link #KW_ICON_KEYWORDS}: element 0
     * is the icon passed to {@code ColorUtil.loadIcon}, element 1 the
     * tint code passed to {@code ColorUtil.typeColor}.
     */
    private static final byte[][] KW_ICONS = {
        { 11, 1 }, { 11, 1 }, { 24, 3 }, { 24, 3 }, { 6, 6 }, { 12, 16 }, { 15, 10 }, { 10, 4 }, { 10, 4 }, { 4, 0 },
        { 4, 0 }, { 23, 2 }, { 23, 2 }, { 14, 9 }, { 14, 9 }, { 16, 17 }, { 16, 17 }, { 16, 17 }, { 12, 6 }, { 15, 3 },
        { 15, 3 }, { 22, 2 }, { 22, 2 }, { 22, 2 }, { 22, 2 }, { 5, 0 }, { 5, 0 }, { 5, 0 }, { 5, 0 }, { 0, 6 },
        { 0, 6 }, { 12, 12 }, { 19, 13 }, { 19, 13 }, { 10, 4 }, { 21, 2 }, { 20, 8 }, { 2, 1 }, { 10, 4 }, { 16, 17 },
        { 15, 10 }, { 16, 17 }, { 16, 17 }, { 10, 4 }, { 20, 12 }, { 15, 3 }, { 15, 3 }, { 15, 3 }, { 14, 15 }, { 14, 15 },
        { 14, 9 }, { 18, 4 }, { 14, 1 }, { 6, 6 }, { 25, 14 }, { 25, 14 }, { 12, 0 }, { 15, 1 }, { 10, 4 }, { 15, 17 },
        { 4, 10 }, { 11, 1 }, { 11, 1 }
    };

    /** Cache of label -> icon codes; a label without icon maps to "". */
    private static final Hashtable ICON_CACHE = new Hashtable();

    /**
     * 7x5 pixel bitmap for the small label drawn by {@link #drawCountedBar}.
     * Each string is one row; '#' stamps a filled pixel.
     */
    private static final String[] COIN_GLYPH = {
        "#.#.##.",
        "#.#.#.#",
        "###.##.",
        "#.#.#..",
        "#.#.#.."
    };

    /**
     * Reset the clip to the full canvas (Game.screenWidth x Game.screenHeight),
     * taking the current translation into account.
     */
    public static void resetClip(Graphics g) {
        // setClip works in translated coordinates, so negating the translation puts the clip at
        // the canvas origin.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), Game.screenWidth, Game.screenHeight);
    }

    /** Integer square root by linear search; 0 for non-positive input. */
    private static int isqrt(int x) {
        if (x <= 0) return 0;
        int s = 0;
        while ((s + 1) * (s + 1) <= x) s++;
        return s;
    }

    public static int luminance(int c) {
        // The weights sum to 1000, so white gives 255 and the result stays in 0..255. The alpha
        // byte is ignored.
        return ((c >> 16 & 0xff) * 299 + (c >> 8 & 0xff) * 587 + (c & 0xff) * 114) / 1000;
    }

    public static int lerpColor(int c0, int c1, int t, int d) {
        // Equal endpoints or a non-positive span return c0 unchanged, alpha included.
        if (d <= 0 || c0 == c1) return c0;
        if (t < 0) t = 0; else if (t > d) t = d;
        // Each channel step truncates toward zero: lerpColor(0x000000, 0xffffff, 1, 3) gives
        // 0x555555. The result's top byte is always clear, so any alpha in c0 or c1 is lost.
        int r = (c0 >> 16 & 0xff) + ((c1 >> 16 & 0xff) - (c0 >> 16 & 0xff)) * t / d;
        int g = (c0 >> 8 & 0xff) + ((c1 >> 8 & 0xff) - (c0 >> 8 & 0xff)) * t / d;
        int b = (c0 & 0xff) + ((c1 & 0xff) - (c0 & 0xff)) * t / d;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Horizontal inset that the rounded-rect algorithm uses for pixel row
     * {@code yy} when the panel is {@code h} pixels tall with corner radius
     * {@code r}. Rows inside the top/bottom corner band are looked up from
     * {@link #ROUND_INSET}; middle rows return zero.
     */
    private static int cornerInset(int r, int yy, int h) {
        int idx;
        if (yy < r) idx = yy;
        else if (yy >= h - r) idx = h - 1 - yy;
        else idx = -1;
        return idx < 0 ? 0 : ROUND_INSET[r][idx];
    }

    /**
     * Clamp the corner radius to {@link #ROUND_INSET} array length and to
     * at most half the panel's width and height. Returns the safe radius.
     */
    private static int clampRadius(int r, int w, int h) {
        if (r > w / 2) r = w / 2;
        if (r > h / 2) r = h / 2;
        // The table bound is applied after the halving, so the radius never exceeds 8 even on
        // large panels. A result of 0 tells callers to skip the table, whose slot 0 is empty.
        // Capping r at h/2 also keeps the top and bottom corner bands from overlapping.
        if (r >= ROUND_INSET.length) r = ROUND_INSET.length - 1;
        return r < 0 ? 0 : r;
    }

    /** Bevel panel: shadow, popup fill, and inner slab. */
    public static void drawBevelPanel(Graphics g, int x, int y, int w, int h, int r) {
        fillRoundRect(g, x, y + 2, w, h, r, 0x0A0F2C);
        fillRoundRect(g, x, y, w, h, r, 0xDFE6EB);
        // For r of 0 this passes -1, which clampRadius turns into square corners.
        fillGradientRoundRect(g, x + 1, y + 1, w - 2, h - 2, r - 1, 0xffffff, 0xF6F9FA);
    }

    /** Standard gameplay/menu frame. */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        resetClip(g);
        fillRoundRect(g, x + 1, y + 2, w, h, 6, 0x0A0F2C);
        fillRoundRect(g, x, y, w, h, 6, 0xDFE6EB);
        fillGradientRoundRect(g, x + 1, y + 1, w - 2, h - 2, 5, 0xffffff, 0xF6F9FA);
        // Read by panelStateColor; nothing in this class clears it.
        Fonts.panelDrawn = true;
    }

    /** Alternate large panel used by character-related screens. */
    public static void drawAltPanel(Graphics g, int x, int y, int w, int h) {
        resetClip(g);
        fillRoundRect(g, x + 1, y + 2, w, h, 8, 0x0A0F2C);
        fillRoundRect(g, x, y, w, h, 8, 0xDFE6EB);
        fillGradientRoundRect(g, x + 1, y + 1, w - 2, h - 2, 7, 0xffffff, 0xF6F9FA);
        Fonts.panelDrawn = true;
    }

    /** Light color while {@code Fonts.panelDrawn} is set, dark blue otherwise. */
    public static int panelStateColor() {
        return Fonts.panelDrawn ? 0xF4F6FB : 0x2B64B8;
    }

    /** Solid rounded rectangle using the {@link #ROUND_INSET} corner table. */
    public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int r, int color) {
        if (w <= 0 || h <= 0) return;
        g.setColor(color);
        int cr = clampRadius(r, w, h);
        if (cr <= 0) {
            g.fillRect(x, y, w, h);
            return;
        }
        // Height h - 2*cr is never negative because clampRadius keeps cr at most h/2. With h = 4
        // and cr = 2 the middle band is empty and the corner rows cover everything.
        g.fillRect(x, y + cr, w, h - 2 * cr);
        for (int yy = 0; yy < cr; yy++) {
            int inset = ROUND_INSET[cr][yy];
            g.fillRect(x + inset, y + yy, w - 2 * inset, 1);
            g.fillRect(x + inset, y + h - 1 - yy, w - 2 * inset, 1);
        }
    }

    /** Vertical 2-pixel-banded gradient on top of {@link #fillRoundRect}. */
    public static void fillGradientRoundRect(Graphics g, int x, int y, int w, int h, int r, int c0, int c1) {
        if (w <= 0 || h <= 0) return;
        if (c0 == c1) { fillRoundRect(g, x, y, w, h, r, c0); return; }
        int cr = clampRadius(r, w, h);
        // Rows are painted in pairs, with one colour taken at the pair's top row. A single 2-pixel
        // rect is used only when both rows share an inset; otherwise each row gets its own width.
        // On odd heights the last pair has just one row.
        for (int yy = 0; yy < h; yy += 2) {
            // Guarded by cr > 0 because cornerInset indexes ROUND_INSET[cr], which is empty for 0.
            int inset = cr > 0 ? cornerInset(cr, yy, h) : 0;
            int insetNext = (cr > 0 && yy + 1 < h) ? cornerInset(cr, yy + 1, h) : inset;
            g.setColor(lerpColor(c0, c1, yy, h));
            if (inset == insetNext && yy + 1 < h) {
                g.fillRect(x + inset, y + yy, w - 2 * inset, 2);
            } else {
                g.fillRect(x + inset, y + yy, w - 2 * inset, 1);
                if (yy + 1 < h)
                    g.fillRect(x + insetNext, y + yy + 1, w - 2 * insetNext, 1);
            }
        }
    }

    /** On/off toggle background used by option menus. */
    public static void drawToggleButton(Graphics g, int x, int y, int w, int h, boolean on) {
        fillRoundRect(g, x, y, w, h, 6, 0xDFE6EB);
        int active = 0x138C82;
        int idle = 0x1FB5A8;
        fillGradientRoundRect(g, x + 1, y + 1, w - 2, h - 2, 5,
                lerpColor(on ? active : idle, 0xffffff, 1, 5), on ? active : idle);
    }

    /** Tiny arrow used by menu affordance cards; direction follows visible state. */
    public static void drawArrow(Graphics g, int x, int y, boolean right) {
        int dir = right ? 1 : -1;
        g.setColor(0x26323C);
        g.fillTriangle(x, y, x + 9 * dir, y - 6, x + 9 * dir, y + 6);
        g.setColor(0xFFC824);
        g.fillTriangle(x + 2 * dir, y, x + 8 * dir, y - 4, x + 8 * dir, y + 4);
    }

    /** Truncate text with ".." when it exceeds the supplied pixel width. */
    public static String truncateText(Fonts f, String s, int maxW) {
        if (s == null || f == null || f.measure(s) <= maxW) return s;
        // At least one character is kept, so with a very small maxW the result can still be wider
        // than maxW. An empty string that measures wider than maxW comes back as "..". Each step
        // re-measures the whole candidate.
        int n = s.length();
        while (n > 1 && f.measure(s.substring(0, n) + "..") > maxW) n--;
        return s.substring(0, n) + "..";
    }

    /**
     * Rectangle with 3 px cut corners, painted as three bands through
     * {@code ColorUtil.fillTranslucentRect}.
     */
    private static void fillBandedRect(Graphics g, int x, int y, int w, int h, int color) {
        // Expects w and h of at least 6, since the corner cuts take 3 pixels from each side.
        ColorUtil.fillTranslucentRect(g, x + 3, y, w - 6, 3, color);
        ColorUtil.fillTranslucentRect(g, x, y + 3, w, h - 6, color);
        ColorUtil.fillTranslucentRect(g, x + 3, y + h - 3, w - 6, 3, color);
    }

    public static void drawLightRoundFrame(Graphics g, int x, int y, int w, int h) {
        resetClip(g);
        fillBandedRect(g, x + 1, y + 2, w, h, 0x400B1222);
        fillBandedRect(g, x + 2, y + 2, w - 4, h - 4, 0xE0F7FAFF);
        g.setColor(0x26323C);
        // MIDP outlines cover width + 1 by height + 1 pixels, hence w - 1 and h - 1 to stay inside
        // the w by h box.
        g.drawRoundRect(x, y, w - 1, h - 1, 10, 10);
        g.setColor(0xffffff);
        g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 8, 8);
    }

    public static void drawDarkRoundFrame(Graphics g, int x, int y, int w, int h) {
        resetClip(g);
        fillBandedRect(g, x + 1, y + 2, w, h, 0x400B1222);
        fillBandedRect(g, x + 2, y + 2, w - 4, h - 4, 0xE8FFFFFF);
        g.setColor(0x2F3A5A);
        g.drawRoundRect(x, y, w - 1, h - 1, 10, 10);
        // Unlike the light frame, this one sets the flag read by panelStateColor.
        Fonts.panelDrawn = true;
    }

    /** Group panel with compact title bar. */
    public static void drawLabeledBox(Graphics g, int x, int y, int w, int h, int tabH, String title) {
        drawAltPanel(g, x, y, w, h);
        drawTitleBar(g, x + 4, y + 4, w - 8, tabH - 6, title);
    }

    /**
     * Title strip with a tiny pixel underline. The title is normalized and
     * truncated to fit. Nothing is drawn when {@code h < 6} or the title is
     * null or empty.
     */
    public static void drawTitleBar(Graphics g, int x, int y, int w, int h, String title) {
        if (h < 6) return;
        if (title == null || title.length() <= 0) return;
        // Reserves 2h + 4 pixels of the strip width, so the text stays narrower than the bar.
        String display = UiHelper.truncateText(normalizeCase(title), 0, w - 2 * h - 4);
        UiHelper.drawTextCentered(g, display, x + w / 2, y, h, 0, 0x24323F, 2);
        // The underline is a sixth of the width, capped at 28, on the strip's last two rows.
        int lw = Math.min(28, w / 6);
        fillRoundRect(g, x + (w - lw) / 2, y + h - 2, lw, 2, 1, 0x1FB5A8);
    }

    /** Hint/reward card with compass glyph, centered title, and up to three wrapped body lines. */
    public static void drawInfoCard(Graphics g, int cx, int y, int w, String head, String body) {
        int t = Game.tick;
        // Triangle wave with a 40-tick period: ticks 0..19 rise from -10 to 9, and ticks 20..39
        // fall from 10 to -9.
        int swing = t % 40 < 20 ? t % 20 - 10 : 10 - t % 20;
        // y - 30 + 26 puts the shadow at y - 4, the lower edge of the radius-12 medallion centred
        // at y - 16.
        fillRoundRect(g, cx - 16, y - 30 + 26, 32, 6, 3,
                lerpColor(0xEEF0E4, 0x26323C, 1, 6));
        drawCompass(g, cx, y - 16, 12, swing);
        Fonts head2 = Fonts.fonts[0];
        if (head != null)
            head2.drawString(g, truncateText(head2, head, w), cx, y + 2, 2);
        if (body != null) {
            String[] lines = Fonts.regular.split(body, w);
            for (int i = 0; i < lines.length && i < 3; i++)
                Fonts.regular.drawString(g, lines[i], cx, y + 18 + i * 13, 2);
        }
    }

    /**
     * For a caption of at least four characters containing a space, in which
     * every character is unchanged by {@code AccentIndex.toUpperChar}, keeps
     * the first character and passes the rest through
     * {@code AccentIndex.toLowerString}. Other strings are returned as is.
     */
    public static String normalizeCase(String s) {
        if (s == null || s.length() < 4 || s.indexOf(' ') < 0) return s;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (AccentIndex.toUpperChar(c) != c) return s;
        }
        return s.substring(0, 1) + AccentIndex.toLowerString(s.substring(1));
    }

    /** Dark backdrop with a vertical gradient and a thin accent strip. */
    public static void drawSkyBackground(Graphics g, int w, int h) {
        g.setColor(0x24323F);
        g.fillRect(0, 0, w, h);
        // Rows 0..4 keep the flat base colour. The accent strip covers only rows 3 and 4, so it
        // never overlaps the gradient.
        for (int y = 5; y < h; y++) {
            g.setColor(lerpColor(0x34424F, 0x1E2A35, y - 5, h - 5));
            g.fillRect(0, y, w, 1);
        }
        g.setColor(0x1FB5A8);
        g.fillRect(0, 3, w, 2);
    }

    /** Measure the on-screen width of a tab label including any icon. */
    public static int measureLabel(String label, int iconMode) {
        if (label == null || label.length() == 0 || Fonts.light == null) return 0;
        // Must agree with the width drawTabLabel computes: 12 pixels of padding, plus 9 when the
        // dot icon is shown.
        return Fonts.light.measure(label) + 12 + (iconMode == 1 ? 9 : 0);
    }

    /**
     * Rounded label at the bottom edge of the screen: anchor 0 sits left,
     * anchor 2 right, any other value centred; anchor 1 also draws a small
     * dot icon. The pressed state swaps the colors and drops the label by
     * one pixel.
     */
    public static void drawTabLabel(Graphics g, String s, int anchor, boolean pressed, int maxWidth) {
        if (s == null || s.length() == 0 || Fonts.light == null) return;
        Fonts f = Fonts.light;
        int iconPad = anchor == 1 ? 9 : 0;
        String lbl = truncateText(f, s, maxWidth - 12 - iconPad);
        int w = f.measure(lbl) + 12 + iconPad;
        int h = 13;
        int y = Game.screenHeight - h - 2 + (pressed ? 1 : 0);
        int x = anchor == 0 ? 2 : anchor == 2 ? Game.screenWidth - 2 - w : Game.centerX - w / 2;
        int base = anchor == 0 ? 0x2FCDBE : anchor == 1 ? 0xFFC824 : 0x8C99A5;
        int edge = anchor == 0 ? 0x138C82 : anchor == 1 ? 0xD99A00 : 0x55626E;
        if (pressed) { int t = base; base = edge; edge = t; }
        // The border is the edge colour one third toward black. When pressed, the swapped colours
        // also flip the body gradient.
        fillRoundRect(g, x, y, w, h, 6, lerpColor(edge, 0x000000, 1, 3));
        fillGradientRoundRect(g, x + 1, y + 1, w - 2, h - 2, 5, base, edge);
        if (!pressed) {
            g.setColor(lerpColor(base, 0xffffff, 1, 2));
            g.fillRect(x + 5, y + 2, w - 10, 1);
        }
        if (iconPad > 0) {
            fillRoundRect(g, x + 4, y + 4, 6, 6, 3, 0x26323C);
            fillRoundRect(g, x + 5, y + 5, 4, 4, 2, 0xffffff);
        }
        // Centres the caption in the part of the label to the right of the icon.
        f.drawString(g, lbl, x + iconPad + (w - iconPad) / 2, y, 2);
    }

    /** Selectable action chip with gradient body and centered caption. */
    public static void drawTextButton(Graphics g, int x, int y, int w, int h, int tint, String label) {
        // Radius h/2 gives a pill shape, but clampRadius caps it at 8 once h reaches 18.
        fillRoundRect(g, x, y, w, h, h / 2, lerpColor(tint, 0x000000, 1, 3));
        fillGradientRoundRect(g, x + 1, y + 1, w - 2, h - 2, (h - 2) / 2,
                lerpColor(tint, 0xffffff, 1, 3), tint);
        if (label != null && Fonts.light != null) {
            Fonts f = Fonts.light;
            f.drawString(g, label, x + w / 2, y + (h - f.getHeight()) / 2 + 1, 2);
        }
    }

    /**
     * Icon codes for the longest keyword of {@link #KW_ICON_KEYWORDS} found
     * in the label, or null when none matches. Results are cached per label.
     */
    public static byte[] findIconCodes(String item) {
        if (item == null || item.length() == 0) return null;
        Object cached = ICON_CACHE.get(item);
        // A stored "" marks a label already known to have no icon, since Hashtable cannot hold
        // null. This separates "checked, no match" from "not yet checked".
        if (cached != null) return cached instanceof byte[] ? (byte[]) cached : null;
        String key = AccentIndex.toLowerString(AccentIndex.addDiacritics(item));
        byte[] best = null;
        int bestLen = 0;
        // The two arrays are paired by index, so an entry added to one must be added to the other
        // at the same position. The double bound keeps the loop inside the shorter one.
        for (int i = 0; i < KW_ICON_KEYWORDS.length && i < KW_ICONS.length; i++) {
            // Strict > means that among keywords of equal length the earlier one in the table
            // wins. Keywords must stay lowercase with their accents, because the label is matched
            // after addDiacritics and toLowerString.
            if (KW_ICON_KEYWORDS[i].length() > bestLen && key.indexOf(KW_ICON_KEYWORDS[i]) >= 0) {
                best = KW_ICONS[i];
                bestLen = KW_ICON_KEYWORDS[i].length();
            }
        }
        // The whole cache is dropped once it passes 300 entries rather than evicting single
        // labels. This bounds memory at the cost of recomputing every label afterwards.
        if (ICON_CACHE.size() > 300) ICON_CACHE.clear();
        ICON_CACHE.put(item, best == null ? (Object) "" : best);
        // Returns the shared KW_ICONS row itself, not a copy, so callers must not write to it.
        return best;
    }

    public static int drawKeywordIcon(Graphics g, int x, int cy, String item) {
        byte[] icon = findIconCodes(item);
        if (icon == null) return 0;
        int tint = ColorUtil.typeColor(icon[1]);
        fillRoundRect(g, x, cy, 13, 13, 4, 0x26323C);
        fillGradientRoundRect(g, x + 1, cy + 1, 11, 11, 3,
                lerpColor(tint, 0xffffff, 1, 3), lerpColor(tint, 0x000000, 1, 3));
        Image frame = ColorUtil.loadIcon(icon[0], 1);
        if (frame != null) {
            // Scope the icon draw to the tile's interior and restore the
            // caller's clip afterwards.
            int cx_ = g.getClipX();
            int cy_ = g.getClipY();
            int cw_ = g.getClipWidth();
            int ch_ = g.getClipHeight();
            // clipRect intersects with the current clip, so the icon stays inside the tile and
            // inside any narrower caller clip.
            g.clipRect(x + 1, cy + 1, 11, 11);
            g.drawImage(frame, x + 7, cy + 7, Graphics.VCENTER | Graphics.HCENTER);
            g.setClip(cx_, cy_, cw_, ch_);
        }
        // Horizontal advance for the caller: the 13-pixel tile plus a 3-pixel gap. A label without
        // an icon returns 0 and takes no space.
        return 16;
    }

    /** Rounded inset frame for item icons and content cells. */
    public static void drawInsetPanel(Graphics g, int x, int y, int w, int h) {
        fillRoundRect(g, x, y, w, h, 4, 0x1FB5A8);
        fillGradientRoundRect(g, x + 1, y + 1, w - 2, h - 2, 3, 0xF4FCFB, 0xE2F6F3);
    }

    /** Filled triangle used to mark the active list row. */
    public static void drawPointer(Graphics g, int cx, int cy, int size) {
        g.setColor(0x26323C);
        g.fillTriangle(cx, cy, cx, cy + size, cx + size / 2 + 1, cy + size / 2);
    }

    /** Compact variant of {@link #drawInsetPanel} for picker/dialog slabs. */
    public static void drawSmallInsetPanel(Graphics g, int x, int y, int w, int h) {
        fillRoundRect(g, x, y, w, h, 3, 0x1FB5A8);
        fillGradientRoundRect(g, x + 1, y + 1, w - 2, h - 2, 2, 0xF4FCFB, 0xE2F6F3);
    }

    /** Compact filled triangle with caller-supplied tint for choice arrows. */
    public static void fillPointer(Graphics g, int cx, int cy, int size, int color) {
        g.setColor(color);
        g.fillTriangle(cx, cy, cx, cy + size, cx + size / 2 + 1, cy + size / 2);
    }

    /** Blinking down-pointing marker placed above a focused row. */
    public static void drawDownMarker(Graphics g, int x, int top) {
        // Visible for 6 of every 10 ticks.
        int t = Game.tick % 10;
        if (t < 6) {
            g.setColor(0xE8312B);
            g.fillTriangle(x - 4, top, x + 4, top, x, top + 4);
        }
    }

    /**
     * Threshold-based fill color for value bars: green above 50%, yellow
     * above 20%, red otherwise; a fixed green when the maximum is not positive.
     */
    public static int ratioColor(long v, long v2) {
        if (v2 <= 0L) return 0x48D058;
        // The integer percentage truncates, so exactly 50% is yellow, and 201/1000 gives 20 and is
        // red.
        long pct = v * 100L / v2;
        return pct > 50L ? 0x3CC45A : pct > 20L ? 0xF5B921 : 0xE8412C;
    }

    /**
     * Small pixel label followed by a progress bar showing a value/max pair.
     * The label is drawn from {@link #COIN_GLYPH} with 1x1 rects.
     */
    public static void drawCountedBar(Graphics g, int x, int cy, int w, int h, long v, long v2) {
        int labelW = 11;
        // The label is at least 7 pixels tall so the 5-row glyph fits. Its 7 columns start 2
        // pixels in, leaving 2 spare on the right of the 11-pixel label.
        int labelH = h + 2 > 7 ? h + 2 : 7;
        fillRoundRect(g, x, cy - 1, labelW, labelH, 2, 0x26323C);
        g.setColor(0xFFC824);
        int gx = x + 2;
        int gy = cy - 1 + (labelH - 5) / 2;
        for (int yy = 0; yy < 5; yy++)
            for (int xx = 0; xx < 7; xx++)
                if (COIN_GLYPH[yy].charAt(xx) == '#')
                    g.fillRect(gx + xx, gy + yy, 1, 1);
        drawProgressBar(g, x + labelW, cy, w - labelW, h, v, v2, 0);
    }

    /**
     * Generic progress bar. mode 0 uses {@link #ratioColor}; mode 1 paints
     * blue; any other mode paints amber. The fill width is clamped to
     * {@code v2} so callers cannot draw a bar that overflows the frame even
     * if they pass {@code v > v2}.
     */
    public static void drawProgressBar(Graphics g, int x, int cy, int w, int h, long v, long v2, int mode) {
        if (w < 4 || h < 3) return;
        if (v < 0L) v = 0L;
        // Clamped only when the maximum is positive; with v2 <= 0 the bar shows an empty well.
        if (v2 > 0L && v > v2) v = v2;
        // Rim with clipped corners, then the light inner well.
        int base = 0xDDE2EC;
        int ink = 0x2F3A5A;
        g.setColor(lerpColor(base, ink, 1, 3));
        // Two overlapping rects, one short and one narrow, leave the four corner pixels unpainted.
        g.fillRect(x, cy + 1, w, h - 2);
        g.fillRect(x + 1, cy, w - 2, h);
        g.setColor(base);
        g.fillRect(x + 1, cy + 1, w - 2, h - 2);
        // Fill is sized to the inner well (w-2 x h-2); any positive value
        // shows at least one pixel.
        int fillW = v2 <= 0L ? 0 : (int) ((long) (w - 2) * v / v2);
        if (v > 0L && fillW < 1) fillW = 1;
        if (fillW <= 0) return;
        int color = mode == 0 ? ratioColor(v, v2) : mode == 1 ? 0x3B8FE8 : 0xF2B705;
        g.setColor(color);
        g.fillRect(x + 1, cy + 1, fillW, h - 2);
        // Top highlight line when the bar is tall enough.
        if (h >= 5) {
            g.setColor(lerpColor(color, 0xffffff, 1, 2));
            g.fillRect(x + 1, cy + 1, fillW, 1);
        }
    }

    /** Quarter-wave sine table in 1/1024 units, 15 degree steps; index 0 is 0 deg, index 6 is 90 deg. */
    private static final int[] SIN = { 0, 265, 512, 724, 887, 989, 1024 };

    private static int sinFixed(int ang) {
        // Java's % keeps the dividend's sign, so negative angles are lifted into 0..359 before the
        // lookup.
        ang %= 360; if (ang < 0) ang += 360;
        // Rounds to the nearest 15-degree step. Adding 7 before dividing sends 352 to step 23 and
        // 353..359 to 24, which % 24 folds back to 0 degrees. Step 23 is quadrant 3 with s = 5,
        // returning -SIN[1] = -265.
        int step = (ang + 7) / 15 % 24;
        int q = step / 6;
        int s = step % 6;
        switch (q) {
            case 0: return SIN[s];
            case 1: return SIN[6 - s];
            case 2: return -SIN[s];
            default: return -SIN[6 - s];
        }
    }

    private static int cosFixed(int ang) {
        return sinFixed(ang + 90);
    }

    /**
     * Draw a round two-tone medallion at (cx, cy) with the given radius,
     * split into a red and a white half along angle {@code ang}, with a dark
     * band across the middle, a small highlight dot and a white centre
     * button. The radius is at least 3.
     */
    public static void drawCompass(Graphics g, int cx, int cy, int radius, int ang) {
        if (radius < 3) radius = 3;
        int d = radius * 2;
        // Dark outline disc.
        g.setColor(0x26323C);
        g.fillArc(cx - radius - 1, cy - radius - 1, d + 3, d + 3, 0, 360);
        // Red and white halves.
        g.setColor(0xE8312B);
        // Arc boxes are d + 1 wide, so the disc spans radius pixels on each side of the centre
        // pixel. The outline disc adds one more pixel all round.
        g.fillArc(cx - radius, cy - radius, d + 1, d + 1, ang, 180);
        g.setColor(0xffffff);
        g.fillArc(cx - radius, cy - radius, d + 1, d + 1, ang + 180, 180);
        // Highlight dot, skipped on small radii.
        if (radius >= 6) {
            int dx = cx + (cosFixed(ang + 125) * (radius * 5 / 10)) / 1024;
            // Subtracted because screen y grows downward while the angle runs counter-clockwise,
            // as it does for fillArc.
            int dy = cy - (sinFixed(ang + 125) * (radius * 5 / 10)) / 1024;
            g.setColor(0xFF6A4D);
            g.fillArc(dx - radius / 4, dy - radius / 4, radius / 2 + 1, radius / 2 + 1, 0, 360);
        }
        // Band direction vector and a perpendicular offset for its width.
        int vx = (cosFixed(ang) * radius) / 1024;
        int vy = -(sinFixed(ang) * radius) / 1024;
        int side = radius >= 9 ? 2 : 1;
        int qx = (sinFixed(ang) * side) / 1024;
        int qy = (cosFixed(ang) * side) / 1024;
        // With side 1 the offsets truncate to zero except near multiples of 90 degrees. At 45
        // degrees, 724/1024 gives 0 for both. Forcing qy keeps the band from collapsing to a line.
        if (qx == 0 && qy == 0) qy = 1;
        // Band as two triangles plus a centre line.
        g.setColor(0x26323C);
        g.fillTriangle(cx + vx + qx, cy + vy + qy,
                cx + vx - qx, cy + vy - qy,
                cx - vx - qx, cy - vy - qy);
        g.fillTriangle(cx + vx + qx, cy + vy + qy,
                cx - vx - qx, cy - vy - qy,
                cx - vx + qx, cy - vy + qy);
        g.drawLine(cx + vx, cy + vy, cx - vx, cy - vy);
        // Centre button with outline and, on larger radii, an inner ring.
        int dr = radius / 3;
        if (dr < 2) dr = 2;
        g.setColor(0x26323C);
        g.fillArc(cx - dr - 1, cy - dr - 1, dr * 2 + 3, dr * 2 + 3, 0, 360);
        g.setColor(0xffffff);
        g.fillArc(cx - dr, cy - dr, dr * 2 + 1, dr * 2 + 1, 0, 360);
        if (dr >= 3) {
            g.setColor(0xB4BDCA);
            g.drawArc(cx - dr + 1, cy - dr + 1, dr * 2 - 2, dr * 2 - 2, 0, 360);
        }
    }

    /**
     * {@link #drawCompass} with a ground shadow, turning 15 degrees per tick
     * for 24 ticks and then swaying, in a 40 tick cycle.
     */
    public static void drawSpinningCompass(Graphics g, int cx, int cy, int size) {
        int t = Game.tick % 40;
        int ang;
        if (t < 24) {
            // Negative angles turn the medallion clockwise at 15 degrees per tick, reaching -345
            // at tick 23.
            ang = -t * 15;
        } else {
            int[] sway = { 0, 15, 30, 15, 0, -15, -30, -15 };
            // Ticks 24..39 are 16 steps, so the 8-entry sway runs twice before the cycle restarts.
            ang = sway[(t - 24) % sway.length];
        }
        g.setColor(0x0B1222);
        g.fillArc(cx - size + 2, cy + size - 1, size * 2 - 4, 4, 0, 360);
        drawCompass(g, cx, cy, size, ang);
    }

    /** Tint for a label naming one of the known elements; grey otherwise. */
    public static int zoneColor(String zone) {
        if (zone == null) return 0xA8A878;
        // Checked in this order, and the first match wins, so a label containing two names gets
        // the earlier tint.
        if (zone.indexOf("L\u1eeda") >= 0) return 0xF08030;
        if (zone.indexOf("N\u01b0\u1edbc") >= 0) return 0x6890F0;
        if (zone.indexOf("C\u1ecf") >= 0) return 0x78C850;
        if (zone.indexOf("\u0110i\u1ec7n") >= 0) return 0xE8B800;
        if (zone.indexOf("\u0110\u1ed9c") >= 0) return 0xA040A0;
        return 0xA8A878;
    }

    /**
     * Draw the label as a button with a leading "Hệ " prefix stripped.
     * Returns the rendered width.
     */
    public static int drawZoneLabel(Graphics g, int x, int cy, String zone) {
        // substring(3) drops the two-letter prefix and its space, while the tint still uses the
        // full string. Fonts.light is measured here without a null check.
        String shown = zone == null ? "" : zone.startsWith("H\u1ec7 ") ? zone.substring(3) : zone;
        int w = Fonts.light.measure(shown) + 12;
        drawTextButton(g, x, cy, w, Fonts.light.getHeight() + 3, zoneColor(zone), shown);
        return w;
    }

    /**
     * Landscape backdrop: gradient sky, drifting clouds, hills, and a
     * studded ground pattern.
     */
    public static void drawHillScene(Graphics g, int w, int h) {
        resetClip(g);
        // The horizon sits at 62% of the height, for example 198 for h = 320.
        int horizon = (h * 62) / 100;
        // Sky gradient.
        for (int y = 0; y < horizon; y += 2) {
            g.setColor(lerpColor(0x5FA8E8, 0xCDE8FA, y, horizon));
            g.fillRect(0, y, w, 2);
        }
        // Drifting clouds driven by the tick counter.
        int drift = (Game.tick / 3) % (w + 80);
        drawCloud(g, (drift + w / 5) % (w + 80) - 40, horizon / 4, 0);
        drawCloud(g, ((drift / 2) + (w * 3) / 4) % (w + 80) - 40, horizon / 2, 1);
        // Hills on the horizon.
        g.setColor(0x58A848);
        g.fillArc(-w / 4, horizon - h / 10, w, h / 4, 0, 180);
        g.setColor(0x4E9A40);
        g.fillArc(w / 3, horizon - h / 12, w, h / 4, 0, 180);
        // Ground.
        g.setColor(0x78C850);
        g.fillRect(0, horizon, w, h - horizon);
        // Brick-style stud pattern offset by row parity.
        g.setColor(0x68B840);
        for (int y = horizon + 6; y < h; y += 10) {
            // Alternate rows shift by 9, half the 18-pixel stud spacing, which gives the brick
            // pattern.
            int off = (y / 10) % 2 * 9;
            for (int x = off; x < w; x += 18) {
                g.fillRect(x, y, 2, 4);
                g.fillRect(x + 3, y + 1, 2, 3);
            }
        }
        // Accent strip at the horizon.
        g.setColor(0x9AD870);
        g.fillRect(0, horizon, w, 2);
    }

    /** Three-blob soft cloud silhouette in white. */
    private static void drawCloud(Graphics g, int x, int y, int style) {
        g.setColor(0xffffff);
        int s = style == 0 ? 10 : 8;
        g.fillArc(x, y, s * 2, s * 2 - 4, 0, 360);
        g.fillArc(x + s, y - s / 2, s * 2 + 2, s * 2, 0, 360);
        g.fillArc(x + s * 2 + 2, y + 1, s * 2 - 2, s * 2 - 6, 0, 360);
        g.fillRect(x + s / 2, y + s, s * 3, s - 3);
    }
}

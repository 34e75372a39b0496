/*
 * Draws the game's UI panels, boxes, bars, buttons, badges, arrows, a ball emblem and backdrops on
 * a MIDP Graphics. Most drawers first try a sprite panel through UiDraw and fall back to
 * primitives built here. Rounded shapes go through fillRoundRect and fillRoundRectGradient, which
 * read the cornerMasks table built in the static initializer, and colours are mixed with
 * blendColor. Animated pieces read Game.tick, and full-screen pieces size themselves from
 * Game.screenWidth and screenHeight. The window frames set Fonts.panelDrawn, which
 * getHighlightColor reads, so a frame should be drawn before that colour is requested.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PanelRenderer {
    /**
     * Only rows 1 to 8 are filled and row 0 stays null, so callers must pass a radius of at least
     * 1; clampRadius caps any radius at 8 to stay inside the table.
     */
    private static final byte[][] cornerMasks = new byte[9][];

    static {
        // cornerMasks[r][i] = bao nhiêu pixel mỗi đầu dòng bị cắt để tạo góc bo cho hàng i của góc bo bán kính r.
        for (int r = 1; r < cornerMasks.length; r++) {
            cornerMasks[r] = new byte[r];
            for (int i = 0; i < r; i++) {
                int d = r - i;
                // Worked example for r = 3: i = 0 gives d = 3 and isqrt(0) = 0, so 3; i = 1 gives
                // isqrt(5) = 2, so 1; i = 2 gives isqrt(8) = 2, so 1; the row is {3, 1, 1}.
                cornerMasks[r][i] = (byte) (r - isqrt(r * r - d * d));
            }
        }
    }
    /**
     * Undoes the current translation so the clip covers the whole screen in screen coordinates,
     * dropping any narrower clip left by earlier drawing.
     */
    public static void setClipToScreen(Graphics g) { g.setClip(-g.getTranslateX(), -g.getTranslateY(), Game.screenWidth, Game.screenHeight); }

    /**
     * Floor square root by counting up one at a time; zero and negative input give 0, and the loop
     * is short because inputs here are at most 64.
     */
    private static int isqrt(int n) {
        if (n <= 0) return 0;
        int r = 0;
        while ((r + 1) * (r + 1) <= n) r++;
        return r;
    }

    /**
     * Weighted grey level in 0..255; white gives 255000 / 1000 = 255, pure red gives 255 * 299 /
     * 1000 = 76.
     */
    public static int luminance(int rgb) {
        return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
    }

    /**
     * Linear mix of each RGB channel by num / den; the alpha byte is dropped. Example
     * blendColor(0x000000, 0xFFFFFF, 1, 3): each channel is 0 + 255 / 3 = 85, giving 0x555555.
     */
    public static int blendColor(int from, int to, int num, int den) {
        if (den <= 0 || from == to) return from;
        // Clamping keeps every channel between its two endpoints, so the shifted values cannot
        // spill into a neighbouring channel.
        if (num < 0) num = 0; else if (num > den) num = den;
        int r = (((from >> 16) & 0xFF) + ((((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * num) / den) << 16;
        int gv = ((((from >> 8) & 0xFF) + ((((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * num) / den)) << 8;
        int b = ((from & 0xFF) + (((to & 0xFF) - (from & 0xFF)) * num) / den);
        return r | gv | b;
    }

    // cột cắt ra ở mỗi đầu dòng của góc bo bán kính r cho pixel dòng y trong chiều cao h
    private static int cornerInset(int r, int y, int h) {
        int idx = -1;
        // Top r rows index the mask by y, bottom r rows mirror it with h - 1 - y, and middle rows
        // get no inset. Example r = 3, h = 10, y = 8: idx = 1, inset 1.
        if (y < r) idx = y; else if (y >= h - r) idx = h - 1 - y;
        return idx < 0 ? 0 : cornerMasks[r][idx];
    }

    /**
     * Limits the radius to half of both sides so top and bottom corners never overlap, to the
     * table's largest radius of 8, and to no less than 0. Example radius 6, w 40, h 9 gives 4.
     */
    private static int clampRadius(int radius, int w, int h) {
        if (radius > w / 2) radius = w / 2;
        if (radius > h / 2) radius = h / 2;
        if (radius >= cornerMasks.length) radius = cornerMasks.length - 1;
        return radius < 0 ? 0 : radius;
    }

    /**
     * Fills the middle band in one call, then r single-pixel rows at top and bottom, each
     * shortened at both ends by its mask inset. Example r = 3, w = 20: the outer row starts at x +
     * 3 with width 14, the next two at x + 1 with width 18. The colour stays set on g afterwards.
     */
    public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int radius, int color) {
        // Empty sizes return before setColor, so the Graphics colour is left unchanged.
        if (w <= 0 || h <= 0) return;
        g.setColor(color);
        int r = clampRadius(radius, w, h);
        if (r <= 0) { g.fillRect(x, y, w, h); return; }
        // Because clampRadius keeps r at most h / 2, this band height is never negative; h = 7, r
        // = 3 gives a band one pixel tall.
        g.fillRect(x, y + r, w, h - 2 * r);
        for (int i = 0; i < r; i++) {
            int inset = cornerMasks[r][i];
            g.fillRect(x + inset, y + i, w - 2 * inset, 1);
            g.fillRect(x + inset, y + h - 1 - i, w - 2 * inset, 1);
        }
    }

    /** Solid pill: a rounded rectangle with radius h / 2. */
    public static void fillPill(Graphics g, int x, int y, int w, int h, int color) {
        // clampRadius still caps the radius at 8, so pills 18 or more pixels tall get ends flatter
        // than a half circle.
        fillRoundRect(g, x, y, w, h, h / 2, color);
    }

    /**
     * Rows are handled in pairs with one colour per pair taken at fraction row / h, so the last
     * pair stops short of cb; h = 10 uses fractions 0, 2, 4, 6 and 8 tenths. A pair is one 2-pixel
     * rect when both rows share an inset, otherwise two 1-pixel rows.
     */
    public static void fillRoundRectGradient(Graphics g, int x, int y, int w, int h, int radius, int ct, int cb) {
        if (w <= 0 || h <= 0) return;
        // Equal end colours take the cheaper solid path.
        if (ct == cb) { fillRoundRect(g, x, y, w, h, radius, ct); return; }
        int r = clampRadius(radius, w, h);
        for (int row = 0; row < h; row += 2) {
            int inset = r > 0 ? cornerInset(r, row, h) : 0;
            // On a final odd row there is no row below, so the inset is copied and the else branch
            // draws just that one row.
            int nextInset = (r > 0 && row + 1 < h) ? cornerInset(r, row + 1, h) : inset;
            g.setColor(blendColor(ct, cb, row, h));
            if (inset == nextInset && row + 1 < h) {
                g.fillRect(x + inset, y + row, w - 2 * inset, 2);
            } else {
                g.fillRect(x + inset, y + row, w - 2 * inset, 1);
                if (row + 1 < h) g.fillRect(x + nextInset, y + row + 1, w - 2 * nextInset, 1);
            }
        }
    }

    /**
     * Sprite panel 3 is tried first. The fallback paints a dark shadow 2 pixels lower, then the
     * rim over it so only the bottom shadow rows show, then the inner gradient inset by one pixel.
     */
    public static void drawBevelBox(Graphics g, int x, int y, int w, int h, int radius) {
        if (UiDraw.drawPanel(g, 3, x, y, w, h)) return;
        fillRoundRect(g, x, y + 2, w, h, radius, 0x1B0E06);
        fillRoundRect(g, x, y, w, h, radius, 0xC9A46A);
        // radius - 1 may go negative; clampRadius turns it into 0, giving square inner corners.
        fillRoundRectGradient(g, x + 1, y + 1, w - 2, h - 2, radius - 1, 0xF2E0B4, 0xE7CF9C);
    }

    /** The same box in a given colour: darker rim, lighter top fading to the colour. */
    public static void drawBevelBox(Graphics g, int x, int y, int w, int h, int radius, int color) {
        fillRoundRect(g, x, y + 2, w, h, radius, 0x1B0E06);
        // Unlike the other drawBevelBox, no sprite is tried. Example colour 0x808080: rim is 128 -
        // 32 = 96 per channel, 0x606060; the top is 128 + 127 / 3 = 170, 0xAAAAAA.
        fillRoundRect(g, x, y, w, h, radius, blendColor(color, 0, 1, 4));
        fillRoundRectGradient(g, x + 1, y + 1, w - 2, h - 2, radius - 1, blendColor(color, 0xFFFFFF, 1, 3), color);
    }

    /**
     * Resets the clip, draws the shadow, then sprite panel 2 or a two-layer rounded box as
     * fallback.
     */
    public static void drawWindowFrame(Graphics g, int x, int y, int w, int h) {
        setClipToScreen(g);
        UiDraw.drawBorderShadow(g, x, y, w, h);
        if (!UiDraw.drawPanel(g, 2, x, y, w, h)) {
            fillRoundRect(g, x, y, w, h, 4, 0x1B0E06);
            fillRoundRect(g, x + 2, y + 2, w - 4, h - 4, 3, 0xF2E0B4);
        }
        // Set whether the sprite or the fallback was drawn; nothing in this class clears it.
        Fonts.panelDrawn = true;
    }

    /**
     * Like drawWindowFrame but picks the panel by size; for example 100 by 60 fails the height
     * test and uses panel 2.
     */
    public static void drawAdaptiveWindowFrame(Graphics g, int x, int y, int w, int h) {
        setClipToScreen(g);
        UiDraw.drawBorderShadow(g, x, y, w, h);
        // Chỉ dùng khung lớn khi hộp đủ rộng và đủ cao.
        int panel = (w >= 90 && h >= 70)
                ? 0 : 2;
        if (!UiDraw.drawPanel(g, panel, x, y, w, h)) {
            fillRoundRect(g, x, y, w, h, 4, 0x1B0E06);
            fillRoundRect(g, x + 2, y + 2, w - 4, h - 4, 3, 0xF2E0B4);
        }
        Fonts.panelDrawn = true;
    }

    /**
     * Light colour once a frame has set the flag, dark blue otherwise.
     */
    public static int getHighlightColor() { return Fonts.panelDrawn ? 0xF4F6FB : 0x1E3E86; }

    public static void drawStatusCard(Graphics g, int x, int y, int w, String title, String body) {
        // Triangle wave over 40 ticks: ticks 0..19 give -10..9, ticks 20..39 give 10..-9; tick 25
        // gives 10 - 5 = 5 degrees.
        int u = (Game.tick % 40) < 20 ? ((Game.tick % 20) - 10) : (10 - (Game.tick % 20));
        fillRoundRect(g, x - 16, y - 30 + 26, 32, 6, 3, blendColor(0xEEF0E4, 0x26323C, 1, 6));
        drawPokeBall(g, x, y - 16, 12, u);
        Fonts font = Fonts.fonts[0];
        if (title != null) font.drawString(g, ellipsize(font, title, w), x, y + 2, 2);
        if (body != null) {
            // Lines past the third are dropped without any marker.
            String[] lines = Fonts.regular.wrap(body, w);
            for (int i = 0; i < lines.length && i < 3; i++)
                Fonts.regular.drawString(g, lines[i], x, y + 18 + i * 13, 2);
        }
    }

    // Tiêu đề viết hoa toàn bộ được đổi thành chỉ viết hoa chữ cái đầu.
    public static String capitalizeWords(String s) {
        // Strings under 4 characters or without a space are returned unchanged.
        if (s == null || s.length() < 4 || s.indexOf(' ') < 0) return s;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Any character that changes when upper-cased means the text is not all capitals, so
            // it is left alone; digits, spaces and punctuation pass the test.
            if (DiacriticMatcher.toUpperChar(ch) != ch) return s;
        }
        // Only the first character of the whole string keeps its case; for example "HELLO WORLD"
        // becomes "Hello world".
        return new StringBuffer().append(s.substring(0, 1)).append(DiacriticMatcher.toLowerString(s.substring(1))).toString();
    }

    /**
     * Alias of drawWindowFrame, as is drawSimplePanel below.
     */
    public static void drawBasicPanel(Graphics g, int x, int y, int w, int h) { drawWindowFrame(g, x, y, w, h); }

    public static void drawSimplePanel(Graphics g, int x, int y, int w, int h) { drawWindowFrame(g, x, y, w, h); }

    public static void drawCaptionedBox(Graphics g, int x, int y, int w, int h, int inset, String caption) {
        drawAdaptiveWindowFrame(g, x, y, w, h);
        // The caption bar sits 4 pixels inside the frame and is inset - 6 tall, so an inset under
        // 12 draws no caption.
        drawLabelBar(g, x + 4, y + 4, w - 8, inset - 6, caption);
    }

    /**
     * Example w = 100, h = 14: text is truncated to 100 - 28 - 12 = 60 pixels; a 50-pixel text
     * makes a bar 90 wide starting at x + 5.
     */
    public static void drawLabelBar(Graphics g, int x, int y, int w, int h, String text) {
        // Bars under 6 pixels tall, or with null or empty text, draw nothing.
        if (h < 6) return;
        if (text != null && text.length() > 0) {
            text = capitalizeWords(text);
            text = GraphicsText.truncateText(text, 0, w - 2 * Math.min(h, 16) - 12);
            int lw = Math.min(w, GraphicsText.getTextWidth(text, 0) + 40);
            GraphicsText.drawBorderedBox(g, x + (w - lw) / 2, y, lw, h);
            GraphicsText.drawTextVerticallyCentered(g, text, x + w / 2, y, h, 0, 0xFFFFFF, 0x1B0E06, 2);
        }
    }

    /**
     * Sprites 25 and 24 stand for selected and unselected; the fallback is a dark rim around a
     * pale fill when selected, brown otherwise.
     */
    public static void drawToggleButton(Graphics g, int x, int y, int w, int h, boolean selected) {
        if (UiDraw.drawPanel(g, selected ? 25
                : 24, x, y, w, h)) return;
        fillRoundRect(g, x, y, w, h, 3, 0x1B0E06);
        fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, 2, selected ? 0xF2E0B4 : 0x8E4A1E);
    }

    public static void drawArrow(Graphics g, int x, int y, boolean right) {
        // Hướng phải: mũi tên nằm bên phải điểm neo; hướng trái: nằm bên trái.
        if (UiDraw.isReady()) {
            int w = UiDraw.getSpriteWidth(45),
                    h = UiDraw.getSpriteHeight(45);
            if (right) UiDraw.drawSpriteDirect(g,
                    45, x, y - h / 2);
            else UiDraw.drawSprite(g, 45, x - w, y - h / 2);
            return;
        }
        int d = right ? 1 : -1;
        g.setColor(0x26323C);
        // d mirrors the fallback shape: a dark triangle 9 wide and 12 tall, then a gold one 6 wide
        // and 8 tall inside it.
        g.fillTriangle(x, y, x + 9 * d, y - 6, x + 9 * d, y + 6);
        g.setColor(0xFFC824);
        g.fillTriangle(x + 2 * d, y, x + 8 * d, y - 4, x + 8 * d, y + 4);
    }

    public static void drawTwoLineText(Graphics g, Fonts large, Fonts small, String primary, String secondary, int x, int y1, int maxWidth, int y2, int maxSecondaryWidth) {
        // Dòng chính quá dài: phần sau khoảng trắng cuối cùng còn vừa chỗ được chuyển xuống dòng phụ.
        String p = primary, s = secondary;
        if (p != null && large.stringWidth(p) > maxWidth) {
            int gap = p.length();
            boolean found = false;
            // Walks spaces from right to left and stops at the first prefix that fits; a space at
            // index 0 is never chosen. Example "Alpha Beta Gamma" with only "Alpha Beta" fitting
            // moves "Gamma" to the secondary line ahead of the old secondary text.
            while ((gap = p.lastIndexOf(' ', gap - 1)) > 0) {
                if (large.stringWidth(p.substring(0, gap)) <= maxWidth) { found = true; break; }
            }
            if (found) {
                String name = p.substring(gap + 1);
                p = p.substring(0, gap);
                s = (secondary == null || secondary.length() == 0) ? name : name + " \u00b7 " + secondary;
            }
        }
        // Both lines are still ellipsized, since the split may not be found or may leave text too
        // wide.
        large.drawString(g, ellipsize(large, p, maxWidth), x, y1, 0);
        if (s != null && s.length() > 0) small.drawString(g, ellipsize(small, s, maxSecondaryWidth), x, y2, 0);
    }

    /**
     * Returns text unchanged when it fits. Otherwise it drops characters from the end until text
     * plus ".." fits or one character is left, so the result can still exceed width.
     */
    public static String ellipsize(Fonts font, String text, int width) {
        if (text == null || font == null) return text;
        if (font.stringWidth(text) <= width) return text;
        int markerIndex = GraphicsText.indexOfLevelSuffix(text);
        // When a level suffix is found, only the name part is shortened, so the formatted level
        // always stays visible; trim stops a space from sitting before "..".
        if (markerIndex > 0) {
            String name = text.substring(0, markerIndex);
            String level = GraphicsText.formatLevelSuffix(text, markerIndex);
            if (font.stringWidth(name + level) <= width) return name + level;
            int n = name.length();
            while (n > 1 && font.stringWidth(name.substring(0, n).trim() + ".." + level) > width) n--;
            return name.substring(0, n).trim() + ".." + level;
        }
        int n = text.length();
        while (n > 1 && font.stringWidth(text.substring(0, n) + "..") > width) n--;
        return text.substring(0, n) + "..";
    }

    /**
     * Scans menuLabels for the longest label contained in the translated, lower-cased text; on
     * equal lengths the earlier label wins. Null or empty text returns null without touching the
     * cache.
     */
    public static byte[] findIconData(String text) {
        if (text == null || text.length() == 0) return null;
        Object cacheHit = iconCache.get(text);
        // A cached empty string records a miss, so repeated misses skip the scan and still return
        // null.
        if (cacheHit != null) return cacheHit instanceof byte[] ? (byte[]) cacheHit : null;
        String name = DiacriticMatcher.toLowerString(DiacriticMatcher.translate(text));
        int bestLen = 0;
        byte[] res = null;
        // menuLabels and iconIndexes are parallel arrays matched by index; the bound stops at the
        // shorter one.
        for (int i = 0; i < menuLabels.length && i < iconIndexes.length; i++)
            if (menuLabels[i].length() > bestLen && name.indexOf(menuLabels[i]) >= 0) {
                res = iconIndexes[i];
                bestLen = menuLabels[i].length();
            }
        // The cache is emptied whole once it passes 300 entries rather than evicting single keys.
        if (iconCache.size() > 300) iconCache.clear();
        iconCache.put(text, res == null ? (Object) "" : (Object) res);
        return res;
    }
    /**
     * Keyed by the caller's original text; values are either a byte[] pair or the empty-string
     * miss marker.
     */
    private static final Hashtable iconCache = new Hashtable();
    // [0]=chỉ số biểu tượng, [1]=chỉ số màu.
    private static final byte[][] iconIndexes = {{11,1},{11,1},{24,3},{24,3},{6,6},{12,16},{15,10},{10,4},{10,4},{4,0},{4,0},{23,2},{23,2},{14,9},{14,9},{16,17},{16,17},{16,17},{12,6},{15,3},{15,3},{22,2},{22,2},{22,2},{22,2},{5,0},{5,0},{5,0},{5,0},{0,6},{0,6},{12,12},{19,13},{19,13},{10,4},{21,2},{20,8},{2,1},{10,4},{16,17},{15,10},{16,17},{16,17},{10,4},{20,12},{15,3},{15,3},{15,3},{14,15},{14,15},{14,9},{18,4},{14,1},{6,6},{25,14},{25,14},{12,0},{15,1},{10,4},{15,17},{4,10},{11,1},{11,1}};
    /**
     * Entry i selects iconIndexes[i]; matching is by substring, so a short label can match inside
     * a longer word.
     */
    private static final String[] menuLabels = new String[]{"hành trang","túi","kỹ năng","chiêu","tiềm năng","trang bị","thông tin","nhiệm vụ","sổ tay","cài đặt","cấu hình","âm thanh","nhạc","bản đồ","vùng","bạn bè","tìm bạn","nhóm","đội","top","bảng","cửa hàng","shop","mua","bán","chat","tin nhắn","kênh","thế giới","pk","đấu","gym","dungeon","hang","hệ sinh thái","câu cá","đào","nấu","vườn","trứng","pokédex","pet","thú","cây","cổ vật","nạp","xu","lượng","đăng xuất","thoát","về","hồi sinh","giao hàng","luyện","auto","tự","dừng","menu nhanh","hướng dẫn","ghi công","đổi","nhận","quà"};

    /**
     * Returns the horizontal space used, 16 for a 13-pixel badge plus a gap, or 0 when no icon
     * matches, so callers can place text after it.
     */
    public static int drawIconBadge(Graphics g, int x, int y, String text) {
        byte[] icon = findIconData(text);
        if (icon == null) return 0;
        int base = ColorUtil.typeColor(icon[1]);
        fillRoundRect(g, x, y, 13, 13, 4, 0x26323C);
        fillRoundRectGradient(g, x + 1, y + 1, 11, 11, 3, blendColor(base, 0xFFFFFF, 1, 3), blendColor(base, 0x000000, 1, 3));
        Image image = ColorUtil.loadIcon(icon[0], 1);
        if (image != null) {
            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
            // clipRect intersects with the current clip, keeping the icon inside the 11 by 11
            // interior; the saved clip is restored right after.
            g.clipRect(x + 1, y + 1, 11, 11);
            g.drawImage(image, x + 7, y + 7, Graphics.VCENTER | Graphics.HCENTER);
            g.setClip(cx, cy, cw, ch);
        }
        return 16;
    }

    public static void drawInsetBox(Graphics g, int x, int y, int w, int h) {
        // Sprite panel 6 first; the fallback is a gold rim around a pale fill.
        if (UiDraw.drawPanel(g, 6, x, y, w, h)) return;
        fillRoundRect(g, x, y, w, h, 2, 0xF2C54E);
        fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, 1, 0xFBE3B4);
    }

    public static void drawSunkenBox(Graphics g, int x, int y, int w, int h) { drawInsetBox(g, x, y, w, h); }

    public static void drawPointerRight(Graphics g, int x, int y, int h) {
        g.setColor(0x26323C);
        // Right-pointing triangle of height h; for h = 8 the tip is at x + 5, y + 4.
        g.fillTriangle(x, y, x, y + h, x + h / 2 + 1, y + h / 2);
    }

    public static void drawColoredPointer(Graphics g, int x, int y, int h, int color) {
        g.setColor(color);
        g.fillTriangle(x, y, x, y + h, x + h / 2 + 1, y + h / 2);
    }

    public static void drawBlinkArrow(Graphics g, int x, int y) {
        // Visible for 6 of every 10 ticks, giving a blink.
        if (Game.tick % 10 < 6) {
            g.setColor(0xE8312B);
            g.fillTriangle(x - 4, y, x + 4, y, x, y + 4);
        }
    }

    /**
     * Integer percentage bands: above 50 is green, above 20 yellow, else red; 30 of 100 is yellow
     * and exactly 50 is yellow too. A max of zero or less gives green.
     */
    public static int pickBarColor(long val, long max) { return max <= 0L ? 0x48D058 : ((val * 100L / max) > 50L ? 0x48D058 : ((val * 100L / max) > 20L ? 0xF2C21A : 0xE0301E)); }

    public static void drawStatBar(Graphics g, int x, int y, int w, int h, long val, long max) {
        // The plate is 11 wide and at least 7 tall so the 5 by 7 pixel pattern fits; h = 5 gives
        // ih = 7 and ey = y.
        int iw = 11, ih = h + 2 > 7 ? h + 2 : 7;
        fillRoundRect(g, x, y - 1, iw, ih, 2, 0x26323C);
        g.setColor(0xFFC824);
        int ey = y - 1 + (ih - 5) / 2;
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 7; j++)
                if (digitPatterns[i].charAt(j) == '#') g.fillRect(x + 2 + j, ey + i, 1, 1);
        drawProgressBar(g, x + iw, y, w - iw, h, val, max, 0);
    }

    /**
     * Clamps val into 0..max, scales it over the inner width w - 2 and lifts any positive val to
     * at least one pixel. Example w = 52, val = 1, max = 1000: 50 / 1000 = 0, raised to 1.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int w, int h, long val, long max, int theme) {
        if (w < 4 || h < 3) return;
        if (val < 0L) val = 0L;
        if (max > 0L && val > max) val = max;
        int fill = max <= 0L ? 0 : (int) ((val * (w - 2)) / max);
        if (val > 0L && fill < 1) fill = 1;
        // The sprite path needs h of at least 6; the fill sprite is 32, 33 or 34 for theme 0, 1 or
        // anything else.
        if (h >= 6 && UiDraw.drawPanel(g, 31, x, y, w, h)) {
            if (fill > 0)
                UiDraw.drawPanel(g, theme == 0 ? 32 : (theme == 1 ? 33 : 34),
                        x + 1, y + 1, Math.min(fill, w - 2), h - 2);
            return;
        }
        g.setColor(0x1B0E06);
        g.fillRect(x, y, w, h);
        g.setColor(0x24160C);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        if (fill <= 0) return;
        int fillColor = theme == 0 ? pickBarColor(val, max) : (theme == 1 ? 0x3A78D8 : 0xF2C21A);
        g.setColor(fillColor);
        g.fillRect(x + 1, y + 1, Math.min(fill, w - 2), h - 2);
        // Bars 5 or more pixels tall get a one-pixel highlight on the fill's top row.
        if (h >= 5) {
            g.setColor(blendColor(fillColor, 0xFFFFFF, 1, 2));
            g.fillRect(x + 1, y + 1, Math.min(fill, w - 2), 1);
        }
    }

    // Sin/cos dấu phẩy tĩnh (x1024), bước 15 độ.
    private static final int[] sinTable = {0, 265, 512, 724, 887, 989, 1024};
    private static int sin1024(int deg) {
        // Normalises deg to 0..359, adds 7 and divides by 15 to round to the nearest step, with 24
        // wrapping to 0. Example deg 100: 107 / 15 = 7, quadrant 1, index 1, returns sinTable[5] =
        // 989.
        int step = (((deg % 360) + 360) % 360 + 7) / 15 % 24;
        int quad = step / 6, i = step % 6;
        switch (quad) {
            case 0: return sinTable[i]; case 1: return sinTable[6 - i];
            case 2: return -sinTable[i]; default: return -sinTable[6 - i];
        }
    }
    /**
     * Cosine as sine shifted by a quarter turn.
     */
    private static int cos1024(int deg) { return sin1024(deg + 90); }

    // Vẽ Poke Ball bằng sprite nếu có, nếu không thì vẽ bằng hình học.
    public static void drawPokeBall(Graphics g, int cx, int cy, int r, int rotDeg) {
        if (r < 3) r = 3;
        if (UiDraw.isIconAvailable(0)) {
            // Icon scale grows with radius: r = 12 gives 28 / 16 = 1, r = 30 gives 4.
            int size = Math.max(1, (2 * r + 4) / 16);
            if (rotDeg % 360 == 0 || size > 1) {
                // If a sprite call returns false, control falls through to the geometric drawing.
                if (UiDraw.drawIconCentered(g, 0, cx, cy, size, -1)) return;
            } else if (UiDraw.drawIconFrame(g, 0, cx, cy,
                        (-rotDeg % 360 + 360 + 45) % 360 / 90)) return;
        }
        drawPokeBallSprite(g, cx, cy, r, rotDeg);
    }

    /**
     * Layers, in order: dark outline disc, red half starting at rotDeg, white opposite half, a
     * highlight spot, a dark band through the centre along rotDeg, and the centre button. Arcs run
     * counter-clockwise while y grows downward, hence the negated sines.
     */
    static void drawPokeBallSprite(Graphics g, int cx, int cy, int r, int rotDeg) {
        MessageCounter.record("Poke Ball ve cung");
        int d = r * 2;
        g.setColor(0x26323C);
        g.fillArc(cx - r - 1, cy - r - 1, d + 3, d + 3, 0, 360);
        g.setColor(0xE8312B);
        g.fillArc(cx - r, cy - r, d + 1, d + 1, rotDeg, 180);
        g.setColor(0xFFFFFF);
        g.fillArc(cx - r, cy - r, d + 1, d + 1, rotDeg + 180, 180);
        if (r >= 6) {
            // The spot sits half a radius from centre at rotDeg + 125. Example r = 12, rotDeg 0:
            // cos gives -512 and sin 887, so dx = -3 and dy = -5, up and left.
            int dx = cos1024(rotDeg + 125) * (r * 5 / 10) / 1024, dy = -sin1024(rotDeg + 125) * (r * 5 / 10) / 1024;
            g.setColor(0xFF6A4D);
            g.fillArc(cx + dx - r / 4, cy + dy - r / 4, r / 2 + 1, r / 2 + 1, 0, 360);
        }
        int cs = cos1024(rotDeg), sn = sin1024(rotDeg);
        // The band is a parallelogram along the diameter, offset sideways by (sn, cs) scaled to
        // band pixels; rotDeg 0 gives xs = r, ys = 0 and a horizontal band.
        int xs = cs * r / 1024, ys = -sn * r / 1024, band = r >= 9 ? 2 : 1, bx = sn * band / 1024, by = cs * band / 1024;
        // At 45 degrees with band 1 both offsets round to 0, so by is forced to 1 to keep the band
        // visible.
        if (bx == 0 && by == 0) by = 1;
        g.setColor(0x26323C);
        g.fillTriangle(cx + xs + bx, cy + ys + by, cx + xs - bx, cy + ys - by, cx - xs - bx, cy - ys - by);
        g.fillTriangle(cx + xs + bx, cy + ys + by, cx - xs - bx, cy - ys - by, cx - xs + bx, cy - ys + by);
        g.drawLine(cx + xs, cy + ys, cx - xs, cy - ys);
        // The button radius is a third of r, at least 2; the grey inner ring appears only from 3.
        int cr = r / 3;
        if (cr < 2) cr = 2;
        g.setColor(0x26323C);
        g.fillArc(cx - cr - 1, cy - cr - 1, cr * 2 + 3, cr * 2 + 3, 0, 360);
        g.setColor(0xFFFFFF);
        g.fillArc(cx - cr, cy - cr, cr * 2 + 1, cr * 2 + 1, 0, 360);
        if (cr >= 3) {
            g.setColor(0xB4BDCA);
            g.drawArc(cx - cr + 1, cy - cr + 1, cr * 2 - 2, cr * 2 - 2, 0, 360);
        }
    }

    public static void drawSpinningBall(Graphics g, int x, int y, int r) {
        // 40-tick cycle: ticks 0..23 spin 15 degrees per tick through a full turn, ticks 24..39
        // rock through the wobble table up to 30 degrees either way.
        int phase = Game.tick % 40, u;
        if (phase < 24) {
            u = -phase * 15;
        } else {
            int[] wobble = {0, 15, 30, 15, 0, -15, -30, -15, 0, 15, 30, 15, 0, -15, -30, -15};
            u = wobble[(phase - 24) % wobble.length];
        }
        g.setColor(0x1B0E06);
        // A flat shadow ellipse just under the ball, 4 pixels tall and 2r - 4 wide.
        g.fillArc(x - r + 2, y + r - 1, r * 2 - 4, 4, 0, 360);
        drawPokeBall(g, x, y, r, u);
    }

    /**
     * Fills with dark brown, draws three one-pixel stripes on rows 2 to 4, then a brown vertical
     * gradient from row 5 down; h of 5 or less draws no gradient rows.
     */
    public static void drawSkyBackground(Graphics g, int w, int h) {
        g.setColor(0x2A1206);
        g.fillRect(0, 0, w, h);
        g.setColor(0x1B0E06);
        g.fillRect(0, 2, w, 1);
        g.setColor(0xF2C54E);
        g.fillRect(0, 3, w, 1);
        g.setColor(0x8A5A12);
        g.fillRect(0, 4, w, 1);
        for (int y = 5; y < h; y++) {
            g.setColor(blendColor(0x7A3E18, 0x4E260E, y - 5, h - 5));
            g.fillRect(0, y, w, 1);
        }
    }

    public static int measureButtonWidth(String text, int style) {
        if (text == null || text.length() == 0 || Fonts.light == null) return 0;
        // Same width rule as drawBadge with style in place of align: 12 pixels of padding plus 9
        // for the icon when style is 1.
        return Fonts.light.stringWidth(text) + 12 + (style == 1 ? 9 : 0);
    }

    /**
     * Soft-key style button on the screen's bottom edge: align 0 sits at the left, 2 at the right,
     * anything else centred on Game.centerX, and pressed moves it down one pixel.
     */
    public static void drawBadge(Graphics g, String label, int align, boolean pressed, int maxWidth) {
        Fonts font;
        if (label == null || label.length() == 0 || (font = Fonts.light) == null) return;
        int iconW = align == 1 ? 9 : 0;
        // Ellipsizing to maxWidth minus padding and icon keeps the button within maxWidth whenever
        // the shortened label fits.
        label = ellipsize(font, label, maxWidth - 12 - iconW);
        int w = font.stringWidth(label) + 12 + iconW, h = 13, y = Game.screenHeight - 15 + (pressed ? 1 : 0), x = align == 0 ? 2 : (align == 2 ? (Game.screenWidth - 2 - w) : (Game.centerX - w / 2));
        // Sprite index per alignment; the pressed look uses the next index.
        int btn = align == 0 ? 10 : (align == 1 ? 14 : 22);
        if (UiDraw.drawPanel(g, pressed ? btn + 1 : btn, x, y, w, h)) {
            font.drawString(g, label, x + iconW + (w - iconW) / 2, y + (pressed ? 1 : 0), 2);
            return;
        }
        int hi = align == 0 ? 0xF8AE44 : (align == 1 ? 0xFFC824 : 0x8C99A5);
        int lo = align == 0 ? 0xA04A08 : (align == 1 ? 0x8A5A12 : 0x55626E);
        // Swapping the gradient ends makes a pressed button look lit from below.
        if (pressed) { int t = hi; hi = lo; lo = t; }
        fillRoundRect(g, x, y, w, h, 6, blendColor(lo, 0x000000, 1, 3));
        fillRoundRectGradient(g, x + 1, y + 1, w - 2, h - 2, 5, hi, lo);
        if (!pressed) { g.setColor(blendColor(hi, 0xFFFFFF, 1, 2)); g.fillRect(x + 5, y + 2, w - 10, 1); }
        if (iconW > 0) {
            fillRoundRect(g, x + 4, y + 4, 6, 6, 3, 0x26323C);
            fillRoundRect(g, x + 5, y + 5, 4, 4, 2, 0xFFFFFF);
        }
        font.drawString(g, label, x + iconW + (w - iconW) / 2, y, 2);
    }

    public static void drawButtonBase(Graphics g, int x, int y, int w, int h, int theme) {
        // When batching is on the rect is queued and the button is still drawn directly below.
        if (w < 3 || h < 3) return;
        if (TextBatch.enabled)
            TextBatch.queueRect(g, -1, x, y, w, h);
        g.setColor(0x1B0E06);
        g.fillRect(x + 1, y, w - 2, h);
        // Two overlapping rects leave the four corner pixels unpainted, giving one-pixel chamfered
        // corners.
        g.fillRect(x, y + 1, w, h - 2);
        g.setColor(theme);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(blendColor(theme, 0xFFFFFF, 2, 5));
        g.fillRect(x + 1, y + 1, w - 2, 1);
        g.setColor(blendColor(theme, 0x000000, 1, 3));
        g.fillRect(x + 1, y + h - 2, w - 2, 1);
        // The theme's grey level is passed so the cross can contrast with the button.
        if (TextRenderer.instance != null) TextRenderer.instance.tryDrawCross(g, x, y, w, h, luminance(theme));
    }

    public static void drawButtonWithLabel(Graphics g, int x, int y, int w, int h, int theme, String label) { drawButtonBase(g, x, y, w, h, theme);
        if (label != null) {
            // With a TextRenderer the label is truncated to w - 6; the Fonts.light path centres it
            // vertically but does not shorten it.
            if (TextRenderer.instance != null) GraphicsText.drawTextVerticallyCentered(g, GraphicsText.truncateText(label, 4, w - 6), x + w / 2, y, h, 4, 0xFFFFFF, 0x1B0E06, 2);
            else if (Fonts.light != null) { int uy = (h - Fonts.light.lineHeight()) / 2; Fonts.light.drawString(g, label, x + w / 2, y + uy + 1, 2); } }
    }

    /**
     * Tests five substrings in a fixed order and the first match wins; null or no match gives
     * 0xA8A878.
     */
    public static int getZoneColor(String zone) { if (zone == null) return 0xA8A878; if (zone.indexOf("L\u1eeda") >= 0) return 0xF08030; if (zone.indexOf("N\u01b0\u1edbc") >= 0) return 0x6890F0; if (zone.indexOf("C\u1ecf") >= 0) return 0x78C850; if (zone.indexOf("\u0110i\u1ec7n") >= 0) return 0xE8B800; return zone.indexOf("\u0110\u1ed9c") >= 0 ? 0xA040A0 : 0xA8A878; }

    /**
     * The zone colour is chosen from the full text, before the 3-character prefix is removed.
     * Fonts.light must be set before this is called.
     */
    public static int drawZoneLabel(Graphics g, int x, int y, String text) { String label = text == null ? "" : text.startsWith("H\u1ec7 ") ? text.substring(3) : text; int w = Fonts.light.stringWidth(label) + 12;
      // The label box is the text width plus 12 wide and a line plus 3 tall; the returned width
      // lets callers place labels side by side.
      drawButtonWithLabel(g, x, y, w, Fonts.light.lineHeight() + 3, getZoneColor(text), label);
      return w;
    }

    public static void drawSunsetScene(Graphics g, int w, int h) {
        setClipToScreen(g);
        // The horizon sits at 62 percent of the height; the sky above it is filled in 2-pixel
        // bands.
        int horizon = h * 62 / 100;
        for (int y = 0; y < horizon; y += 2) {
            g.setColor(blendColor(0x5FA8E8, 0xCDE8FA, y, horizon));
            g.fillRect(0, y, w, 2);
        }
        // Positions wrap over w + 80 and are shifted left by 40, so clouds enter and leave
        // off-screen. Example w = 176, tick 300: drift 100, first cloud at (100 + 35) % 256 - 40 =
        // 95.
        int drift = Game.tick / 3 % (w + 80);
        drawCloud(g, ((drift + w / 5) % (w + 80)) - 40, horizon / 4, 0);
        // The second cloud moves at half the first one's speed and starts three quarters across.
        drawCloud(g, (((Game.tick / 6 % (w + 80)) + w * 3 / 4) % (w + 80)) - 40, horizon / 2, 1);

        // Hai ngọn đồi ở đường chân trời.
        g.setColor(0x58A848);
        // Hills are upper half-ellipses that overlap the horizon; the grass fill after them covers
        // their lower parts.
        g.fillArc(-w / 4, horizon - h / 10, w, h / 4, 0, 180);
        g.setColor(0x4E9A40);
        g.fillArc(w / 3, horizon - h / 12, w, h / 4, 0, 180);
        g.setColor(0x78C850);
        g.fillRect(0, horizon, w, h - horizon);
        g.setColor(0x68B840);
        for (int y = horizon + 6; y < h; y += 10) {
            // (y / 10 & 1) * 9 shifts every other tuft row by half of the 18-pixel spacing.
            for (int x = (y / 10 & 1) * 9; x < w; x += 18) {
                g.fillRect(x, y, 2, 4);
                g.fillRect(x + 3, y + 1, 2, 3);
            }
        }
        g.setColor(0x9AD870);
        // The light strip is drawn last so it lies over the hill bases.
        g.fillRect(0, horizon, w, 2);
    }

    private static void drawCloud(Graphics g, int x, int y, int kind) { g.setColor(0xFFFFFF);
        // Kind 0 is the larger cloud; the three ellipses and base rect all scale from size.
        int size = kind == 0 ? 10 : 8;
        g.fillArc(x, y, size * 2, size * 2 - 4, 0, 360);
        g.fillArc(x + size, y - size / 2, size * 2 + 2, size * 2, 0, 360);
        g.fillArc(x + size * 2 + 2, y + 1, size * 2 - 2, size * 2 - 6, 0, 360);
        g.fillRect(x + size / 2, y + size, size * 3, size - 3);
    }

    /**
     * Five rows of seven columns; each '#' is a lit pixel drawn by drawStatBar.
     */
    private static final String[] digitPatterns = new String[]{
        "#.#.##.", "#.#.#.#", "###.##.", "#.#.#..", "#.#.#.."
    };

}

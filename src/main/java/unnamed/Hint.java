package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bong bóng gợi ý ở cuối màn hình: chữ hiện dần từng ký tự, có tiêu đề
 * và icon tuỳ chọn bên trái. Nơi gọi chỉ cần:
 *   - Hint.showHint(title, text, tiles) khi đến lúc hiện,
 *   - Hint.setHeld(bool) khi đang giữ / thôi giữ,
 *   - Hint.isShowing() / Hint.paint(g) trong vòng vẽ.
 */
public final class Hint {

    // lấy id icon từ đối tượng đang chọn; -1 nếu không có
    static int findKeyIndex(String ksd) {
        try {
            Sprite3 k = Game.world == null ? null : Game.world.selected;
            // An empty title gives no icon even if the selection has one, and any failure also
            // gives -1.
            if (ksd == null || ksd.length() <= 0 || !(k instanceof IconProvider)) return -1;
            return ((IconProvider)k).getIconId();
        } catch (Throwable ex) { return -1; }
    }

    private static String hint;
    private static String[] lines;
    private static int startTick;
    private static boolean showing;
    private static long deadline;
    private static boolean held;
    private static int screen = -1;
    private static int startX, startY, showCount;
    private static boolean allRevealed;
    private static int keyIndex = -1;

    /** Hiện gợi ý mới (chữ hiện lại từ đầu). tiles dùng để rút ngắn thời gian hiển thị. */
    public static void showHint(String ksdStr, String text, int tiles) {
        hint = ksdStr;
        // keyIndex must be set before the wrap width, because the width leaves room for the icon.
        keyIndex = findKeyIndex(ksdStr);   // -1 nếu không có icon
        deadline = System.currentTimeMillis() + computeDuration(text == null ? 0 : text.length(), tiles);
        int wrapW = getTextAreaWidth();
        lines = Fonts.regular.wrapText(text == null ? "" : text, wrapW);
        startTick = Game.tick;
        allRevealed = false;
        showing = true;
        showCount++;   // đếm số lần hiện
        screen = TileMap.mapId;
        // mốc vị trí để ẩn khi đi xa
        if (Game.world != null && Game.world.player != null) { startX = Game.world.player.x; startY = Game.world.player.y; }
    }

    // thời gian hiển thị: 2.5s + 70ms/ký tự, tối đa 10s; rút xuống tiles*40ms nếu giá trị đó
    // từ 3s trở lên và ngắn hơn; luôn tối thiểu 3s.
    public static long computeDuration(int textLen, int tiles) {
        long readMs = 2500L + (long)textLen * 70L;
        if (readMs > 10000L) readMs = 10000L;
        long byTiles = tiles * 40L;
        // A tiles figure under 3s is ignored. Example: 100 chars gives 2500+7000 = 9500ms, and
        // tiles = 100 gives 4000ms, so 4000ms is used.
        if (byTiles >= 3000L && byTiles < readMs) readMs = byTiles;
        return readMs < 3000L ? 3000L : readMs;
    }

    /** Khi thôi giữ, gợi ý còn hiện tối đa 3s nữa. */
    public static void setHeld(boolean h) {
        // Only the change from held to released shortens the time, and min keeps an earlier
        // deadline.
        if (held && !h) deadline = Math.min(deadline, System.currentTimeMillis() + 3000L);
        held = h;
    }

    /** Chữ đã hiện hết chưa. */
    public static boolean isTextRevealed() {
        String[] l = lines;
        if (allRevealed || l == null) return true;
        int total = 0;
        // Only the lines that fit in the box are counted, so the text counts as revealed once
        // every visible character is out, at 2 per tick.
        for (int i = 0; i < l.length && i < getLineCount(); i++) total += l[i].length();
        int ticks = Game.tick - startTick;
        // A negative difference means Game.tick wrapped around, so 10001 is added back; paint
        // applies the same correction.
        if (ticks < 0) ticks += 10001;
        return ticks * 2 >= total;
    }

    /** Hiện hết chữ ngay. */
    public static void revealAll() { allRevealed = true; }

    public static void clear() {
        showing = false;
        lines = null;
        allRevealed = false;
    }

    public static boolean isShowing() {
        if (showing && !held) {
            // hết hạn, đổi màn hoặc đi xa thì ẩn
            if (System.currentTimeMillis() > deadline || screen != TileMap.mapId || hasPointerMoved()) clear();
        } else if (showing && screen != TileMap.mapId) clear();
        return showing && lines != null;
    }

    /** Đã đi xa hơn 48px so với vị trí lúc hiện gợi ý. */
    private static boolean hasPointerMoved() {
        if (Game.world != null && Game.world.player != null) {
            int dx = Game.world.player.x - startX, dy = Game.world.player.y - startY;
            // 2304 is 48 squared, so no square root is needed.
            return dx * dx + dy * dy > 2304;
        }
        return false;
    }

    // kích thước icon, 0 nếu không có icon
    private static int getIconSize() {
        // Ids 0 and -1 both mean no icon.
        return keyIndex > 0 ? (Game.screenHeight >= 260 ? 46 : 36) : 0;
    }

    private static int getTextAreaWidth() {
        int icon = getIconSize();
        // Example: width 240 with a 36px icon gives 240 - 24 - 44 = 172px.
        return Game.screenWidth - 24 - (icon > 0 ? icon + 8 : 0);
    }

    private static int getLineCount() {
        int max = Game.screenHeight >= 260 ? 4 : 3;
        int wanted = lines == null ? 1 : lines.length;
        return wanted < 1 ? 1 : (wanted > max ? max : wanted);
    }

    public static void paint(Graphics g) {
        if (!isShowing()) return;
        String[] l = lines;
        String k = hint;
        if (l == null) return;
        Game.resetGraphics(g);
        int visibleLines = getLineCount();
        int textH = visibleLines * 14 + 14;
        // khung co vừa chữ/icon, đặt ngay trên thanh dưới
        int bw = Game.screenWidth - 6, bh = Math.max(textH, getIconSize() + 12), bx = 3;
        int by = Game.screenHeight - BaseScreen.bottomBarHeight - bh - 2;
        PanelRenderer.drawBasicPanel(g, bx, by, bw, bh);
        int textX = bx + 10;

        int icon = getIconSize(); int iconX = bx + 7; int iconY = by + (bh - icon) / 2;
        if (icon > 0) {
            if (!UiDraw.drawPanel(g, 27, iconX, iconY, icon, icon)) {
                PanelRenderer.drawBevelBox(g, iconX, iconY, icon, icon, 3, 15910222);
            }
            // The clip is saved and restored so that cutting the icon does not limit later
            // drawing.
            int cx = g.getClipX(); int cy = g.getClipY(); int cw = g.getClipWidth(); int ch = g.getClipHeight();
            g.clipRect(iconX + 4, iconY + 4, icon - 8, icon - 8);
            SpriteCache.drawIcon(g, keyIndex, false, iconX + icon / 2, iconY + icon / 2 + 1, icon - 8);
            Game.resetGraphics(g); g.setClip(cx, cy, cw, ch);
            textX = iconX + icon + 8;
        }
        // tiêu đề nằm trên cạnh trên khung, cắt ngắn nếu quá nửa chiều rộng
        if (k != null && k.length() > 0) {
            String keyShort = PanelRenderer.ellipsize(Fonts.light, k, bw / 2);
            int kw = Math.max(GraphicsText.getTextWidth(keyShort, 1), Fonts.light.getWidth(keyShort)) + 24;
            GraphicsText.drawBorderedBox(g, textX - 4, by - 12, kw, 16);
            GraphicsText.drawTextVerticallyCentered(g, keyShort, textX - 4 + kw / 2, by - 12, 16, 1, 16777215, 1773062, 2);
        }
        // chữ hiện dần: 2 ký tự mỗi tick
        int shown = Game.tick - startTick;
        if (shown < 0) shown += 10001;
        // Any value larger than all visible lines combined shows everything; this one is simply
        // far above that.
        int count = allRevealed ? 1048576 : shown * 2;
        boolean fullText = true;
        int ty = by + 7;
        for (int i = 0; i < l.length && i < visibleLines; i++) {
            String line = l[i];
            if (count < line.length()) {
                fullText = false;
                line = line.substring(0, count < 0 ? 0 : count);
            }
            // The full length of the line is subtracted, not the cut length, so once count goes
            // negative every later line draws as an empty substring.
            count -= l[i].length();
            Fonts.regular.drawString(g, line, textX, ty, 0);
            ty += 14;
        }
        // mũi tên ở góc dưới-phải khi chữ đã hiện hết
        if (fullText) {
            PanelRenderer.drawBlinkArrow(g, bx + bw - 12, by + bh - 9);
            if (held) {
                String tapText = (Game.canvas != null && Game.canvas.hasPointerEvents()) ? "Chạm để tiếp" : "Bấm để tiếp";
                Fonts.regular.drawString(g, tapText, bx + bw - 18, by + bh - 15, 1);
            }
        }
    }
}

/*
 * Static helpers that draw an immediate-mode widget UI on a lcdui Graphics every frame and
 * register touch hit regions for what they draw. Most widgets first try a sprite through
 * UiDraw.drawPanel and fall back to PanelRenderer rounded rectangles when it returns false, then
 * register a region for the given item and key with HitRegions. The list drawers set a viewport
 * flag and rectangle, which drawClippedItem reads so that regions from cells are trimmed to the
 * visible part. layoutDialogAt marks dialog mode so that layoutDialogInBox records the box that
 * drawFadeOverlay later shades. Badge arrays and the tab key prefix are one-shot inputs that the
 * next tab bar or chip row reads and resets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UiWidgets {
    /**
     * Insets are subtracted from the screen edges by the getContent* methods, on top of their
     * fixed 4 px and 3 px margins.
     */
    public static int leftInset;
    public static int topInset;
    public static int rightInset;
    public static int bottomInset;
    // While a list is being drawn, hit regions are clipped to the list viewport below.
    private static boolean clipping;
    /**
     * Viewport in absolute screen coordinates (the Graphics translation added in). The list
     * drawers set it and drawClippedItem compares absolute region coordinates against it.
     */
    private static int clipLeft;
    private static int clipTop;
    private static int clipRight;
    private static int clipBottom;
    /**
     * Reset to -1 by each layoutDialogInBox. The parameters of the same name in drawChipRow and
     * drawTabBar shadow this field and never touch it.
     */
    public static int selectedIndex = -1;
    /**
     * updateFrameTime restarts this clock after a pause of more than 300 ms, and getFadeProgress
     * measures elapsed time from it.
     */
    private static long animStartTime;
    private static long lastFrameTime;
    /**
     * Holds x, y, width and height of the last box drawn in dialog mode, which drawFadeOverlay
     * shades. lastBoxCount goes up by one each time the box is recorded.
     */
    public static final int[] lastBox = new int[4];
    public static int lastBoxCount;
    private static boolean inDialog;
    /**
     * When set, getFadeProgress reports the full 140 at once, so drawFadeOverlay draws nothing.
     */
    public static boolean skipAnimation;
    /**
     * One-shot input: drawTabBar reads it and then nulls it, so it must be set again before each
     * tab bar that should show badges.
     */
    public static boolean[] tabBadges;
    /**
     * One-shot input read and nulled by drawChipRow, in the same way as tabBadges.
     */
    public static boolean[] chipBadges;
    /**
     * One-shot prefix for tab region keys. Each drawTabBar uses it and then sets it back to
     * "tab-".
     */
    public static String tabKeyPrefix = "tab-";
    /**
     * Three parallel arrays form a 32-slot ring cache of prefix+index strings. cacheNext is the
     * next slot to overwrite.
     */
    private static final String[] cacheKeys = new String[32];
    private static final String[] cacheValues = new String[32];
    private static final int[] cacheIds = new int[32];
    private static int cacheNext;
    /**
     * Last value produced by dragging the slider with this key, and when it was set. drawSlider
     * uses them to keep showing that value for 300 ms after release.
     */
    static String sliderKey;
    static int sliderValue;
    static long sliderKeyTime;
    /**
     * Geometry and range of the slider that was last pressed, saved so that getSliderValue can
     * recompute a value from the pointer alone.
     */
    private static int sliderX;
    private static int sliderWidth = 1;
    private static int sliderHeight = 1;
    private static int sliderMin;
    private static int sliderMax;
    private static int sliderStep = 1;
    /**
     * Published by drawSlider for the slider under the current press. The thumb x is in absolute
     * coordinates.
     */
    public static String activeSliderKey;
    public static int activeSliderValue;
    public static int activeSliderThumbX;

    /**
     * Order-sensitive hash that starts at the size and folds in each element's identity hash times
     * 31. Replacing an element with a different but equal object changes the result. Both null and
     * an empty vector give 0, and overflow simply wraps.
     */
    public static int identityHash(Vector vec) {
        if (vec == null) {
            return 0;
        }
        int h = vec.size();
        for (int i = 0; i < vec.size(); i++) {
            h = h * 31 + System.identityHashCode(vec.elementAt(i));
        }
        return h;
    }

    /**
     * Same folding as identityHash but over the values themselves. Null and empty both give 0, and
     * arithmetic wraps on overflow.
     */
    public static int hashIntArray(int[] arr) {
        if (arr == null) {
            return 0;
        }
        int h = arr.length;
        for (int i = 0; i < arr.length; i++) {
            h = h * 31 + arr[i];
        }
        return h;
    }

    /**
     * Shorts are sign-extended before being folded in, so negative entries contribute negative
     * values. Null and empty both give 0.
     */
    public static int hashShortArray(short[] arr) {
        if (arr == null) {
            return 0;
        }
        int h = arr.length;
        for (int i = 0; i < arr.length; i++) {
            h = h * 31 + arr[i];
        }
        return h;
    }

    /**
     * Raises v to at least HitRegions.minRegion, so controls are never smaller than the minimum
     * touch size.
     */
    public static int clampToMinWidth(int v) {
        return Math.max(HitRegions.minRegion, v);
    }

    /**
     * Gap between widgets: at least 4, at least a fifth of minRegion, and at least
     * HitRegions.hoverId. For example, a minRegion of 30 gives max(hoverId, 6).
     */
    public static int spacing() {
        return Math.max(HitRegions.hoverId, Math.max(4, HitRegions.minRegion / 5));
    }

    public static int rowHeight() {
        return GraphicsText.getDefaultLineHeight();
    }

    public static int controlHeight() {
        return clampToMinWidth(22);
    }

    /**
     * Scales with minRegion but never drops below 32. For example, a minRegion of 44 gives
     * 44*12/11+1 = 49.
     */
    public static int smallButtonSize() {
        return Math.max(32, (HitRegions.minRegion * 12) / 11 + 1);
    }

    /**
     * Scales with minRegion but never drops below 56. For example, a minRegion of 44 gives
     * 44*16/11+1 = 65.
     */
    public static int largeButtonSize() {
        return Math.max(56, (HitRegions.minRegion * 16) / 11 + 1);
    }

    /**
     * Registers a hit region for item, or does nothing when item is null. Inside a list, the
     * widget is converted to absolute coordinates and intersected with the viewport. The trimmed
     * region is added only if the visible part covers enough in both axes; otherwise no region is
     * added.
     */
    public static void drawClippedItem(Graphics g, int x, int y, int w, int h, Object item, String key) {
        if (item == null) {
            return;
        }
        if (clipping) {
            int ix = x + g.getTranslateX();
            int iy = y + g.getTranslateY();
            int left = Math.max(ix, clipLeft);
            int top = Math.max(iy, clipTop);
            int right = Math.min(ix + w, clipRight);
            int bottom = Math.min(iy + h, clipBottom);
            // Required visible size per axis is the larger of half the size and min(size,
            // minRegion). For example, with w=40 and minRegion=30, at least 30 px must show; a 20
            // px widget must be fully visible.
            if (right - left >= Math.max(w / 2, Math.min(w, HitRegions.minRegion)) && bottom - top >= Math.max(h / 2, Math.min(h, HitRegions.minRegion))) {
                HitRegions.addRegion(left, top, right - left, bottom - top, item, key);
                return;
            }
            return;
        }
        HitRegions.addRegionTranslated(g, x, y, w, h, item, key);
    }

    /**
     * Draws count cells of height itemH separated by spacing() inside a scrolled viewport. The
     * renderer draws each cell, and its regions are clipped through drawClippedItem. Content
     * height is count*(itemH+sp)-sp, so 3 rows of 20 with sp 4 give 68. When that exceeds h, cells
     * lose 10 px of width to make room for the scrollbar.
     */
    public static void drawScrollableList(Graphics g, Scroller scroller, int x, int y, int w, int h, int count, int itemH, ItemListRenderer renderer) {
        int sp = spacing();
        int contentH = count <= 0 ? 0 : (count * (itemH + sp)) - sp;
        // setArea and update must run before getPos so the position reflects this frame's content
        // height.
        scroller.setArea(g, x, y, w, h, contentH);
        scroller.update();
        int cellW = contentH > h ? w - 10 : w;
        int pos = scroller.getPos();
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        g.setClip(x, y, w, h);
        clipping = true;
        clipLeft = x + tx;
        clipTop = y + ty;
        clipRight = (x + tx) + w;
        clipBottom = (y + ty) + h;
        try {
            // Skips rows that lie wholly above the viewport. For example, with pos 50 and a stride
            // of 24, start is 2 and that row is drawn at y-2, partly visible.
            int start = Math.max(0, pos / (itemH + sp));
            for (int i = start; i < count; i++) {
                int cellY = (y + (i * (itemH + sp))) - pos;
                // Stops at the first row whose top is at or below the viewport bottom.
                if (cellY >= y + h) {
                    break;
                }
                renderer.drawCell(g, i, x, cellY, cellW, itemH);
                // Restores the viewport clip after each cell, because a renderer may change the
                // clip.
                g.setClip(x, y, w, h);
            }
        } finally {
            // Runs even if a renderer throws, so later regions outside the list are not trimmed to
            // a stale viewport.
            clipping = false;
        }
        // The clip is reset to the whole screen, not to whatever clip was set before the list.
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if ((contentH > h ? 1 : 0) != 0) {
            scroller.drawScrollBar(g, (x + w) - 5, y + 2, h - 4);
        }
    }

    /**
     * List drawing like drawScrollableList but with a height per item. The total is the sum of
     * heights plus sp between items, and an empty array gives 0. Cells whose bottom is not below
     * the viewport top are skipped but still advance cellY. For heights {30, 40}, sp 4 and pos 35,
     * the first cell ends at y-5 and is skipped, and the second is drawn at y-1.
     */
    public static void drawVariableList(Graphics g, Scroller scroller, int x, int y, int w, int h, int[] itemHeights, ItemListRenderer renderer) {
        int sp = spacing();
        int n = itemHeights.length;
        int total = 0;
        for (int i = 0; i < n; i++) {
            total += itemHeights[i] + (i > 0 ? sp : 0);
        }
        scroller.setArea(g, x, y, w, h, total);
        scroller.update();
        int cellW = total > h ? w - 10 : w;
        int pos = scroller.getPos();
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        g.setClip(x, y, w, h);
        clipping = true;
        clipLeft = x + tx;
        clipTop = y + ty;
        clipRight = (x + tx) + w;
        clipBottom = (y + ty) + h;
        try {
            int cellY = y - pos;
            for (int i = 0; i < n && cellY < y + h; i++) {
                if (cellY + itemHeights[i] > y) {
                    renderer.drawCell(g, i, x, cellY, cellW, itemHeights[i]);
                    g.setClip(x, y, w, h);
                }
                cellY += itemHeights[i] + sp;
            }
        } finally {
            clipping = false;
        }
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if ((total > h ? 1 : 0) != 0) {
            scroller.drawScrollBar(g, (x + w) - 5, y + 2, h - 4);
        }
    }

    /**
     * Draws a pill-shaped chip whose width is the label width plus 20, but never less than its
     * height, and returns that width so rows can flow. Sprite 10 is used when selected and 18
     * otherwise, with +1 while hovered. The region is added with the Graphics translation and
     * without viewport trimming.
     */
    public static int drawChipButton(Graphics g, int x, int y, String label, boolean selected, Object item, String key) {
        int h = clampToMinWidth(22);
        int w = Math.max(h, GraphicsText.getTextWidth(label, 1) + 20);
        // "Hovered" here means the pointer is currently pressed inside the chip. It is never true
        // when item is null.
        boolean hovered = item != null && isPointerInRect(g, x, y, w, h);
        int spriteId = selected ? 10 : 18;
        boolean drawn = UiDraw.drawPanel(g, hovered ? spriteId + 1 : spriteId, x, y, w, h);
        if (!drawn) {
            PanelRenderer.fillRoundRect(g, x, y, w, h, 3, selected ? 15238686 : 13214826);
        }
        if (selected) {
            GraphicsText.drawTextVerticallyCentered(g, label, x + (w / 2), y + (hovered ? 1 : 0), h, 1, 16777215, 1773062, 2);
        } else {
            GraphicsText.drawTextCentered(g, label, x + (w / 2), y + (hovered ? 1 : 0), h, 1, 3810322, 2);
        }
        HitRegions.addRegionTranslated(g, x, y, w, h, item, key);
        return w;
    }

    /**
     * Lays chips left to right, wrapping to a new row when the next chip would pass x+maxWidth.
     * The first chip of a row is never wrapped, so an oversized chip still gets placed. Keys are
     * "chip-" plus the index. For example, with maxWidth 100, chips of 60 and 50 and sp 4, the
     * second chip goes to a new row because 64+50 > 100.
     */
    public static int drawChipRow(Graphics g, int x, int y, int maxWidth, String[] labels, int selectedIndex, Object[] items) {
        int sp = spacing();
        int h = clampToMinWidth(22);
        int rowX = x;
        int rowY = y;
        // Captures the one-shot badges and clears the field so they apply to this row only.
        boolean[] savedBadges = chipBadges;
        chipBadges = null;
        int n = labels.length;
        for (int i = 0; i < n; i++) {
            // Uses the same width formula as drawChipButton, so the wrap decision matches the
            // width actually drawn.
            int chipW = Math.max(h, GraphicsText.getTextWidth(labels[i], 1) + 20);
            if (rowX + chipW > x + maxWidth && rowX > x) {
                rowX = x;
                rowY += h + sp;
            }
            int w = drawChipButton(g, rowX, rowY, labels[i], i == selectedIndex, items == null ? null : items[i], new StringBuffer().append("chip-").append(i).toString());
            if (savedBadges != null && i < savedBadges.length && savedBadges[i]) {
                GraphicsText.drawPointMarker(g, (rowX + w) - 4, rowY + 4);
            }
            rowX += w + sp;
        }
        // Height used: the rows times h plus sp between rows, measured from y.
        return (rowY + h) - y;
    }

    public static int getContentLeft() {
        return leftInset + 4;
    }

    public static int getContentTop() {
        return topInset + 3;
    }

    public static int getContentRight() {
        return (Game.screenWidth - rightInset) - 4;
    }

    public static int getContentBottom() {
        return (Game.screenHeight - bottomInset) - 3;
    }

    /**
     * Content width is capped at 380, or 420 on large screens, but never below 78% of the full
     * width. A full width of 600 gives max(380, 468) = 468, and a full width of 300 stays 300.
     */
    public static int getContentWidth() {
        int full = getContentRight() - getContentLeft();
        int w78 = (full * 78) / 100;
        int maxW = GraphicsText.isLargeScreen() ? 420 : 380;
        return Math.max(Math.min(full, maxW), w78);
    }

    public static int getContentHeight() {
        return getContentBottom() - getContentTop();
    }

    public static void drawFrame(Graphics g) {
        GraphicsText.drawBackground(g);
    }

    /**
     * Returns {x, y, w, h}, centred in the content rectangle. A requested size of zero or less
     * means the full content size. Otherwise the width is clamped between min(content, 260 or 300)
     * and the content width, and the height between min(content, 140) and the content height. For
     * example, a requested width of 100 with content width 400 becomes 260.
     */
    public static int[] computeLayoutBox(int dialogWidth, int dialogHeight) {
        int contentW = getContentWidth();
        int contentH = getContentHeight();
        int w = dialogWidth <= 0 ? contentW : Math.max(Math.min(contentW, GraphicsText.isLargeScreen() ? 300 : 260), Math.min(contentW, dialogWidth));
        int h = dialogHeight <= 0 ? contentH : Math.max(Math.min(contentH, 140), Math.min(contentH, dialogHeight));
        int left = getContentLeft();
        int right = getContentRight();
        int top = getContentTop();
        int bottom = getContentBottom();
        return new int[]{left + (((right - left) - w) / 2), top + (((bottom - top) - h) / 2), w, h};
    }

    /**
     * Total height a dialog adds around its content, matching layoutDialogInBox: 3 px top, the
     * title row, the title gap, the optional tab row plus spacing, and 8 px at the bottom.
     */
    public static int computeSectionHeight(boolean hasFilters) {
        return 3 + rowHeight() + Math.max(6, spacing()) + ((hasFilters ? controlHeight() + spacing() : 0)) + 8;
    }

    public static int[] layoutDialog(Graphics g, String title, String[] tabs, int selectedTab, Object[] tabItems, Object closeItem) {
        return layoutDialogAt(g, 0, 0, title, tabs, selectedTab, tabItems, closeItem);
    }

    /**
     * Dialog mode is on only while layoutDialogInBox runs; the finally block turns it off again
     * even if drawing throws. That mode makes the box be recorded for the fade overlay and picks
     * panel sprite 0 and text style 6.
     */
    public static int[] layoutDialogAt(Graphics g, int dialogWidth, int dialogHeight, String title, String[] tabs, int selectedTab, Object[] tabItems, Object closeItem) {
        Game.resetGraphics(g);
        int[] box = computeLayoutBox(dialogWidth, dialogHeight);
        inDialog = true;
        try {
            return layoutDialogInBox(g, box[0], box[1], box[2], box[3], title, tabs, selectedTab, tabItems, closeItem);
        } finally {
            inDialog = false;
        }
    }

    /**
     * Draws the panel, the title plate, the optional close button and the optional tab row.
     * Returns the remaining content rectangle {x, y, w, h}, inset 8 px at the sides and bottom. It
     * also clears selectedIndex and advances the fade clock, so it should be called once per frame
     * per dialog.
     */
    public static int[] layoutDialogInBox(Graphics g, int left, int top, int w, int h, String title, String[] tabs, int selectedTab, Object[] tabItems, Object closeItem) {
        Game.resetGraphics(g);
        selectedIndex = -1;
        // Read once so that every step uses the same mode.
        boolean wasInDialog = inDialog;
        updateFrameTime();
        if (wasInDialog) {
            lastBox[0] = left;
            lastBox[1] = top;
            lastBox[2] = w;
            lastBox[3] = h;
            lastBoxCount++;
        }
        UiDraw.drawBorderShadow(g, left, top, w, h);
        if (!UiDraw.drawPanel(g, wasInDialog ? 0 : 2, left, top, w, h)) {
            PanelRenderer.fillRoundRect(g, left, top, w, h, 4, 1773062);
            PanelRenderer.fillRoundRect(g, left + 2, top + 2, w - 4, h - 4, 3, 15917236);
        }
        Fonts.panelDrawn = true;
        int rowH = rowHeight();
        // The value is passed as the text style for the title: 6 in dialog mode and 0 otherwise.
        int pad = wasInDialog ? 6 : 0;
        if (title != null) {
            // The title is truncated to leave room for the close button on one side and symmetric
            // space on the other. The plate is the text width plus 44, capped at w-2*rowH-16 and
            // centred.
            String shortTitle = GraphicsText.truncateText(title, pad, (w - (2 * rowH)) - 48);
            int td = Math.min((w - (2 * rowH)) - 16, GraphicsText.getTextWidth(shortTitle, pad) + 44);
            int ty = top + 3;
            GraphicsText.drawBorderedBox(g, left + ((w - td) / 2), ty, td, rowH);
            GraphicsText.drawTextVerticallyCentered(g, shortTitle, left + (w / 2), ty, rowH, pad, 16777215, 1773062, 2);
        }
        if (closeItem != null) {
            // The close button is a rowH square in the top-right corner, level with the title
            // plate.
            drawIconButton(g, left + (w - rowH) - 8 + 2, top + 3, rowH, closeItem);
        }
        int ty2 = top + 3 + rowH + Math.max(6, spacing());
        if (tabs != null && tabs.length > 0) {
            int th = controlHeight();
            // Each tab gets 110 px, or 150 on large screens, capped at the inner width. The
            // separator spans the full inner width along the tab bottoms.
            int tw = Math.min(w - 16, tabs.length * (GraphicsText.isLargeScreen() ? 150 : 110));
            drawSeparator(g, left + 8, ty2 + th - 2, w - 16);
            drawTabBar(g, left + 8 + 2, ty2, tw - 2, th, tabs, selectedTab, tabItems);
            ty2 += th + spacing();
        }
        return new int[]{left + 8, ty2, w - 16, (top + h) - 8 - ty2};
    }

    /**
     * Two 1 px lines, dark above a lighter line, give an engraved rule.
     */
    static void drawSeparator(Graphics g, int x, int y, int w) {
        g.setColor(1773062);
        g.fillRect(x, y, w, 1);
        g.setColor(9325086);
        g.fillRect(x, y + 1, w, 1);
    }

    /**
     * When more than 300 ms pass between calls, the animation clock restarts. A dialog that
     * reappears after a pause fades in again, while consecutive frames keep the running fade.
     */
    public static void updateFrameTime() {
        long now = System.currentTimeMillis();
        if (now - lastFrameTime > 300) {
            animStartTime = now;
        }
        lastFrameTime = now;
    }

    /**
     * Shades the last recorded dialog box. Alpha falls linearly from 144 to 0 over 140 ms, so at
     * t=70 it is 72, and nothing is drawn once t reaches 140.
     */
    public static void drawFadeOverlay(Graphics g) {
        int t = getFadeProgress();
        if (t >= 140) {
            return;
        }
        Game.resetGraphics(g);
        int alpha = (144 * (140 - t)) / 140;
        ColorUtil.fillTranslucentRect(g, lastBox[0], lastBox[1], lastBox[2], lastBox[3], (alpha << 24) | 0x1b0e06);
    }

    /**
     * Milliseconds since the fade clock started, capped at 140.
     */
    public static int getFadeProgress() {
        if (skipAnimation) {
            return 140;
        }
        return (int) Math.min(140L, System.currentTimeMillis() - animStartTime);
    }

    /**
     * Splits totalW equally between the tabs, and the last tab takes the remainder: 100 px over 3
     * tabs gives 33, 33 and 34. Hit regions are narrowed by half the spacing on inner edges, so
     * neighbouring regions leave a gap. Keys come from buildCacheKey with the prefix captured at
     * entry.
     */
    public static void drawTabBar(Graphics g, int x, int y, int totalW, int h, String[] labels, int selectedIndex, Object[] items) {
        // Both one-shot inputs are captured and reset before drawing, so they affect this bar
        // only.
        String prefix = tabKeyPrefix;
        tabKeyPrefix = "tab-";
        int n = labels.length;
        boolean[] badges = tabBadges;
        tabBadges = null;
        boolean hasSprite = UiDraw.isReady();
        // Without sprites, one shared background is filled and only the selected tab gets its own
        // lighter fill.
        if (!hasSprite) {
            PanelRenderer.fillRoundRect(g, x, y, totalW, h, 3, 13214826);
        }
        int tabW = totalW / n;
        for (int i = 0; i < n; i++) {
            int tx = x + (i * tabW);
            int tw = i == n - 1 ? (x + totalW) - tx : tabW;
            boolean sel = i == selectedIndex;
            boolean hov = !sel && items != null && isPointerInRect(g, tx, y, tw, h);
            if (hasSprite) {
                if (sel) {
                    // The selected tab sprite is drawn 1 px taller and unselected tabs 2 px lower,
                    // so the selected one appears raised into the separator.
                    UiDraw.drawPanel(g, 25, tx, y, tw - 1, h + 1);
                } else {
                    UiDraw.drawPanel(g, 24, tx, y + (hov ? 3 : 2), tw - 1, h - 2);
                }
            } else if (sel) {
                PanelRenderer.fillRoundRect(g, tx + 1, y + 1, tw - 2, h - 2, 3, 15917236);
            }
            String lbl = GraphicsText.truncateText(labels[i], 1, tw - 14);
            if (sel) {
                GraphicsText.drawTextCentered(g, lbl, tx + (tw / 2), y + 1, h, 1, 3810322, 2);
            } else {
                GraphicsText.drawTextVerticallyCentered(g, lbl, tx + (tw / 2), y + 1 + (hov ? 1 : 0), h, 1, 16180928, 1773062, 2);
            }
            if (badges != null && i < badges.length && badges[i]) {
                GraphicsText.drawPointMarker(g, (tx + tw) - 8, y + 7);
            }
            int group = spacing();
            // With spacing 6, a tab after the first starts its region 3 px in, and every tab but
            // the last ends 3 px early.
            int rx = i == 0 ? tx : tx + ((group + 1) / 2);
            int rw = (i == n - 1 ? tx + tw : tx + tw - (group / 2)) - rx;
            HitRegions.addRegionTranslated(g, rx, y, rw, h, items == null ? null : items[i], buildCacheKey(prefix, i));
        }
    }

    public static void drawIconButton(Graphics g, int x, int y, int w, Object item) {
        drawRoundIconButton(g, x, y, w, item, false);
    }

    /**
     * Square button showing sprite 38, or a circle with a cross when that sprite is missing. It is
     * nudged down 1 px while pressed. The region key is always "dong", and it is added without
     * viewport trimming.
     */
    public static void drawRoundIconButton(Graphics g, int x, int y, int size, Object item, boolean active) {
        int cx = size / 2;
        int cy = size / 2;
        boolean hovered = item != null && isPointerInRect(g, x, y, size, size);
        if (!UiDraw.drawSpriteCentered(g, 38, x + cx, (y + cy) + (hovered ? 1 : 0))) {
            int r = Math.min(cx - 1, GraphicsText.isLargeScreen() ? 13 : 10);
            drawCircleFrame(g, x + cx, y + cy, r, hovered);
            GraphicsText.drawCross(g, x + cx, y + cy, Math.max(3, (r * 2) / 5), 3810322);
        }
        HitRegions.addRegionTranslated(g, x, y, size, size, item, "dong");
    }

    /**
     * Round frame of radius r. The shadow is skipped when active, and sprite 19 or 18 is used,
     * with a two-tone rounded square as fallback.
     */
    public static void drawCircleFrame(Graphics g, int cx, int cy, int r, boolean active) {
        int spriteId = active ? 19 : 18;
        if (!active) {
            UiDraw.drawBorderShadow(g, cx - r, cy - r, r * 2, r * 2);
        }
        int d = r * 2;
        if (!UiDraw.drawPanel(g, spriteId, cx - r, cy - r, d, d)) {
            PanelRenderer.fillRoundRect(g, cx - r, cy - r, d, d, 3, 1773062);
            PanelRenderer.fillRoundRect(g, (cx - r) + 1, (cy - r) + 1, d - 2, d - 2, 2, active ? 14862740 : 15917236);
        }
    }

    /**
     * Round button with an icon and an optional outlined label below it. The panel sprite comes
     * from pickTextStyle when selected and is 22 otherwise, with +1 while hovered. The hit region
     * is widened to the label width and extended below by the label height plus 3.
     */
    public static void drawLabeledButton(Graphics g, int cx, int cy, int r, int iconId, int color, boolean selected, String label, Object item, String key) {
        boolean hovered = item != null && isPointerInRect(g, cx - r, cy - r, r * 2, r * 2);
        int size = r * 2;
        int left = cx - r;
        int top = cy - r;
        int textStyle = selected ? pickTextStyle(color) : 22;
        if (!hovered) {
            UiDraw.drawBorderShadow(g, left, top, size, size);
        }
        int iconPad = size - 6;
        int iconX = cx;
        int iconY = hovered ? cy + 1 : cy;
        if (!UiDraw.drawPanel(g, hovered ? textStyle + 1 : textStyle, left, top, size, size)) {
            drawCircleFrame(g, cx, cy, r, hovered);
        }
        // Icon scale is max(1, (size-6)/16): r=20 gives a size of 40 and a scale of 2. If no icon
        // sprite is drawn, id 0 falls back to a ball drawing and other ids to vector icons.
        if (!UiDraw.drawIconCentered(g, iconId, iconX, iconY, Math.max(1, iconPad / 16), -1)) {
            if (iconId == 0) {
                PanelRenderer.drawPokeBall(g, cx, cy, (r * 3) / 4, 0);
            } else {
                VectorIcons.drawIcon(g, iconId, cx - (r / 2), cy - (r / 2), r, selected ? 16777215 : color, selected ? color : 15917236);
            }
        }
        int labelH = 0;
        if (label != null) {
            labelH = GraphicsText.getLineHeight(1) + 2;
            GraphicsText.drawTextOutlined(g, label, cx, cy + r + 4, 1, 16777215, 1773062, 2);
        }
        if (item != null) {
            int w = Math.max(r * 2, label == null ? 0 : GraphicsText.getTextWidth(label, 1) + 4);
            HitRegions.addRegionTranslated(g, cx - (w / 2), cy - r, w, (r * 2) + (labelH > 0 ? labelH + 3 : 0), item, key);
        }
    }

    /**
     * Sprite 27 is used when hovered, 26 when selected and 28 otherwise, with hovered taking
     * precedence. The region goes through drawClippedItem, so it is trimmed inside lists.
     */
    public static void drawRadioButton(Graphics g, int x, int y, int size, boolean selected, boolean hovered, Object item, String key) {
        if (!UiDraw.drawPanel(g, hovered ? 27 : selected ? 26 : 28, x, y, size, size)) {
            PanelRenderer.fillRoundRect(g, x, y, size, size, 3, hovered ? 15238686 : 1773062);
            PanelRenderer.fillRoundRect(g, x + 2, y + 2, size - 4, size - 4, 2, 3022356);
        }
        drawClippedItem(g, x, y, size, size, item, key);
    }

    /**
     * Converts centre and radius to a square, passing widgetDisabled as the selected flag and
     * iconDisabled as the hovered flag of drawRadioButton.
     */
    public static void drawCenteredCard(Graphics g, int cx, int cy, int r, boolean widgetDisabled, boolean iconDisabled, Object item, String key) {
        drawRadioButton(g, cx - r, cy - r, r * 2, widgetDisabled, iconDisabled, item, key);
    }

    /**
     * When selected, two overlapping rectangles in each colour form an outline with cut corners
     * around the square. When not selected, a shadow is drawn unless hovered.
     */
    public static void drawSquareFrame(Graphics g, int cx, int cy, int r, int spriteId, boolean selected, boolean hovered) {
        int left = cx - r;
        int top = cy - r;
        int size = r * 2;
        if (selected) {
            g.setColor(1773062);
            g.fillRect(left - 3, top - 2, size + 6, size + 4);
            g.fillRect(left - 2, top - 3, size + 4, size + 6);
            g.setColor(15910222);
            g.fillRect(left - 2, top - 1, size + 4, size + 2);
            g.fillRect(left - 1, top - 2, size + 2, size + 4);
        } else if (!hovered) {
            UiDraw.drawBorderShadow(g, left, top, size, size);
        }
        if (!UiDraw.drawPanel(g, hovered ? spriteId + 1 : spriteId, left, top, size, size)) {
            PanelRenderer.fillRoundRect(g, left, top, size, size, 3, 1773062);
            PanelRenderer.fillRoundRect(g, left + 1, top + 1, size - 2, size - 2, 2, 8011288);
        }
    }

    /**
     * Maps a 0xRRGGBB colour to a sprite id by its dominant channel. A channel spread under 40
     * gives 22. With red dominant, it gives 10 if green exceeds 55% of red and 16 otherwise. With
     * green at least blue, it gives 10 if red exceeds 80% of green and 14 otherwise. Otherwise it
     * gives 12. For example, r=200, g=120, b=30 gives 10, while g=100 gives 16.
     */
    public static int pickTextStyle(int color) {
        int r = (color >> 16) & 255;
        int gg = (color >> 8) & 255;
        int b = color & 255;
        int maxC = Math.max(r, Math.max(gg, b));
        int minC = Math.min(r, Math.min(gg, b));
        if (maxC - minC < 40) {
            return 22;
        }
        if (r >= gg && r >= b) {
            return gg > (r * 55) / 100 ? 10 : 16;
        }
        if (gg >= b) {
            return r > (gg * 80) / 100 ? 10 : 14;
        }
        return 12;
    }

    /**
     * Generic panel using sprite 3, with a two-tone rounded rectangle as fallback.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        if (!UiDraw.drawPanel(g, 3, x, y, w, h)) {
            PanelRenderer.fillRoundRect(g, x, y, w, h, 3, 13214826);
            PanelRenderer.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, 2, 15191964);
        }
        Fonts.panelDrawn = true;
    }

    /**
     * Fill colour per status code. Codes 4 and any code not listed share the default.
     */
    static int colorForStatus(int status) {
        switch (status) {
            case 0:
                return 3106500;
            case 1:
                return 15238686;
            case 2:
                return 3577390;
            case 3:
                return 9079442;
            case 5:
                return 13120032;
            case 6:
                return 8011288;
            default:
                return 15917236;
        }
    }

    static boolean isActiveState(int status) {
        return status != 4;
    }

    /**
     * Status 3 gets no shadow, and hovering also drops the shadow. In the fallback, hovering fills
     * with PanelRenderer.blendColor of the status colour and 0. Text is outlined for every status
     * except 4, which uses plain dark centred text.
     */
    public static void drawStatusButton(Graphics g, int x, int y, int w, int h, String label, int status, boolean hovered) {
        if (!(status == 3) && !hovered) {
            UiDraw.drawBorderShadow(g, x, y, w, h);
        }
        if (!UiDraw.drawPanel(g, UiDraw.getRowHeight(status, hovered), x, y, w, h)) {
            PanelRenderer.fillRoundRect(g, x, y, w, h, 3, 1773062);
            PanelRenderer.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, 2, hovered ? PanelRenderer.blendColor(colorForStatus(status), 0, 1, 5) : colorForStatus(status));
        }
        if (label != null && label.length() > 0) {
            int yOff = hovered ? 1 : 0;
            String lbl = GraphicsText.truncateText(label, 4, w - 12);
            if (isActiveState(status)) {
                GraphicsText.drawTextVerticallyCentered(g, lbl, x + (w / 2), y + yOff, h, 4, status == 3 ? 14211294 : 16777215, 1773062, 2);
            } else {
                GraphicsText.drawTextCentered(g, lbl, x + (w / 2), y + yOff, h, 4, 3810322, 2);
            }
        }
    }

    /**
     * For status 3 the button never shows hover and registers no region.
     */
    public static void drawStatusItem(Graphics g, int x, int y, int w, int h, String label, int status, Object item, String key) {
        drawStatusButton(g, x, y, w, h, label, status, item != null && !(status == 3) && isPointerInRect(g, x, y, w, h));
        if (!(status == 3)) {
            drawClippedItem(g, x, y, w, h, item, key);
        }
    }

    public static boolean isPointerInCircle(Graphics g, int cx, int cy, int r) {
        return isPointerInRect(g, cx - r, cy - r, r * 2, r * 2);
    }

    /**
     * True only while the pointer is pressed. The rectangle is moved by the Graphics translation
     * to compare in absolute coordinates, with the right and bottom edges exclusive.
     */
    public static boolean isPointerInRect(Graphics g, int x, int y, int w, int h) {
        return Game.pointerPressed && Game.pointerX >= x + g.getTranslateX() && Game.pointerX < x + g.getTranslateX() + w && Game.pointerY >= y + g.getTranslateY() && Game.pointerY < y + g.getTranslateY() + h;
    }

    /**
     * Like drawRoundIconButton but with sprite 39, and the fallback shrinks the circle to 24/25
     * while hovered. The triangle has its apex s px left of centre, so it points left. The region
     * uses key "lui" and is trimmed inside lists.
     */
    public static void drawArrowButton(Graphics g, int x, int y, int size, Object item) {
        int cx = size / 2;
        int cy = size / 2;
        boolean hovered = item != null && isPointerInRect(g, x, y, size, size);
        if (!UiDraw.drawSpriteCentered(g, 39, x + cx, (y + cy) + (hovered ? 1 : 0))) {
            int r = Math.min(cx - 1, GraphicsText.isLargeScreen() ? 13 : 10);
            drawCircleFrame(g, x + cx, y + cy, hovered ? (r * 24) / 25 : r, hovered);
            int sx = x + cx;
            int sy = y + cy;
            int s = Math.max(3, (r * 2) / 5);
            g.setColor(3810322);
            g.fillTriangle(sx - s, sy, sx + (s / 2) + 1, sy - s, sx + (s / 2) + 1, sy + s);
        }
        drawClippedItem(g, x, y, size, size, item, "lui");
    }

    /**
     * Sprite 6 is used when active, 7 when hovered and 5 otherwise, so active wins over hover. The
     * region is trimmed inside lists.
     */
    public static void drawToggleButton(Graphics g, int x, int y, int w, int h, int colorHint, boolean active, Object item, String key) {
        boolean hovered = item != null && isPointerInRect(g, x, y, w, h);
        boolean drawn = UiDraw.drawPanel(g, active ? 6 : hovered ? 7 : 5, x, y, w, h);
        if (!drawn) {
            PanelRenderer.fillRoundRect(g, x, y, w, h, 3, active ? 15238686 : 13214826);
            PanelRenderer.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2, 2, active ? 16507828 : hovered ? 14862740 : 15917236);
        }
        drawClippedItem(g, x, y, w, h, item, key);
    }

    /**
     * Label and optional help line are stacked and centred vertically, with a switch at the right.
     * Text is truncated to leave the switch width plus 18 px. A region is registered only when
     * interactive is false.
     */
    public static void drawLabeledRow(Graphics g, int x, int y, int w, int h, String label, String help, boolean switchOn, boolean interactive, Object item, String key) {
        int switchH = Math.min(h - 6, GraphicsText.isLargeScreen() ? 20 : 15);
        int switchW = UiDraw.isReady() ? UiDraw.getSpriteWidth(44) : (switchH * 9) / 5;
        int lineH = GraphicsText.getLineHeight(1) + (help == null ? 0 : GraphicsText.getLineHeight(3));
        int textY = y + ((h - lineH) / 2);
        GraphicsText.drawText(g, GraphicsText.truncateText(label, 1, w - switchW - 18), x + 8, textY, 1, interactive ? 11045478 : 3810322, 0);
        if (help != null) {
            GraphicsText.drawText(g, GraphicsText.truncateText(help, 3, w - switchW - 18), x + 8, textY + GraphicsText.getLineHeight(1), 3, 8017460, 0);
        }
        drawToggleSwitch(g, (x + w) - switchW - 8, y + ((h - switchH) / 2), switchH, switchOn, interactive);
        if (!interactive) {
            drawClippedItem(g, x, y, w, h, item, key);
        }
    }

    /**
     * The icon sits 22 px above the vertical centre, with the wrapped title 20 px below it and the
     * body 2 px under the title.
     */
    public static void drawTitledCard(Graphics g, int x, int y, int w, int h, String title, String body) {
        int centerY = (y + (h / 2)) - 22;
        if (!UiDraw.drawIconCentered(g, 0, x + (w / 2), centerY, 2, -1)) {
            PanelRenderer.drawPokeBall(g, x + (w / 2), centerY, 12, 0);
        }
        int ty = drawWrappedText(g, 1, title, x + 6, centerY + 20, w - 12, true, 3810322);
        if (body != null) {
            drawWrappedText(g, 3, body, x + 6, ty + 2, w - 12, true, 8017460);
        }
    }

    /**
     * Draws the lines returned by GraphicsText.wrapText one line height apart. Returns the y below
     * the last line, or y unchanged for null text.
     */
    public static int drawWrappedText(Graphics g, int style, String text, int x, int y, int maxWidth, boolean center, int color) {
        if (text == null) {
            return y;
        }
        String[] lines = GraphicsText.wrapText(text, style, maxWidth, 8);
        int lh = GraphicsText.getLineHeight(style);
        for (int i = 0; i < lines.length; i++) {
            GraphicsText.drawText(g, lines[i], center ? x + (maxWidth / 2) : x, y, style, color, center ? 2 : 0);
            y += lh;
        }
        return y;
    }

    /**
     * Greedy word wrap using the given font, at most 8 lines, each one font line height plus 1
     * apart. Returns the y below the last line drawn.
     */
    public static int drawWrappedTextInBox(Graphics g, Fonts font, String text, int x, int y, int maxWidth, boolean center) {
        if (text == null) {
            return y;
        }
        int lh = font.getLineHeight() + 1;
        int lines = 0;
        String remaining = text;
        while (remaining.length() > 0 && lines < 8) {
            int split = remaining.length();
            // Shrink to the last space that fits, or by one character if there is none.
            while (split > 1 && font.measureWidth(remaining.substring(0, split)) > maxWidth) {
                // A space at index 0 is ignored, so the split only moves to a space that leaves
                // text on the line. For example, "ab cd" too wide splits at 2, giving "ab" and
                // then "cd". split never goes below 1, so every line consumes at least one
                // character.
                int space = remaining.lastIndexOf(32, split - 1);
                split = space > 0 ? space : split - 1;
            }
            font.drawString(g, remaining.substring(0, split).trim(), center ? x + (maxWidth / 2) : x, y, center ? 2 : 0);
            y += lh;
            remaining = remaining.substring(split).trim();
            lines++;
        }
        return y;
    }

    /**
     * Width is the text width plus the badge height plus 12, and the method returns it. The
     * spinner frame advances every 120 ms through 4 frames.
     */
    public static int drawCenteredBadge(Graphics g, int cx, int y, String label) {
        int h = Math.max(GraphicsText.getLineHeight(3) + 6, 20);
        int w = GraphicsText.getTextWidth(label, 3) + h + 12;
        int bx = cx - (w / 2);
        if (!UiDraw.drawPanel(g, 8, bx, y, w, h)) {
            PanelRenderer.fillRoundRect(g, bx, y, w, h, 2, 2824720);
        }
        int frame = (int) ((System.currentTimeMillis() / 120) % 4);
        if (!UiDraw.drawIconFrame(g, 0, bx + 4 + 8, y + (h / 2), frame)) {
            PanelRenderer.drawSpinningBall(g, bx + 4 + (h / 2), y + (h / 2), (h / 2) - 4);
        }
        GraphicsText.drawTextCentered(g, label, bx + h + 6, y, h, 3, 15917236, 0);
        return w;
    }

    public static void drawIcon(Graphics g, short itemClass, int x, int y, float zoom) {
        // Icon size is 22 scaled by zoom, so a zoom of 1.5 gives 33.
        IconCache.drawItemIcon(g, itemClass, x, y, (int) (22.0f * zoom), 27);
    }

    /**
     * Above a zoom of 1.05, with a current Painter, the icon is drawn through Painter.current at
     * the absolute position divided by zoom. The saved translation and clip are then applied
     * again. Otherwise it draws directly at x, y.
     */
    static void drawIconWithZoom(Graphics g, short itemClass, int x, int y, float zoom) {
        if (zoom > 1.05f && Painter.hasCurrent()) {
            int tx = g.getTranslateX();
            int ty = g.getTranslateY();
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            Painter.current.paintWithAlpha(g, zoom);
            IconDraw.drawAt(g, itemClass, (int) ((x + tx) / zoom), (int) ((y + ty) / zoom));
            Painter.current.paint(g);
            g.translate(tx, ty);
            g.setClip(cx, cy, cw, ch);
            return;
        }
        IconDraw.drawAt(g, itemClass, x, y);
    }

    public static void drawProgressBar(Graphics g, int x, int y, int w, int h, long value, long total, int index, String text) {
        PanelRenderer.drawProgressBar(g, x, y, w, h, value, total, index);
        if (text != null) {
            GraphicsText.drawTextVerticallyCentered(g, text, x + (w / 2), y, h, 4, 16777215, 1773062, 2);
        }
    }

    /**
     * Returns the switch width so callers can place it. Sprite 44 is used when on and 43 when off,
     * vertically centred in h, and interactive adds a translucent overlay. In the fallback the
     * track is h*9/5 wide: h=15 gives 27, a knob radius of 5, and an on-knob centre at x+20.
     */
    public static int drawToggleSwitch(Graphics g, int x, int y, int h, boolean on, boolean interactive) {
        int spriteId = on ? 44 : 43;
        if (UiDraw.isReady()) {
            int sw = UiDraw.getSpriteWidth(spriteId);
            UiDraw.drawSprite(g, spriteId, x, y + ((h - UiDraw.getSpriteHeight(spriteId)) / 2));
            if (interactive) {
                ColorUtil.fillTranslucentRect(g, x, y + ((h - UiDraw.getSpriteHeight(spriteId)) / 2), sw, UiDraw.getSpriteHeight(spriteId), -2131566412);
            }
            return sw;
        }
        int w = (h * 9) / 5;
        PanelRenderer.fillRoundRect(g, x, y, w, h, 2, on ? interactive ? 11045478 : 3577390 : 3022356);
        int knob = (h / 2) - 2;
        int cx = on ? (x + w) - 2 - knob : x + 2 + knob;
        PanelRenderer.fillRoundRect(g, cx - knob, y + 2, knob * 2, knob * 2, 1, 15910222);
        return w;
    }

    public static int drawSlider(Graphics g, int x, int y, int w, int h, int value, int min, int max, int step, boolean interactive, Object item, String key) {
        int pad = getSliderInset(h);
        int left = x + pad;
        int right = (x + w) - pad;
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        // The slider responds only when interactive is false and the press started inside its
        // absolute rectangle.
        boolean pressedInside = !interactive && HitRegions.containsPoint(x + tx, y + ty, w, h, Game.pressX, Game.pressY);
        if (pressedInside) {
            sliderX = x + tx;
            sliderWidth = w;
            sliderHeight = h;
            sliderMin = min;
            sliderMax = max;
            sliderStep = step;
            if (Game.pointerDragged) {
                // While dragging, the value follows the pointer and is recorded under this key
                // with a timestamp.
                value = computeSliderValue(Game.pointerX, sliderX, w, h, min, max, step);
                sliderKey = key;
                sliderValue = value;
                sliderKeyTime = System.currentTimeMillis();
            } else if (key != null && key.equals(sliderKey) && System.currentTimeMillis() - sliderKeyTime < 300) {
                // Keep showing the dragged value briefly after release.
                value = sliderValue;
            }
        }
        int cy = y + (h / 2);
        int trackH = GraphicsText.isLargeScreen() ? 9 : 8;
        // Thumb position is proportional to the value and computed in long to avoid overflow. For
        // example, min 0, max 100, a track from 10 to 110 and a value of 25 put it at 35. An empty
        // range pins it to the left.
        int thumbX = max > min ? left + (int) (((long) (value - min)) * (right - left) / (max - min)) : left;
        if (!UiDraw.drawPanel(g, 31, left - 3, cy - (trackH / 2), (right - left) + 6, trackH)) {
            PanelRenderer.fillRoundRect(g, left, cy - 2, right - left, 4, 1, 2364940);
        }
        if (thumbX > left) {
            // The filled part of the track runs from the left end to the thumb.
            UiDraw.drawPanel(g, interactive ? 33 : 34, left - 1, (cy - (trackH / 2)) + 2, (thumbX - left) + 2, trackH - 4);
        }
        if (!UiDraw.drawSpriteCentered(g, 42, thumbX, cy)) {
            PanelRenderer.fillRoundRect(g, thumbX - pad, cy - pad, pad * 2, pad * 2, 2, 15910222);
        }
        if (!interactive) {
            HitRegions.addRegionTracked(g, x, y, w, h, item, key);
        }
        if (pressedInside) {
            // Publishes the pressed slider's state for code that reads it after drawing. The
            // returned value should be stored by the caller to keep the drag.
            activeSliderKey = key;
            activeSliderValue = value;
            activeSliderThumbX = thumbX + tx;
        }
        return value;
    }

    public static int getSliderValue() {
        // Recomputes a value from the current pointer using the geometry and range saved by the
        // last pressed drawSlider.
        return computeSliderValue(Game.pointerX, sliderX, sliderWidth, sliderHeight, sliderMin, sliderMax, sliderStep);
    }

    static int getSliderInset(int h) {
        // Inset of 7, or 9 on large screens, limited to h/2-1 but never below 5. h=12 gives 5, and
        // h=30 gives 7 or 9.
        int pad = GraphicsText.isLargeScreen() ? 9 : 7;
        return Math.max(5, Math.min((h / 2) - 1, pad));
    }

    // Maps a pointer x inside the track to a value in [min, max] snapped to step.
    public static int computeSliderValue(int pointerX, int x, int w, int h, int min, int max, int step) {
        // Rounds to the nearest multiple of step from min, with halves rounding up, and step must
        // be positive. For example, range 0 to 100, step 10, a 100 px track and a pointer 36 px in
        // give (36+5)/10*10 = 40. A degenerate track or range returns min.
        int pad = getSliderInset(h);
        int left = x + pad;
        int right = (x + w) - pad;
        if (right <= left || max <= min) {
            return min;
        }
        int px = Math.max(left, Math.min(right, pointerX));
        int value = (int) ((((long) (px - left)) * ((long) (max - min))) / ((long) (right - left)));
        return Math.max(min, Math.min(max, min + (((value + (step / 2)) / step) * step)));
    }

    // Small ring cache so prefix+index keys are not rebuilt every frame.
    static String buildCacheKey(String prefix, int index) {
        // A null prefix bypasses the cache and yields "null" followed by the index.
        if (prefix == null) {
            return new StringBuffer().append(prefix).append(index).toString();
        }
        // Empty slots never match because prefix.equals(null) is false. A hit returns the same
        // String instance as earlier calls.
        for (int i = 0; i < 32; i++) {
            if (cacheIds[i] == index && prefix.equals(cacheKeys[i])) {
                return cacheValues[i];
            }
        }
        String composed = new StringBuffer().append(prefix).append(index).toString();
        // On a miss the oldest slot is overwritten in round-robin order.
        int slot = cacheNext;
        cacheNext = (slot + 1) % 32;
        cacheKeys[slot] = prefix;
        cacheIds[slot] = index;
        cacheValues[slot] = composed;
        return composed;
    }

    /**
     * Square button of side w with sprite 29, falling back to a flat rounded square, and icon 55
     * drawn over it. The region is trimmed inside lists.
     */
    public static void drawNeutralButton(Graphics g, int x, int y, int w, Object item, String key) {
        if (!UiDraw.drawPanel(g, 29, x, y, w, w)) {
            PanelRenderer.fillRoundRect(g, x, y, w, w, 3, 5592414);
        }
        UiDraw.drawIcon(g, 55, x, y, w, -1);
        drawClippedItem(g, x, y, w, w, item, key);
    }
}

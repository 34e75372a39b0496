/*
 * Shows a singleton popup list of MenuItem entries, either for the world's selected sprite or
 * under a given title, and runs the chosen entry's action. showMenu removes duplicate items and
 * resets selection, page, title and marks. It then derives a screen anchor from the target's world
 * position and opens the menu. paint redoes the whole layout every frame from the items, page and
 * anchor, and publishes the popup rectangle in bounds. Paging and key selection both work on the
 * positions returned by visibleIndices, where -1 stands for the next-page row. Touch input goes
 * through per-row MenuItemAction2 regions and a full-screen MenuCloseAction region registered
 * beneath them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ActionMenu extends BaseScreen2 {
    /**
     * Created lazily by getInstance; every show call reuses and resets this one object.
     */
    static ActionMenu instance;

    /**
     * Items after duplicate removal; indices into this vector are the absolute indices used by
     * runItem, itemLabel and marked.
     */
    Vector items;
    /**
     * Position within the current visibleIndices array, not an absolute item index, so it can
     * point at the trailing -1 next-page row.
     */
    int selected;
    /**
     * Zero-based page, only consulted when there are more than six items.
     */
    int page;
    String title;
    int anchorX = -1;
    int anchorY = -1;

    /**
     * Optional flags indexed by absolute item index; a flagged row gets a dot marker. showMenu
     * resets this to null.
     */
    public boolean[] marked;

    /**
     * Rectangle of the last painted popup as x, y, width, height, rewritten on every paint.
     */
    public static final int[] bounds = new int[4];

    public static ActionMenu getInstance() {
        if (instance == null) {
            instance = new ActionMenu();
        }
        return instance;
    }

    public static boolean supportsPointer() {
        return Game.canvas != null && Game.canvas.hasPointerEvents();
    }

    public static void showPendingMenu() {
        // Opens only on pointer devices, for a pending menu, while the world is the current
        // screen, and when no dialog other than this menu is up.
        if (!supportsPointer() || Game.menu == null || !Game.menu.pending || Game.currentScreen != Game.world) {
            return;
        }
        if (Game.dialog != null && Game.dialog != instance) {
            return;
        }
        Vector itemList = Game.menu.items;
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        // Pending is cleared before showing, so one request opens the menu at most once.
        Game.menu.pending = false;
        show(itemList);
    }

    public static void show(Vector itemList) {
        showMenu(itemList, true);
    }

    /**
     * Keeps the first entry for each non-null action, compared by identity; entries with a null
     * action and non-MenuItem objects are always kept. For example A(r), B(r), C(null), D(null)
     * yields A, C, D. A new vector is returned and the input is only read.
     */
    public static Vector removeDuplicates(Vector itemList) {
        if (itemList == null) {
            return null;
        }
        Vector deduplicated = new Vector();
        for (int i = 0; i < itemList.size(); i++) {
            Object item = itemList.elementAt(i);
            boolean isDuplicate = false;
            if (item instanceof MenuItem) {
                MenuItem menuItem = (MenuItem) item;
                // Stops scanning at the first match.
                for (int j = 0; j < deduplicated.size() && !isDuplicate; j++) {
                    Object existing = deduplicated.elementAt(j);
                    if (existing instanceof MenuItem) {
                        MenuItem existingItem = (MenuItem) existing;
                        isDuplicate = menuItem.action != null
                                && menuItem.action == existingItem.action;
                    }
                }
            }
            if (!isDuplicate) {
                deduplicated.addElement(item);
            }
        }
        return deduplicated;
    }

    public static void showMenu(Vector itemList, boolean currentTarget) {
        ActionMenu menu = getInstance();
        menu.items = removeDuplicates(itemList);
        menu.selected = 0;
        menu.page = 0;
        // Clears the inherited soft-key commands so none carry over from an earlier show.
        menu.leftCommand = null;
        menu.centerCommand = null;
        menu.rightCommand = null;

        GameWorld world = Game.world;
        // The target is the world's selected sprite only when currentTarget is set and the world
        // is the current screen; otherwise the menu has no title and no anchor.
        Sprite3 target = world != null && currentTarget && Game.currentScreen == world ? world.selected : null;
        menu.title = null;
        menu.marked = null;
        // Only anchorX is reset; paint and layoutPopup both treat a negative anchorX as no anchor.
        menu.anchorX = -1;
        if (target != null) {
            // A failing getName leaves the menu untitled instead of aborting the show.
            try {
                menu.title = target.getName();
            } catch (Throwable e) {
                menu.title = null;
            }
            // World-to-screen scale for the anchor. For example, screenWidth 480 over logicalWidth
            // 240 gives 2, so a target 50 units right of cameraX anchors at x 100. A zero view
            // width falls back to 1, and Y uses the same scale.
            float scale = GameWorld.logicalWidth > 0
                    ? Game.screenWidth / (float) GameWorld.logicalWidth
                    : 1.0f;
            menu.anchorX = (int) ((target.x - GameWorld.cameraX) * scale);
            menu.anchorY = (int) ((target.y - GameWorld.cameraY) * scale);
        }
        menu.open();
        EnvironmentController.fireFx(3);
    }

    /**
     * Takes no target anchor, and sets the title after showMenu because showMenu clears it.
     */
    public static void showTitled(Vector itemList, String title) {
        showMenu(itemList, false);
        getInstance().title = title;
    }

    void closeMenu() {
        // Only clears the dialog when this menu is the one showing, so a different dialog opened
        // in the meantime stays up.
        if (Game.dialog == this) {
            Game.dialog = null;
        }
    }

    void runItem(int absoluteIndex) {
        // Indices out of range do nothing, and so does the -1 next-page marker.
        if (items == null || absoluteIndex < 0 || absoluteIndex >= items.size()) {
            return;
        }
        MenuItem item = (MenuItem) items.elementAt(absoluteIndex);
        // The menu is closed, input is reset and the effect is fired before the action runs, so
        // anything the action sets up happens after the menu is gone.
        closeMenu();
        Game.resetInput();
        EnvironmentController.fireFx(1);
        if (item.action != null) {
            item.action.run();
        }
    }

    int pageCount() {
        int count = items == null ? 0 : items.size();
        // Up to six items fit on one page; otherwise pages hold five each. For example, 12 items
        // give (12 + 4) / 5 = 3 pages holding 0–4, 5–9 and 10–11.
        if (count <= 6) {
            return 1;
        }
        int perPage = 5;
        return (count + perPage - 1) / perPage;
    }

    // Up to six entries fit on one page; longer lists show five per page
    // followed by a -1 entry for the "Thêm" (next page) row.
    int[] visibleIndices() {
        // Requires items to be non-null; handleKey and paint check this before calling.
        int total = items.size();
        if (total <= 6) {
            int[] indices = new int[total];
            for (int i = 0; i < total; i++) {
                indices[i] = i;
            }
            return indices;
        }
        int perPage = 5;
        // For 12 items on page 2: start 10, count min(5, 2) = 2, result {10, 11, -1}. The -1 row
        // appears on every page, including the last.
        int start = page * perPage;
        int count = Math.min(perPage, total - start);
        int[] indices = new int[count + 1];
        for (int i = 0; i < count; i++) {
            indices[i] = start + i;
        }
        indices[count] = -1;
        return indices;
    }

    public void paint(Graphics g) {
        if (items == null) {
            closeMenu();
            return;
        }

        Game.resetGraphics(g);
        ColorUtil.fillTranslucentRect(g, 0, 0, Game.screenWidth, Game.screenHeight, 0x38101828);
        // Registered before the rows, so row regions lie on top of it and a tap outside them hits
        // this one.
        TouchRegions.addRegionTranslated(g, 0, 0, Game.screenWidth, Game.screenHeight, new MenuCloseAction(this), "nen-ngoai");

        int[] row = visibleIndices();
        int rowGap = WidgetDraw.gapSize();
        int itemHeight = WidgetDraw.minTileSize();
        // Icon square 10 pixels smaller than the row height, the same rule drawItem uses.
        int iconSize = itemHeight - 10;

        int widestRow = 0;
        // The widest label also counts the "Thêm" row when paging.
        for (int i = 0; i < row.length; i++) {
            widestRow = Math.max(widestRow,
                    UiHelper.measureText(row[i] < 0 ? "Thêm" : itemLabel(row[i]),
                            1));
        }
        int screenL = WidgetDraw.contentLeft();
        int screenT = WidgetDraw.contentTop();
        int screenR = WidgetDraw.contentRight();
        int screenB = WidgetDraw.contentBottom();
        int widthMin = UiHelper.isLargeScreen() ? 170 : 140;
        int widthMax = UiHelper.isLargeScreen() ? 260 : 220;
        // For example, widest label 120 plus icon 30 plus 30 gives 180, inside the 140–220 range
        // on a normal screen; a 250 result would be cut to 220.
        int columnWidth = Math.max(widthMin,
                Math.min(widthMax, widestRow + iconSize + 30));

        String heading = title != null && title.length() > 0 ? title : null;
        // Header is the font height plus 8 with a title, otherwise just 4 pixels of top padding.
        int headerHeight = heading != null
                ? UiHelper.getFontHeight(0) + 8 : 4;
        int columns = 1;
        int rows = row.length;
        // Switches to two columns when one column exceeds the content height minus 4, with rows =
        // ceil(n / 2), so 7 entries take 4 rows.
        if (headerHeight + rows * (itemHeight + rowGap) + 6
                        > screenB - screenT - 4 && row.length > 1) {
            columns = 2;
            rows = (row.length + 1) / 2;
        }
        int width = columns * columnWidth + (columns - 1) * rowGap + 8;
        int height = headerHeight + rows * (itemHeight + rowGap) - rowGap + 6;

        int[] placed = layoutPopup(width, height, screenL, screenT, screenR, screenB);
        // If the chosen spot still overlaps the HUD, a two-column layout is tried and kept only
        // when its overlap is strictly smaller.
        if (placed[3] > 0 && columns == 1 && row.length > 1) {
            int rowsNeed = (row.length + 1) / 2;
            int w2 = 2 * columnWidth + rowGap + 8;
            int h2 = headerHeight + rowsNeed
                    * (itemHeight + rowGap) - rowGap + 6;
            int[] alternative = layoutPopup(
                    w2, h2, screenL, screenT, screenR, screenB);
            if (alternative[3] < placed[3]) {
                placed = alternative;
                width = w2;
                height = h2;
                columns = 2;
                rows = rowsNeed;
            }
        }
        int origin = placed[0];
        int top = placed[1];
        bounds[0] = origin;
        bounds[1] = top;
        bounds[2] = width;
        bounds[3] = height;

        // The arrow is drawn only when the anchor lies left or right of the popup, on the target's
        // side; its Y is clamped to at least 12 pixels inside the top and bottom edges.
        if (anchorX >= 0
                && (anchorX < origin || anchorX > origin + width)) {
            int arrowY = Math.max(top + 12,
                    Math.min(top + height - 12, anchorY));
            g.setColor(16777215);
            if (anchorX < origin) {
                g.fillTriangle(origin - 6, arrowY,
                        origin + 1, arrowY - 6,
                        origin + 1, arrowY + 6);
            } else {
                g.fillTriangle(origin + width + 6, arrowY,
                        origin + width - 1, arrowY - 6,
                        origin + width - 1, arrowY + 6);
            }
        }
        // The body is drawn 2 pixels lower first, then in white at the real position, leaving an
        // edge visible below.
        UiDrawing.fillRoundRect(g, origin, top + 2, width, height, 12, 0x0A0F2C);
        UiDrawing.fillRoundRect(g, origin, top, width, height, 12, 0xFFFFFF);
        Fonts.panelDrawn = true;

        if (heading != null) {
            UiHelper.drawTextCentered(g,
                    UiHelper.truncateText(heading, 0, width - 16),
                    origin + width / 2, top + 2, headerHeight - 2,
                    0, 0x24323F, 2);
            g.setColor(0xDFE6EB);
            g.fillRect(origin + 8, top + headerHeight, width - 16, 1);
        }
        for (int i = 0; i < row.length; i++) {
            int index = row[i];
            // Rows fill column by column: with 5 entries and 3 rows, positions 0–2 go in column 0
            // and 3–4 in column 1, rows 0–1.
            int c = i / rows;
            int r = i % rows;
            int itemX = origin + 4 + c * (columnWidth + rowGap);
            int itemY = top + headerHeight + 2 + r * (itemHeight + rowGap);
            drawItem(g, itemX, itemY, columnWidth, itemHeight,
                    index < 0 ? "Thêm" : itemLabel(index),
                    i == selected, new MenuItemAction2(this, index), i);
            // Uses the absolute index, so the -1 row never gets a marker.
            if (marked != null && index >= 0 && index < marked.length
                    && marked[index]) {
                UiHelper.drawDotMarker(g, itemX + columnWidth - 10, itemY + itemHeight / 2);
            }
            // A divider sits above every row except the first in each column.
            if (r > 0) {
                g.setColor(0xEEF3F6);
                g.fillRect(itemX + iconSize + 14, itemY - (rowGap + 1) / 2,
                        columnWidth - iconSize - 20, 1);
            }
        }
    }

    // Tries five anchor positions with five vertical nudges each and keeps the
    // one that covers the least HUD area and lies closest to the focal point.
    int[] layoutPopup(int w, int h, int sceneL, int sceneT,
            int sceneR, int sceneB) {
        // The HUD layout is fetched only when the touch HUD is on and a world exists; any failure
        // leaves it null, and placement then weighs distance alone.
        Object[][] layout = null;
        try {
            if (GameHud.isTouchHudEnabled() && Game.world != null) {
                layout = GameHud.buildHudLayout(Game.world);
            }
        } catch (Throwable ignored) {
            layout = null;
        }

        // The popup is anchored only when both coordinates are on screen; otherwise the focal
        // point is the screen centre horizontally and low enough that the first candidate's bottom
        // sits at the scene bottom.
        boolean anchored = anchorX >= 0 && anchorX < Game.screenWidth
                && anchorY >= 0 && anchorY < Game.screenHeight;
        int focalX = anchored ? anchorX : Game.centerX;
        int focalY = anchored ? anchorY : sceneB - h / 2;

        // The candidates are: right of the focal point with a 26-pixel gap, left with the same
        // gap, centred above with a 30-pixel gap, centred below with a 20-pixel gap, and centred
        // in the scene.
        int[] candidateX = {
                focalX + 26,
                focalX - w - 26,
                focalX - w / 2,
                focalX - w / 2,
                (sceneL + sceneR - w) / 2
        };
        int[] candidateY = {
                focalY - h / 2,
                focalY - h / 2,
                focalY - h - 30,
                focalY + 20,
                (sceneT + sceneB - h) / 2
        };

        int bestX = 0;
        int bestY = 0;
        int bestCandidate = -1;
        long bestCost = Long.MAX_VALUE;
        long bestOverlap = 0;

        for (int candidate = 0; candidate < candidateX.length; candidate++) {
            for (int nudge = 0; nudge < 5; nudge++) {
                // Clamped to a 2-pixel margin inside the scene; if the popup is wider than the
                // scene, the lower bound wins.
                int x = Math.max(sceneL + 2,
                        Math.min(sceneR - w - 2, candidateX[candidate]));
                // Nudges evaluate left to right as 0, +h/3, -h/3, +2h/3, -2h/3; for h = 90 these
                // are 0, 30, -30, 60, -60.
                int y = Math.max(sceneT + 2,
                        Math.min(sceneB - h - 2,
                                candidateY[candidate]
                                        + (nudge == 0
                                                ? 0
                                                : (nudge % 2 == 1 ? 1 : -1)
                                                        * ((nudge + 1) / 2)
                                                        * h / 3)));
                long overlap = 0;
                for (int i = 0; layout != null && i < layout.length; i++) {
                    String name = (String) layout[i][0];
                    // Entries with these two names are left out of the overlap.
                    if ("ten_chieu".equals(name) || "muc_tieu".equals(name)) {
                        continue;
                    }
                    // Each rect is x, y, width, height, and only a positive intersection area is
                    // added.
                    int[] rect = (int[]) layout[i][1];
                    int aw = Math.min(x + w, rect[0] + rect[2])
                            - Math.max(x, rect[0]);
                    int ah = Math.min(y + h, rect[1] + rect[3])
                            - Math.max(y, rect[1]);
                    if (aw > 0 && ah > 0) {
                        overlap += (long) aw * ah;
                    }
                }
                // A popup within 8 pixels of the focal point gets 400 extra overlap, which steers
                // it off the target.
                if (anchored) {
                    if (focalX >= x - 8 && focalX <= x + w + 8
                            && focalY >= y - 8 && focalY <= y + h + 8) {
                        overlap += 400;
                    }
                }
                // Overlap is weighted by 1000, so the distance from the popup centre to the focal
                // point decides only between equal overlaps, and candidate * 4 favours earlier
                // candidates. For example, no overlap, distance 40 and candidate 1 cost 44.
                long cost = overlap * 1000
                        + Math.abs((x + w / 2) - focalX)
                        + Math.abs((y + h / 2) - focalY)
                        + candidate * 4;
                // The strict comparison keeps the first of several positions with equal cost.
                if (cost < bestCost) {
                    bestCost = cost;
                    bestOverlap = overlap;
                    bestX = x;
                    bestY = y;
                    bestCandidate = candidate;
                }
            }
        }
        // Returns x, y, candidate index, and the overlap capped at the int maximum.
        return new int[] { bestX, bestY, bestCandidate,
                (int) Math.min(Integer.MAX_VALUE, bestOverlap) };
    }

    String itemLabel(int absoluteIndex) {
        MenuItem item = (MenuItem) items.elementAt(absoluteIndex);
        return item.label == null
                ? ""
                : AccentIndex.addDiacritics(item.label);
    }

    /**
     * Returns {icon id, colour} for the longest key found in the lowercased text; on equal length
     * the earlier key wins because the test is strictly greater. "Xem thông tin" matches xem (3)
     * and thông tin (9), so the thông tin entry is used. No match returns icon 0, which drawItem
     * draws as a compass.
     */
    static int[] iconColors(String text) {
        String lower = AccentIndex.toLowerString(text == null ? "" : text);
        String[] keys = {
            "nói chuyện", "trò chuyện", "hỏi", "nhắn", "chat",
            "mua", "bán", "cửa hàng",
            "nhiệm vụ", "giao dịch", "đổi", "đội", "nhóm",
            "bạn", "thêm", "thông tin", "xem",
            "pk", "đấu", "thách", "hồi", "dịch chuyển",
            "đi tới", "bản đồ", "nhận", "quà",
            "học", "chiêu", "gửi", "thoát", "huỷ", "hủy",
            "hộp thư", "giftcode"
        };
        // Parallel to keys, one pair per key, 34 of each.
        int[][] data = {
            {13, 0x2D8FD6}, {13, 0x2D8FD6}, {13, 0x2D8FD6},
            {13, 0x2D8FD6}, {13, 0x2D8FD6},
            {8, 0x1FB5A8}, {8, 0x1FB5A8}, {8, 0x1FB5A8},
            {2, 0xF2B417}, {46, 0xF39A2B}, {46, 0xF39A2B},
            {5, 0x43B05C}, {5, 0x43B05C}, {5, 0xEF6A93},
            {12, 0x8A94A6}, {47, 0x2D8FD6}, {47, 0x2D8FD6},
            {6, 0xE8412C}, {6, 0xE8412C}, {6, 0xE8412C},
            {14, 0x43B05C}, {3, 0x1FB5A8}, {3, 0x1FB5A8},
            {3, 0x1FB5A8}, {27, 0xD99A00}, {27, 0xD99A00},
            {26, 0x8E6BE8}, {26, 0x8E6BE8},
            {9, 0x2D8FD6}, {50, 0x8A94A6}, {50, 0x8A94A6},
            {50, 0x8A94A6}, {9, 0x2D8FD6}, {27, 0xD99A00}
        };
        int best = 0;
        int[] result = { 0, 0xE8412C };
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].length() > best && lower.indexOf(keys[i]) >= 0) {
                best = keys[i].length();
                result = data[i];
            }
        }
        return result;
    }

    static void drawItem(Graphics g, int x, int y, int w, int h,
            String text, boolean highlighted, Object action, int index) {
        // Hover counts only for rows that have an action.
        boolean over = action != null && WidgetDraw.isPointerInside(g, x, y, w, h);
        if (highlighted || over) {
            UiDrawing.fillRoundRect(g, x, y + 1, w, h - 2, 10, over ? 0xEEF3F6 : 0xE2F6F3);
        }
        int iconSize = h - 10;
        int[] colors = iconColors(text);
        int cx = x + 6 + iconSize / 2;
        int cy = y + h / 2;
        if (colors[0] == 0) {
            UiDrawing.drawCompass(g, cx, cy, iconSize / 2 - 1, 0);
        } else {
            // The icon background is the base colour blended toward white through lerpColor with 5
            // and 6, and the glyph is three fifths of the icon size, centred.
            UiDrawing.fillRoundRect(g, cx - iconSize / 2, cy - iconSize / 2, iconSize, iconSize, iconSize / 2, UiDrawing.lerpColor(colors[1], 0xFFFFFF, 5, 6));
            int glyphSize = iconSize * 3 / 5;
            VectorIcons.drawIcon(g, colors[0],
                    cx - glyphSize / 2, cy - glyphSize / 2, glyphSize,
                    colors[1],
                    UiDrawing.lerpColor(colors[1], 0xFFFFFF, 5, 6));
        }
        // The label starts 14 pixels right of the icon and is truncated to the row width minus the
        // icon and 22 pixels.
        UiHelper.drawTextCentered(g, UiHelper.truncateText(text, 1, w - iconSize - 22), x + iconSize + 14, y, h, 1, 0x24323F, 0);
        // The index in the region name is the row position, not the item index.
        TouchRegions.addRegionTranslated(g, x, y, w, h, action, "lenh-" + index);
    }

    public void handleKey(int keyCode) {
        // With no items, an empty row array keeps the navigation arithmetic in range.
        int[] row = items == null ? new int[0] : visibleIndices();
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
            // Moves up with wrap-around: with 4 rows, selected 0 becomes 3; Math.max(1, …) avoids
            // taking a modulo of zero when there are no rows.
            selected = (selected + row.length - 1)
                    % Math.max(1, row.length);
            return;
        }
        if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
            selected = (selected + 1) % Math.max(1, row.length);
            return;
        }
        if (keyCode == -5 || keyCode == Canvas.KEY_NUM5
                || keyCode == 10 || keyCode == 13) {
            // A selection beyond the row count is ignored.
            if (selected < row.length) {
                if (row[selected] < 0) {
                    // The -1 row advances the page, wrapping through pageCount, and selects the
                    // first row again.
                    page = (page + 1) % pageCount();
                    selected = 0;
                } else {
                    runItem(row[selected]);
                }
            }
            return;
        }
        // These codes close the menu; any other key is ignored.
        if (keyCode == -7 || keyCode == -6
                || keyCode == 27) {
            closeMenu();
        }
    }

    public void onShow() {
    }
}

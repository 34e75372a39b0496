/*
 * Decodes the player's bag message into shared static state and draws it as a tabbed, scrollable
 * grid of item slots in two layouts, a grid panel and a list panel. readBag and readItems fill
 * GameData.bagItems and the PlayerState lists and counts. buildItemList merges these into one
 * category-filtered Vector, cached under a hash of that state. Both panels lay out tabs and a
 * footer holding stats and an items/capacity counter, then hand the list to a scrollable painter
 * that calls drawItemSlot and records slot geometry through the accessors at the end. Each draw
 * first calls flushPendingTap, so a single tap fires once its double-tap window has passed;
 * expandBag picks which expansion notice or dialog to show from SaveState values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BagPanel {

    // ── 标签缓存（避免重复拼接字符串） ──
    private static final String[] labelCacheA = new String[160];
    /**
     * indexedLabel fills both caches, and getLabelCacheA and getLabelCacheB hand them out; an
     * index outside 0 to 159 is never stored.
     */
    private static final String[] labelCacheB = new String[160];

    // ── 每次绘制时按格子记录的数据，drawCounter 为已记录的数量 ──
    private static final int[] slotXs = new int[160];
    /**
     * Both panels reset drawCounter to 0 before painting. A painter takes an index from
     * nextDrawIndex and writes the slot's position, size and object at that index, so only the
     * first drawCounter entries belong to the latest frame.
     */
    private static final int[] slotYs = new int[160];
    private static final int[] slotSizes = new int[160];
    private static final Object[] slotObjects = new Object[160];

    /**
     * Builds prefix plus the decimal index once per cache slot. Once a slot is filled, its stored
     * string is returned whatever prefix is passed later: indexedLabel("a", cache, 7) stores "a7"
     * in cache[7]. An index of -1 or cache.length gets a new, uncached string on every call.
     */
    static String indexedLabel(String prefix, String[] cache, int idx) {
        if (idx < 0 || idx >= cache.length) return prefix + idx;
        String s = cache[idx];
        if (s == null) { s = prefix + idx; cache[idx] = s; }
        return s;
    }

    static PlayerState currentInventory() {
        // Null both before a world exists and when the world has no player; readBag, buildItemList
        // and drawItemSlot check for null before touching player fields.
        return Game.world == null ? null : Game.world.player;
    }
    /**
     * The player's holdings (message GameClient.BAG): potion counts by item id, bag items, worn
     * items, material stacks (s type, i serial, s quantity, z locked), quest item counts and the
     * worn PK scarf (0 for none). Each list is preceded by a byte count.
     */
    public static void readBag(DataInputStream in) throws IOException {
        // Every field is read into locals first and published to shared state only after the whole
        // message is read, so an IOException part way leaves the previous bag untouched. Potion
        // counts are signed shorts indexed by item id.
        int[] counts = new int[in.readUnsignedByte()];
        for (int i = 0; i < counts.length; i++) counts[i] = in.readShort();
        Vector bag = readItems(in);
        Vector worn = readItems(in);
        Vector materials = new Vector();
        Vector locked = new Vector();
        // A trailing boolean true sends a material stack to lockedMaterials, false sends it to
        // materials; the four reads must stay in this wire order.
        for (int n = in.readUnsignedByte(); n > 0; n--) {
            GemSlot stack = new GemSlot(in.readShort());
            stack.serial = in.readInt();
            stack.quantity = in.readShort();
            (in.readBoolean() ? locked : materials).addElement(stack);
        }
        int[] quest = new int[in.readUnsignedByte()];
        for (int i = 0; i < quest.length; i++) quest[i] = in.readShort();
        int pk = in.readShort();
        GameData.bagItems = bag;
        PlayerState.materials = materials;
        PlayerState.lockedMaterials = locked;
        PlayerState.questItemCounts = quest;
        // Potion counts, worn items and the PK value live on the player object, so they are
        // dropped when no player exists, while the bag, material and quest lists are stored
        // regardless.
        PlayerState ps = currentInventory();
        if (ps != null) {
            ps.itemCounts = counts;
            ps.equippedItems = worn;
            ps.pkValue = pk;
        }
        SaveState.markDirty(0x8);
    }

    /** A byte count, then per item: s id, s template, b rarity, b upgrade, s count, b lock, b new, b slot variant. */
    static Vector readItems(DataInputStream in) throws IOException {
        Vector items = new Vector();
        // Reads stay in wire order; changing the order or a read width shifts every later field,
        // including readBag's remaining lists. A zero count yields an empty Vector, never null.
        for (int n = in.readUnsignedByte(); n > 0; n--) {
            BagItem it = new BagItem();
            it.id = in.readShort();
            it.templateId = in.readShort();
            it.rarity = in.readByte();
            it.upgradeLevel = in.readByte();
            it.count = in.readShort();
            it.lockState = in.readByte();
            it.newMark = in.readByte();
            it.slotVariant = in.readByte();
            items.addElement(it);
        }
        return items;
    }

    /**
     * Tab labels indexed by the category filter of buildItemList: 0 all, 1 equipment, 2 potions, 3
     * materials, 4 other. Its length sets the tab count in drawGridPanel and drawTabs.
     */
    public static final String[] categoryNames = { "T\u1ea5t c\u1ea3", "Trang b\u1ecb", "Thu\u1ed1c", "Nguy\u00ean li\u1ec7u", "Kh\u00e1c" };

    /**
     * True only for a GemSlot held in lockedMaterials; Vector.contains compares with equals.
     * drawItemSlot uses it to add the corner marker.
     */
    public static boolean isInPrimaryList(Object obj) {
        return obj instanceof GemSlot && PlayerState.lockedMaterials != null && PlayerState.lockedMaterials.contains(obj);
    }

    /**
     * True only for a GemSlot in secondaryItems; drawItemSlot then takes the icon from the special
     * unit table.
     */
    public static boolean isInSecondaryList(Object obj) {
        return obj instanceof GemSlot && PlayerState.secondaryItems != null && PlayerState.secondaryItems.contains(obj);
    }

    // ── 物品列表缓存 ──
    private static Vector itemCache;
    /**
     * Single-entry cache holding one list and the key it was built under; with itemCache still
     * null, the first call always builds.
     */
    private static int itemCacheKey = 1;

    // 统计全部分类中占格的物品数（不含 int[] 条目）。
    public static int countItems() {
        // With filter 0 no int[] entries are added, because those come only with filter 4, so the
        // count covers bag items, potions with a positive count, both material lists and secondary
        // items. The call replaces the shared cache with the filter-0 list, so a following
        // buildItemList for another tab rebuilds.
        Vector items = buildItemList(0);
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.elementAt(i) instanceof int[])) count++;
        }
        return count;
    }

    public static Vector buildItemList(int categoryFilter) {
        PlayerState ps = currentInventory();
        // 缓存键由影响展示的各数据组合而成。
        int key = (SaveState.dirtyCount * 31 + categoryFilter) * 31
                       + UiWidgets.identityHash(GameData.bagItems);
        // Each step multiplies by 31 and wraps silently on int overflow.
        key = key * 31 + UiWidgets.identityHash(PlayerState.materials);
        key = key * 31 + UiWidgets.identityHash(PlayerState.lockedMaterials);
        key = key * 31 + UiWidgets.identityHash(PlayerState.secondaryItems);
        key = key * 31 + (ps == null ? 0 : UiWidgets.hashIntArray(ps.itemCounts));
        key = key * 31 + UiWidgets.hashIntArray(PlayerState.questItemCounts);
        // On a matching key the same Vector object is returned, so every caller shares it. Two
        // different inputs that hash alike would also get the old list.
        if (itemCache != null && key == itemCacheKey) return itemCache;

        Vector list = new Vector();
        // Filter 0 adds every category below in this order: bag items, potions, locked materials,
        // materials, secondary items. A filter outside 0 to 4 yields an empty list.
        boolean all = categoryFilter == 0;

        // 1 = 装备
        if (all || categoryFilter == 1) {
            if (GameData.bagItems != null)
                for (int i = 0; i < GameData.bagItems.size(); i++)
                    list.addElement(GameData.bagItems.elementAt(i));
        }

        // 2 = 药品
        if (all || categoryFilter == 2) {
            // Potion ids start at 1, so itemCounts[0] is never listed. Each id with a positive
            // count is added once as an Integer, and drawItemSlot reads its count back from
            // itemCounts.
            if (ps != null && ps.itemCounts != null)
                for (int i = 1; i < ps.itemCounts.length; i++)
                    if (ps.itemCounts[i] > 0) list.addElement(new Integer(i));
        }

        // 3 = 材料
        if (all || categoryFilter == 3) {
            // lockedMaterials are listed before materials.
            Vector[] jewelLists = {PlayerState.lockedMaterials, PlayerState.materials};
            for (int type = 0; type < jewelLists.length; type++) {
                for (int i = 0; jewelLists[type] != null && i < jewelLists[type].size(); i++)
                    list.addElement(jewelLists[type].elementAt(i));
            }
        }

        // 4 = 其他
        if (all || categoryFilter == 4) {
            for (int i = 0; PlayerState.secondaryItems != null && i < PlayerState.secondaryItems.size(); i++)
                list.addElement(PlayerState.secondaryItems.elementAt(i));
            if (PlayerState.questItemCounts != null) {
                // 只按数量记录的类型以 int[]{type} 形式加入，仅在“其他”标签中显示
                if (categoryFilter == 4) {
                    for (int i = 0; i < PlayerState.questItemCounts.length; i++) {
                        // These entries are created only when questItemCounts is non-null, which
                        // drawItemSlot relies on when it reads questItemCounts[type].
                        if (PlayerState.questItemCounts[i] > 0) list.addElement(new int[]{i});
                    }
                }
            }
        }

        // Stored under the key computed before building, so lists for different filters replace
        // each other in the single slot.
        itemCache = list;
        itemCacheKey = key;
        return list;
    }

    public static int rowHeight() {
        // Cell side for the grid panel: 32 on large screens, 28 otherwise, raised to at least
        // clampToMinWidth(26).
        int rh = GraphicsText.isLargeScreen() ? 32 : 28;
        return Math.max(UiWidgets.clampToMinWidth(26), rh);
    }

    /**
     * pendingAction is the context for the item menu and is set by each panel draw. The other
     * three fields hold the first tap's target, time and callback until flushPendingTap or a
     * matching second tap clears them.
     */
    private static int pendingAction;
    private static Object pendingTapTarget;
    private static long pendingTapTime;
    private static Callback pendingTapHandler;

    static void onTap(Object value, Callback callback) {
        // Large screens and null targets select at once. Otherwise a second tap on the same
        // object, compared by reference, within 350 ms opens the item menu and clears the pending
        // tap without calling the callback. Any other tap replaces the pending one, dropping the
        // earlier target without selecting it.
        if (GraphicsText.isLargeScreen() || value == null) { callback.onSelect(value); return; }
        // 非大屏：350ms 内再次点中同一目标视为双击，直接打开物品菜单；
        // 否则先记下目标，由 flushPendingTap 在超时后按单击处理。
        long now = System.currentTimeMillis();
        if (pendingTapTarget == value && now - pendingTapTime < 350) {
            pendingTapTarget = null;
            ItemActionPanel.showItemMenu(value, pendingAction);
        } else {
            pendingTapTarget = value;
            pendingTapTime = now;
            pendingTapHandler = callback;
        }
    }

    static void flushPendingTap() {
        if (pendingTapTarget == null) {
            return;
        }
        // Runs at the start of each panel draw and fires the pending tap as a single select only
        // after 300 ms. Because onTap accepts a double tap up to 350 ms, a second tap between 300
        // and 350 ms counts as a double tap only if no draw has flushed the first one in between.
        if (System.currentTimeMillis() - pendingTapTime < 300) {
            return;
        }
        Object target = pendingTapTarget;
        pendingTapTarget = null;
        if (pendingTapHandler != null) {
            pendingTapHandler.onSelect(target);
        }
    }

    // ════════════════════════════════════════════════════════════
    //  网格面板：单击选择，双击（非大屏）打开物品菜单
    // ════════════════════════════════════════════════════════════

    public static int emptySlotCount;
    /**
     * emptySlotCount keeps the last draw's count of slots beyond the current capacity. listTop and
     * listHeight are set after the grid is painted and describe the grid area of the most recent
     * frame of either panel.
     */
    public static int listTop;
    public static int listHeight;

    /**
     * Draws from the top down: background, tab bar or chip row, the bottom-anchored footer, the
     * scrollable grid filling the space between, then the empty-tab hint. tabBarType starts at
     * panelY + 5 and moves past each row drawn, ending as the grid's top. itemList is the caller's
     * current-tab list, while counts and empty slots come from countItems over all categories.
     */
    public static void drawGridPanel(Graphics g, Scroller listState,
            int panelX, int panelY, int panelW, int panelH,
            int currentTab, Vector itemList, boolean showEmptySlots,
            Object selectedItem, Object[] tabBounds,
            Callback onItemSelected, int contextAction) {
        // A waiting single tap is delivered here, at most one frame after its 300 ms window ends,
        // as long as the panel keeps being drawn.
        flushPendingTap();
        int spacing    = UiWidgets.spacing();

        // 面板背景
        if (!UiDraw.drawPanel(g, 3, panelX, panelY, panelW, panelH)) {
            // Plain rounded fill used when drawPanel reports false for style 3.
            PanelRenderer.fillRoundRect(g, panelX, panelY, panelW, panelH, 3, 13214826);
        }
        requestRedraw();
        PlayerState ps = currentInventory();

        // 从顶部开始布局（无标题栏）
        int headerStripH = 5;
        int tabBarType = panelY + headerStripH;
        int capacity   = SaveState.getLevelCap(ps);
        int controlH   = UiWidgets.controlHeight();

        // 标签栏
        if (tabBounds != null && (panelW - 2 * headerStripH) / categoryNames.length >= HitRegions.minRegion + spacing + 4) {
            // The full tab bar is used only when each of the five equal tabs would be at least
            // minRegion + spacing + 4 wide. Otherwise a chip row reports its own height. With no
            // tabBounds, a tab bar's height is still reserved.
            UiWidgets.drawSeparator(g, panelX + 4, tabBarType + controlH - 2, panelW - 8);
            UiWidgets.tabKeyPrefix = "loc-";
            UiWidgets.drawTabBar(g, panelX + headerStripH, tabBarType, panelW - 2 * headerStripH, controlH, categoryNames, currentTab, tabBounds);
            tabBarType += controlH + spacing;
        } else if (tabBounds != null) {
            int tabH = UiWidgets.drawChipRow(g, panelX + 6, tabBarType, panelW - 12, categoryNames, currentTab, tabBounds);
            tabBarType += tabH + spacing;
        } else {
            tabBarType += controlH + spacing;
        }

        // 底部栏：统计栏 + 计数器
        String countStr = String.valueOf(countItems()) + "/" + String.valueOf(capacity);
        // The counter badge is the items/capacity text width in font 4 plus 16 px; the stats strip
        // gets the rest less one spacing.
        int statsPanelW = GraphicsText.getTextWidth(countStr, 4) + 16;
        int weightPartW = panelW - 2 * headerStripH - statsPanelW - spacing;
        StatsPanel.disabled = false;
        // The result is used as a row count for the strip at that width.
        int rows = StatsPanel.getPanelWidth(weightPartW);
        // 多行统计栏使网格不足两行时，置位 StatsPanel.disabled 后重新计算行数
        if (rows > 1 && panelY + panelH - headerStripH - (StatsPanel.getRowHeight() * rows + (rows - 1) * spacing)
                - spacing - tabBarType < 2 * (rowHeight() + spacing)) {
            // For example, with rowHeight 28 and spacing 4 the grid must keep at least 64 px, or
            // the row count is taken again with the flag set.
            StatsPanel.disabled = true;
            rows = StatsPanel.getPanelWidth(weightPartW);
        }
        int weightRowH = StatsPanel.getRowHeight() * rows + (rows - 1) * spacing;
        // The strip's height is rows stats rows plus a spacing between each pair (2 rows of 20
        // with spacing 4 give 44), and it sits 5 px above the panel's bottom edge.
        int weightRowY = panelY + panelH - headerStripH - weightRowH;

        StatsPanel.drawPanel(g, panelX + headerStripH, weightRowY, weightPartW, weightRowH);
        // Cleared right after drawing, so the reduced layout affects only this frame's strip;
        // every frame starts again from false.
        StatsPanel.disabled = false;

        // 计数器面板
        int bgColor = countItems() >= capacity ? 13120032 : 6041106;
        // The counter takes the alternate background once countItems() is at or above capacity.
        PanelRenderer.drawButtonBase(g, panelX + panelW - headerStripH - statsPanelW, weightRowY, statsPanelW, weightRowH, bgColor);
        GraphicsText.drawTextVerticallyCentered(g, countStr,
                panelX + panelW - headerStripH - statsPanelW / 2,
                weightRowY, weightRowH, 4, 16777215, 1773062, 2);

        // 网格区域
        int cellH       = rowHeight();
        int innerW      = panelW - 12;
        // Columns fit whole cells with gaps: innerW 200, cell 28 and spacing 4 give (200 + 4) / 32
        // = 6. There is at least one column even when the panel is narrower than a cell.
        int columns    = Math.max(1, (innerW + spacing) / (cellH + spacing));

        int totalItems = itemList.size();
        int gridMax  = SaveState.getEffectiveCap(ps);
        // Visible rows between the tab row and the footer (the two spacing terms cancel), at least
        // 1.
        int validRows = Math.max(1, (weightRowY - spacing - tabBarType + spacing) / (cellH + spacing));

        int realCount  = showEmptySlots ? countItems() : totalItems;
        // Both empty-slot counts are taken over the whole bag, so they are the same on every tab;
        // with showEmptySlots false only the listed items are laid out.
        int emptySlots = showEmptySlots ? Math.max(0, capacity - realCount) : 0;

        // 超出当前容量、直到最大容量的格子数
        int grownCap = showEmptySlots ? Math.max(0, gridMax - Math.max(capacity, realCount)) : 0;
        emptySlotCount = grownCap;

        // On the all tab with 22 items, capacity 30 and maximum 40: 8 empty plus 10 grown give 40
        // slots. With 6 columns this is rounded up to 42, and a 5-row view would force at least
        // 30. With 32 items over capacity 30 there are no empty slots and 8 grown.
        int totalSlots = totalItems + emptySlots + grownCap;
        int gridSlots  = Math.max((totalSlots + columns - 1) / columns * columns, validRows * columns);

        // Centers the block of cells and gaps within innerW, after a 6 px panel inset.
        int gridOffset = panelX + 6 + (innerW - (columns * (cellH + spacing) - spacing)) / 2;
        int gridH      = weightRowY - spacing - tabBarType;

        // Set just before painting: the painter's taps use pendingAction, and drawCounter restarts
        // at 0 so nextDrawIndex fills the slot arrays fresh each frame.
        pendingAction = contextAction;
        lastDrawTime = System.currentTimeMillis();
        drawCounter = 0;
        // gridSlots is already a multiple of columns, so the row count is exactly gridSlots /
        // columns. The list area starts 1 px left of the cells and is 12 px wider than them.
        UiWidgets.drawScrollableList(g, listState,
                gridOffset - 1, tabBarType, columns * (cellH + spacing) - spacing + 12, gridH,
                (gridSlots + columns - 1) / columns, cellH, new ItemGridPainter(
                        columns, gridSlots, gridOffset, cellH,
                        totalItems, itemList,
                        selectedItem, onItemSelected, emptySlots, grownCap));

        // 空列表提示
        if (totalItems == 0 && tabBounds != null) {
            // The hint sits a third of the grid height down, capped at two rows, and only when
            // tabs are shown.
            int hintY = tabBarType + Math.min(gridH / 3, 2 * (cellH + spacing));
            drawEmptyHint(g, panelX + 14, hintY, panelW - 28, currentTab);
        }

        listTop = tabBarType;
        listHeight  = gridH;
    }

    private static long lastDrawTime;
    private static int  drawCounter;

    public static int lineHeight() {
        // Tab-lane height for the list panel: font 1 line height plus 6, at least 18, then passed
        // through clampToMinWidth.
        int lh = Math.max(18, GraphicsText.getLineHeight(1) + 6);
        return UiWidgets.clampToMinWidth(lh);
    }

    public static int getHeaderHeight(int panelW) {
        int spacing    = UiWidgets.spacing();
        // A 4 px top margin, one tab lane, two spacings, one stats row and a 4 px bottom margin.
        return 4 + lineHeight() + 2 * spacing + StatsPanel.getRowHeight() + 4;
    }

    // ── 标签栏 ──
    public static final String[] categoryNamesShort = {
        "T\u1ea5t c\u1ea3", "\u0110\u1ed3", "Thu\u1ed1c", "N.li\u1ec7u", "Kh\u00e1c"
    };
    /**
     * One icon per category, indexed like categoryNames and drawn by drawTabs in mode 2.
     */
    static final int[] categoryIconIds = {
        1, 21, 14, 28, 52  // 各标签的图标编号
    };

    /**
     * Width one tab needs in a given mode. Mode 0 is the full name plus 14 and mode 1 the short
     * name plus 12. In mode 2 the current tab gets icon, gap and short name plus 12, and the other
     * tabs icon only (pad + 8). Every result is at least the larger of minRegion and the lane
     * height.
     */
    static int measureColumnWidth(int mode, int idx, int currentTab, int lh) {
        int pad = cellPadding(lh);
        int baseMin = Math.max(HitRegions.minRegion, lh);
        if (mode == 0) {
            return Math.max(baseMin, GraphicsText.getTextWidth(categoryNames[idx], 1) + 14);
        }
        if (mode == 1) {
            return Math.max(baseMin, GraphicsText.getTextWidth(categoryNamesShort[idx], 1) + 12);
        }
        if (mode == 2 && idx == currentTab) {
            int labelW = pad + 4 + GraphicsText.getTextWidth(categoryNamesShort[idx], 1);
            return Math.max(baseMin, labelW + 12);
        }
        return Math.max(baseMin, pad + 8);
    }

    static int cellPadding(int lh) {
        // Icon size grows 16 px per 24 px of lane height beyond 4: lh 28 gives 16, lh 52 gives 32,
        // and anything below 28 still gives 16.
        return 16 * Math.max(1, (lh - 4) / 24);
    }

    static String getArrow(boolean right) {
        // Single angle quotation marks only when TextRenderer.instance is set, ASCII < and >
        // otherwise.
        if (TextRenderer.instance != null) {
            return right ? "\u203A" : "\u2039";
        }
        return right ? ">" : "<";
    }

    static int minArrowWidth(int laneH) {
        // The largest of minRegion, the lane height, and the arrow glyph width plus 14.
        int arrowMin = Math.max(Math.max(HitRegions.minRegion, laneH),
                GraphicsText.getTextWidth(getArrow(true), 1) + 14);
        return arrowMin;
    }

    // 依次尝试：完整名称、短名称、图标（仅选中项带短名称）；都放不下时
    // 改用短名称并分页显示，左右加翻页箭头，保证当前标签可见。
    static int scrollOffset;
    public static int layoutMode;

    /**
     * Picks the first layout whose widths fit in w: full names, then short names, then icons. If
     * none fits, it pages through short-name tabs with arrow cells so currentTab stays visible.
     * Spare width is shared among visible cells, and layoutMode records the mode, or 4 when paging
     * hides any tab.
     */
    static void drawTabs(Graphics g, int x, int y, int w, int laneH, int currentTab, Object[] tabBounds) {
        int spacing    = UiWidgets.spacing();
        int numCats   = categoryNames.length;

        int mode = 0;
        int neededW = 0;
        // neededW counts every tab plus a spacing between each pair; when no mode fits, the loop
        // leaves mode at 3.
        for (; mode < 3; mode++) {
            neededW = (numCats - 1) * spacing;
            for (int i = 0; i < numCats; i++)
                neededW += measureColumnWidth(mode, i, currentTab, laneH);
            if (neededW <= w) break;
        }

        int firstIdx = 0;
        int lastIdx  = numCats;

        if (mode >= 3) {
            mode = 1;
            int aw = minArrowWidth(laneH);

            // Move the page back if the current tab is left of it, then clamp to 0 through numCats
            // - 1, so a page always starts on a real tab.
            if (currentTab >= 0 && currentTab < scrollOffset) scrollOffset = currentTab;
            scrollOffset = Math.max(0, Math.min(numCats - 1, scrollOffset));

            // Builds a page from scrollOffset, reserving a left arrow when tabs are hidden on the
            // left and, for each candidate, a right arrow if later tabs remain. The first tab is
            // always taken even if it overflows. If currentTab lies past the page, the start moves
            // one tab right and the page is rebuilt; the start stops at numCats - 1, so the loop
            // ends.
            for (;;) {
                firstIdx = scrollOffset;
                int avail = w - (firstIdx > 0 ? aw + spacing : 0);
                int usedW  = 0;
                lastIdx  = firstIdx;
                for (int i = firstIdx; i < numCats; i++) {
                    int cellW = measureColumnWidth(1, i, currentTab, laneH);
                    int addW = cellW + (i > firstIdx ? spacing : 0);
                    int reserveRightArrow = (i + 1 < numCats) ? aw + spacing : 0;
                    // Take w 200, arrow 30, spacing 4 and short tabs 50 wide. Offset 0 fits tabs 0
                    // to 2 (50, 104, 158 used). With currentTab 4, offset 1 still ends before it,
                    // and offset 2 fits tabs 2 to 4 in the 166 px left after the left arrow.
                    if (usedW + addW + reserveRightArrow > avail && i > firstIdx) break;
                    usedW += addW;
                    lastIdx = i + 1;
                }
                if (currentTab >= lastIdx && currentTab >= 0 && scrollOffset < numCats - 1) {
                    scrollOffset++;
                    continue;
                }
                break;
            }
            // The width actually used: arrows and tabs each add their width plus a spacing, and
            // one trailing spacing is taken off.
            neededW = (firstIdx > 0 ? aw + spacing : 0)
                    + (lastIdx < numCats ? aw + spacing : 0)
                    - spacing;
            for (int i = firstIdx; i < lastIdx; i++)
                neededW += measureColumnWidth(1, i, currentTab, laneH) + spacing;
        }

        boolean fullFit = (firstIdx <= 0 && lastIdx >= numCats);
        // A paged layout that happens to show every tab keeps mode 1 instead of 4.
        layoutMode = fullFit ? mode : 4;

        // Arrow cells are counted too, so the left arrow and the tabs share the spare width alike.
        int visibleCount = lastIdx - firstIdx + (firstIdx > 0 ? 1 : 0) + (lastIdx < numCats ? 1 : 0);

        int drawMode = mode;

        // Each cell gets leftover / visibleCount extra pixels, and the first leftover %
        // visibleCount cells get one more: 13 over 5 cells gives 3, 3, 3, 2, 2.
        int leftover = Math.max(0, w - neededW);
        int curX  = x;
        cellPadding(laneH);
        int arrowIdx = 0;

        if (firstIdx > 0) {
            final int fi = firstIdx;
            int cellW = minArrowWidth(laneH) + leftover / visibleCount + (arrowIdx < leftover % visibleCount ? 1 : 0);
            drawSlot(g, curX, y, cellW, laneH, getArrow(false), -1, false,
                    new PageDecrementAction(fi), "loc-truoc");
            curX += cellW + spacing;
            arrowIdx++;
        }

        for (int i = firstIdx; i < lastIdx; i++) {
            int cellW = measureColumnWidth(drawMode, i, currentTab, laneH) + leftover / visibleCount + (arrowIdx < leftover % visibleCount ? 1 : 0);
            boolean isLast = (i == lastIdx - 1 && lastIdx == numCats);
            if (isLast) {
                // When the page ends at the last category, that tab stretches to the lane's right
                // edge and absorbs rounding.
                cellW = Math.max(cellW, x + w - curX);
            }
            boolean active = (i == currentTab);
            String lbl = null;
            int iconId  = -1;

            // Mode 0 shows full names, mode 1 short names, mode 2 the short name only on the
            // current tab; mode 2 also draws the icon. Paged layouts always draw with mode 1.
            if (drawMode == 0) {
                lbl = categoryNames[i];
            } else if (drawMode == 1 || (drawMode == 2 && active)) {
                lbl = categoryNamesShort[i];
            }
            if (drawMode >= 2) {
                iconId = categoryIconIds[i];
            }

            drawSlot(g, curX, y, cellW, laneH, lbl, iconId,
                    active, tabBounds == null ? null : tabBounds[i],
                    UiWidgets.buildCacheKey("loc-", i));

            curX += cellW + spacing;
            arrowIdx++;
        }

        if (lastIdx < numCats) {
            // The right arrow takes whatever width remains, but at least minArrowWidth.
            int cellW = Math.max(minArrowWidth(laneH), x + w - curX);
            drawSlot(g, curX, y, cellW, laneH, getArrow(true), -1, false,
                    new PageSetAction(lastIdx), "loc-sau");
        }
    }

    // 列表面板最近一次绘制的列数与可见行数。
    public static int columnCount;
    public static int rowCount;

    /**
     * Each array holds x, y, width and height from the last drawListPanel: listBounds the tab
     * lane, detailBounds the grid, footerBounds the stats strip. itemHeight keeps the lane height.
     */
    public static final int[] listBounds    = new int[4];
    public static final int[] detailBounds  = new int[4];
    public static final int[] footerBounds = new int[4];
    public static int itemHeight;

    /**
     * Same content as drawGridPanel, laid out with square cells of side rowLength, a drawTabs lane
     * on top and the footer at the bottom, with each region's bounds kept in the public arrays. It
     * never sets StatsPanel.disabled; when the strip is short of room it drops the counter
     * instead.
     */
    public static void drawListPanel(Graphics g, Scroller listState,
            int panelX, int panelY, int panelW, int panelH,
            int rowLength, int currentTab, Vector itemList,
            boolean showEmptySlots, Object selectedItem,
            Object[] tabBounds, Callback onItemSelected, int contextAction) {
        flushPendingTap();
        int spacing    = UiWidgets.spacing();
        if (!UiDraw.drawPanel(g, 3, panelX, panelY, panelW, panelH)) {
            PanelRenderer.fillRoundRect(g, panelX, panelY, panelW, panelH, 3, 13214826);
        }
        requestRedraw();
        PlayerState ps = currentInventory();

        // 左右边距各 5，上下边距各 4。
        int edgeLeft  = 5;
        int contentW  = panelW - 2 * edgeLeft;

        // Columns fit in contentW less 10: contentW 230, rowLength 40 and spacing 4 give 224 / 44
        // = 5 columns and gridW 216. gridInsetX centers that block, and gridW2 adds the 10 px
        // back, so tabs, footer and grid share the same width.
        int columns    = Math.max(1, (contentW - 10 + spacing) / (rowLength + spacing));
        int gridW      = columns * (rowLength + spacing) - spacing;
        int gridInsetX = panelX + edgeLeft + Math.max(0, (contentW - 10 - gridW) / 2);
        int gridW2     = gridW + 10;
        int lineH      = lineHeight();
        int laneY = panelY + 4;
        itemHeight = lineH;

        if (tabBounds != null) {
            drawTabs(g, gridInsetX, laneY, gridW2, lineH, currentTab, tabBounds);
        }
        // 记录标签栏区域（含翻页箭头）
        listBounds[0] = gridInsetX;
        listBounds[1] = laneY;
        listBounds[2] = gridW2;
        listBounds[3] = lineH;

        int gridTop = laneY + (lineH + spacing);

        // 底部统计栏与计数器
        int capacity   = SaveState.getLevelCap(ps);
        String cntStr = String.valueOf(countItems()) + "/" + String.valueOf(capacity);
        int cntW   = GraphicsText.getTextWidth(cntStr, 4) + 12;
        int wW     = gridW2 - cntW - spacing;
        // The counter stays only if the remaining strip, less 8, is at least two hit regions plus
        // spacings wide, or three when StatsPanel.isActive(ps).
        boolean showCount = (wW - 8 >= (StatsPanel.isActive(ps) ? 3 : 2) * (HitRegions.minRegion + spacing));
        if (!showCount) { cntW = 0; wW = gridW2; }
        int rows = StatsPanel.getPanelWidth(wW);
        // If the stats still need several rows, the counter is dropped, the strip spans the full
        // width and rows are counted again.
        if (rows > 1 && showCount) {
            showCount = false; cntW = 0; wW = gridW2;
            rows = StatsPanel.getPanelWidth(wW);
        }
        int sr = StatsPanel.getRowHeight() * rows + (rows - 1) * spacing;
        // The footer sits 4 px above the panel bottom.
        int sy = panelY + panelH - 4 - sr;

        StatsPanel.drawPanel(g, gridInsetX, sy, wW, sr);

        if (showCount) {
            int bg = countItems() >= capacity ? 13120032 : 6041106;
            PanelRenderer.drawButtonBase(g, gridInsetX + gridW2 - cntW, sy, cntW, sr, bg);
            GraphicsText.drawTextVerticallyCentered(g, cntStr,
                    gridInsetX + gridW2 - cntW / 2, sy, sr,
                    4, 16777215, 1773062, 2);
        }
        footerBounds[0] = gridInsetX;
        footerBounds[1] = sy;
        footerBounds[2] = gridW2;
        footerBounds[3] = sr;

        int totalItems = itemList.size();
        int gridMax  = SaveState.getEffectiveCap(ps);
        int gridHeight = sy - spacing - gridTop;
        // Visible rows: gridHeight 300, rowLength 40 and spacing 4 give 304 / 44 = 6, at least 1.
        int gridTrimR = Math.max(1, (gridHeight + spacing) / (rowLength + spacing));
        columnCount = columns;
        rowCount  = gridTrimR;

        detailBounds[0] = gridInsetX;
        detailBounds[1] = gridTop;
        detailBounds[2] = gridW2;
        detailBounds[3] = gridHeight;

        int realCount  = showEmptySlots ? countItems() : totalItems;
        int emptySlots = showEmptySlots ? Math.max(0, capacity - realCount) : 0;
        int grownCap   = showEmptySlots ? Math.max(0, gridMax - Math.max(capacity, realCount)) : 0;
        emptySlotCount = grownCap;

        // Same slot arithmetic as drawGridPanel, with gridTrimR as the minimum number of rows to
        // fill.
        int totalSlots = totalItems + emptySlots + grownCap;
        int gridSlots  = Math.max((totalSlots + columns - 1) / columns * columns, gridTrimR * columns);

        pendingAction = contextAction;
        lastDrawTime = System.currentTimeMillis();
        drawCounter = 0;
        UiWidgets.drawScrollableList(g, listState,
                gridInsetX, gridTop, gridW2, gridHeight,
                (gridSlots + columns - 1) / columns, rowLength, new BagGridPainter(
                        columns, gridSlots, gridInsetX, rowLength,
                        totalItems, itemList,
                        selectedItem, onItemSelected, emptySlots, grownCap));

        if (totalItems == 0 && tabBounds != null) {
            int hintY = gridTop + Math.min(gridHeight / 3, 2 * (rowLength + spacing));
            drawEmptyHint(g, gridInsetX, hintY, gridW2, currentTab);
        }

        listTop = gridTop;
        listHeight  = gridHeight;
    }

    /**
     * Draws one tab or arrow cell and registers its hit region. The pressed look (style plus 1,
     * content 1 px lower) appears only on cells with a hit id under the pointer. Active tabs use
     * style 10 and others style 18, with plain fills when drawPanel reports false.
     */
    static void drawSlot(Graphics g, int x, int y, int cellW, int laneH,
                          String label, int iconId, boolean active,
                          Object hitId, String cacheKey) {
        boolean pressed = (hitId != null) && UiWidgets.isPointerInRect(g, x, y, cellW, laneH);
        int frisId = active ? 10 : 18;
        if (!UiDraw.drawPanel(g, pressed ? frisId + 1 : frisId, x, y, cellW, laneH)) {
            PanelRenderer.fillRoundRect(g, x, y, cellW, laneH, 3,
                    active ? 15238686 : 13214826);
        }

        int yOff = pressed ? 1 : 0;
        int iconSize = cellPadding(laneH);
        int iconW   = iconId >= 0 ? iconSize : 0;
        // Icon and label are centered as one group; the 4 px gap joins the label width only when
        // an icon comes before it.
        int labelW    = label != null ? GraphicsText.getTextWidth(label, 1) + (iconId >= 0 ? 4 : 0) : 0;
        int totalW  = iconW + labelW;
        int startX   = x + (cellW - totalW) / 2;

        if (iconId >= 0) {
            VectorIcons.drawIcon(g, iconId, startX, y + (laneH - iconSize) / 2 + yOff,
                    iconSize, 3810322, 15917236);
            startX += iconSize + 4;
        }

        if (label != null) {
            // Active labels use the outlined, vertically centered call; inactive labels use the
            // plain centered one.
            if (active) {
                GraphicsText.drawTextVerticallyCentered(g, label, startX, y + yOff, laneH, 1,
                        16777215, 1773062, 0);
            } else {
                GraphicsText.drawTextCentered(g, label, startX, y + yOff, laneH, 1,
                        3810322, 0);
            }
        }

        HitRegions.addRegionTranslated(g, x, y, cellW, laneH, hitId, cacheKey);
    }

    // 当前标签没有物品时的提示。
    static void drawEmptyHint(Graphics g, int x, int y, int w, int currentTab) {
        String text;
        // Tabs 0 to 3 each have their own hint; any other tab, 4 included, gets the generic text.
        if (currentTab == 0) {
            text = "H\u00e0nh trang tr\u1ed1ng - nh\u1eb7t \u0111\u1ed3 t\u1eeb Pok\u00e9mon hoang d\u00e3 ho\u1eb7c mua \u1edf Pok\u00e9 Mart.";
        } else if (currentTab == 2) {
            text = "Ch\u01b0a c\u00f3 b\u00ecnh thu\u1ed1c - mua \u1edf Pok\u00e9 Mart (Chansey).";
        } else if (currentTab == 1) {
            text = "Ch\u01b0a c\u00f3 trang b\u1ecb - \u0111\u00e1nh Pok\u00e9mon hoang d\u00e3 ho\u1eb7c mua \u1edf c\u1eeda h\u00e0ng.";
        } else if (currentTab == 3) {
            text = "Ch\u01b0a c\u00f3 nguy\u00ean li\u1ec7u - r\u01a1i t\u1eeb Pok\u00e9mon hoang d\u00e3, khai th\u00e1c.";
        } else {
            text = "Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m kh\u00e1c.";
        }
        drawMessageBox(g, x, y, w, text);
    }

    // 居中显示最多三行的提示框。
    public static void drawMessageBox(Graphics g, int x, int yPos, int panelWidth, String text) {
        // Wraps into at most three lines within panelWidth - 24 and sizes the box to the lines
        // plus 5 px above and below: two lines at 14 px give 38. Each line is drawn at x +
        // panelWidth / 2.
        int maxTextWidth = panelWidth - 24;
        int padX     = 5;
        int fontId  = 1;
        int fontColor = 16180928;
        String[] lines = GraphicsText.wrapText(text, fontId, maxTextWidth, 3);
        int fontH    = GraphicsText.getLineHeight(fontId);
        int textH   = lines.length * fontH;
        int dialogH     = textH + 2 * padX;
        if (!UiDraw.drawPanel(g, 8, x, yPos, panelWidth, dialogH)) {
            PanelRenderer.fillRoundRect(g, x, yPos, panelWidth, dialogH, 2, 2824720);
        }
        int textY = yPos + padX;
        for (int i = 0; i < lines.length; i++) {
            GraphicsText.drawText(g, lines[i],
                    x + panelWidth / 2, textY + i * fontH, fontId, fontColor, 2);
        }
    }

    // 标记需要重绘。
    private static void requestRedraw() { Fonts.panelDrawn = true; }

    // ── 单个物品格 ──
    public static void drawItemSlot(Graphics g, Object item,
            int slotX, int slotY, int slotSize,
            boolean hovered, Object hitId, String cacheKey) {

        // The frame comes first, then the icon, badges and markers for whichever of five item
        // kinds the slot holds; any other object, or null, gets only the frame. The icon area is
        // the slot less 5 px on each side.
        UiWidgets.drawRadioButton(g, slotX, slotY, slotSize, true, hovered, hitId, cacheKey);

        int cx = slotX + slotSize / 2;
        int cy = slotY + slotSize / 2;
        int iconSize = slotSize - 5 * 2;

        if (item instanceof BagItem) {
            BagItem it = (BagItem) item;
            ItemInfo info = MenuPanel.getItemInfo(it);
            int bg = ColorUtil.rarityColor(it.rarity);
            // The rarity color becomes a two-pixel inner border only when it is non-negative and
            // the slot is not hovered.
            if (bg >= 0 && !hovered) {
                g.setColor(bg);
                g.drawRect(slotX + 1, slotY + 1, slotSize - 3, slotSize - 3);
                g.drawRect(slotX + 2, slotY + 2, slotSize - 5, slotSize - 5);
            }
            if (info != null) {
                // The scale grows with the icon area above 22 px: a 44 px slot leaves 34, giving
                // 34 / 22 ≈ 1.55. Smaller areas draw at 1.
                float gs = iconSize >= 22 ? iconSize / 22f : 1f;
                UiWidgets.drawIcon(g, info.iconId, cx, cy, gs);
            }
            drawCountBadge(g, slotX, slotY, slotSize, it.count);
            // newMark 1 puts the marker 9 px from the slot's right edge and 3 px from its top.
            if (it.newMark == 1) drawNewMarker(g, slotX + slotSize - 5 - 4, slotY + 5 - 2);

        } else if (item instanceof Integer) {
            int itemId = (Integer) item;
            MenuPanel.drawBadgeIcon(g, itemId, cx, cy, iconSize);
            PlayerState ps = currentInventory();
            // suppressIcons hides only the count badge; the potion icon is still drawn. The
            // Integer is the id that buildItemList took from itemCounts, so it indexes that array
            // directly.
            if (!suppressIcons) {
                int count = (ps != null && ps.itemCounts != null) ? ps.itemCounts[itemId] : 0;
                drawCountBadge(g, slotX, slotY, slotSize, count);
            }

        } else if (item instanceof GemSlot) {
            GemSlot gem = (GemSlot) item;
            // Secondary stacks take their icon from the special unit table with offset 5500 and
            // other stacks from the unit table with offset 6500. Only locked stacks outside the
            // secondary list get the marker.
            if (isInSecondaryList(item)) {
                UnitInfo ui = GameData.getSpecialUnit(gem.typeId);
                if (ui != null) IconCache.drawItemIcon(g, (short)(ui.health + 5500), cx, cy, iconSize, 27);
            } else {
                UnitInfo ui = GameData.getUnit(gem.typeId);
                if (ui != null) IconCache.drawItemIcon(g, (short)(ui.health + 6500), cx, cy, iconSize, 22);
                if (isInPrimaryList(item)) drawNewMarker(g, slotX + slotSize - 5 - 4, slotY + 5 - 2);
            }
            drawCountBadge(g, slotX, slotY, slotSize, gem.quantity);

        } else if (item instanceof UnitInfo) {
            UnitInfo ui = (UnitInfo) item;
            IconCache.drawItemIcon(g, (short)(ui.health + 5500), cx, cy, iconSize, 27);

        } else if (item instanceof int[]) {
            int type = ((int[]) item)[0];
            // The quest icon is drawn only for types within QuestItems.icons; the count and the
            // small top-left square are drawn for every entry.
            if (type < QuestItems.icons.length)
                IconCache.drawItemIcon(g, (short)(QuestItems.icons[type] + 8000), cx, cy, iconSize, 2);
            drawCountBadge(g, slotX, slotY, slotSize, PlayerState.questItemCounts[type]);
            { PanelRenderer.drawButtonBase(g,
                slotX + 5 - 2, slotY + 5 - 2, 7, 7, 15910222); }
        }
    }

    /**
     * When true, drawItemSlot leaves out the count badge on potion slots.
     */
    static boolean suppressIcons;

    static void drawCountBadge(Graphics g, int x, int y, int size, int count) {
        // Counts of 0 and 1 show no badge. Larger counts are formatted and drawn outlined in font
        // 5, 4 px in from the slot's bottom-right corner.
        if (count <= 1) return;
        GraphicsText.drawTextOutlined(g,
                ColorUtil.formatCount((long) count),
                x + size - 4,
                y + size - 4 - GraphicsText.getLineHeight(5),
                5,
                16777215, 1773062, 1);
    }

    /**
     * A 7 by 8 pixel glyph with its top-left at (x, y), drawn as layered rectangles.
     */
    static void drawNewMarker(Graphics g, int x, int y) {
        g.setColor(1773062);
        g.fillRect(x, y + 2, 7, 6);
        g.fillRect(x + 1, y, 5, 3);
        g.setColor(13158608);
        g.fillRect(x + 2, y + 1, 3, 2);
        g.setColor(15910222);
        g.fillRect(x + 1, y + 3, 5, 4);
        g.setColor(1773062);
        g.fillRect(x + 3, y + 4, 1, 2);
    }

    // ── 扩格入口 ──

    public static void expandBag() {
        PlayerState ps   = currentInventory();
        int effectiveCap = SaveState.getLevelCap(ps);
        int maxPossible  = SaveState.getEffectiveCap(ps);
        // lastLevel capped by the room left, but at least 1: level cap 30, maximum 40 and
        // lastLevel 5 give 5; lastLevel 20 gives 10; lastLevel 0 gives 1.
        int tierIncrement = Math.max(1, Math.min(SaveState.lastLevel, maxPossible - effectiveCap));
        // The checks run in order, and each ends the method: lastSlot below 0 warns, a full bag
        // shows an info notice, a positive lastSeed shows the ticket confirmation, a negative
        // lastMapId shows another notice, and otherwise the paid dialog opens.
        if (SaveState.lastSlot < 0) {
            NoticeHud.showWarning("M\u00e1y ch\u1ee7 ch\u01b0a h\u1ed7 tr\u1ee3 m\u1edf r\u1ed9ng h\u00e0nh trang b\u1eb1ng v\u00e9. H\u1ecfi Kangaskhan \u1edf th\u1ecb tr\u1ea5n.");
            return;
        }
        if (effectiveCap >= maxPossible) {
            NoticeHud.showInfo("H\u00e0nh trang \u0111\u00e3 m\u1edf r\u1ed9ng t\u1ed1i \u0111a (" + maxPossible + " \u00f4).");
            return;
        }
        if (SaveState.lastSeed > 0) {
            // The text shows lastSeed as the tickets left and the cap before and after the step.
            DialogScreen2.show("M\u1edf r\u1ed9ng h\u00e0nh trang",
                    "D\u00f9ng 1 v\u00e9 m\u1edf r\u1ed9ng h\u00e0nh trang (c\u00f2n " + SaveState.lastSeed +
                            " v\u00e9) \u0111\u1ec3 m\u1edf th\u00eam " + tierIncrement + " \u00f4 (" + effectiveCap + " -> " + (effectiveCap + tierIncrement) + ")?",
                    "D\u00f9ng v\u00e9",
                    new ShowPanelAction(), null);
            return;
        }
        long mapId = SaveState.lastMapId;
        if (mapId < 0) {
            NoticeHud.showInfo("Ch\u01b0a m\u1edf r\u1ed9ng th\u00eam \u0111\u01b0\u1ee3c. V\u00e9 m\u1edf r\u1ed9ng h\u00e0nh trang c\u00f3 \u1edf c\u1eeda h\u00e0ng \u0111\u1eb7c bi\u1ec7t.");
            return;
        }
        // mapId goes both to the dialog and to the CoinCheckAction run on confirmation.
        DialogScreen2.show("M\u1edf r\u1ed9ng h\u00e0nh trang",
                "M\u1edf th\u00eam " + tierIncrement + " \u00f4 (" + effectiveCap + " -> " + (effectiveCap + tierIncrement) + "). Gi\u00e1 t\u0103ng d\u1ea7n m\u1ed7i l\u1ea7n m\u1edf; v\u00e9 m\u1edf r\u1ed9ng c\u00f3 \u1edf c\u1eeda h\u00e0ng \u0111\u1eb7c bi\u1ec7t.",
                "M\u1edf r\u1ed9ng",
                0, mapId,
                new CoinCheckAction(mapId));
    }

    // ── 供网格绘制器使用的访问方法 ──

    static String[] getLabelCacheA() {
        // The grid painters use these accessors to share the label caches and the per-frame slot
        // arrays.
        return labelCacheA;
    }

    static int getDrawCounter() {
        return drawCounter;
    }

    static int[] getSlotXs() {
        return slotXs;
    }

    static int[] getSlotYs() {
        return slotYs;
    }

    static int[] getSlotSizes() {
        return slotSizes;
    }

    static Object[] getSlotObjects() {
        return slotObjects;
    }

    static int nextDrawIndex() {
        // Returns the current index, then advances it; one call per slot fills the slot arrays
        // from 0 after each panel's reset.
        return drawCounter++;
    }

    static String[] getLabelCacheB() {
        return labelCacheB;
    }
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Gem-inlay screen: lists socketed equipment and the gem bag, and sends inlay actions through EnhanceStatus.
public final class GemInlayScreen extends MenuScreen
{
    /**
     * Single shared instance from getInstance. All data below is static and is replaced as a whole
     * by applyData.
     */
    public static GemInlayScreen instance;
    static Vector gems;
    static Vector bagItems;
    /**
     * Indexed by target gem level 1..10; index 0 is never filled by readData.
     */
    static int[] upgradeCosts;
    static int removeCost;
    static int polishCost;
    /**
     * Maps an element index to the element whose resistance drops. Indexed by element, so
     * selectedSlot and socket stats must stay within 0..17.
     */
    static int[] resistances;
    static boolean loaded;
    /**
     * Set by canAct and cleared when server data arrives, so only one action is in flight at a
     * time.
     */
    static boolean rateLimited;
    static long lastActionTime;
    /**
     * Index into gems of the item shown in detail, or -1 for the list view.
     */
    int selectedGem;
    int selectedSlot;
    /**
     * Index into bagItems of the gem chosen for inlaying, or -1 for a new gem of selectedSlot.
     */
    int bagSelected;
    
    static {
        GemInlayScreen.gems = new Vector();
        GemInlayScreen.bagItems = new Vector();
        GemInlayScreen.upgradeCosts = new int[11];
        GemInlayScreen.resistances = new int[18];
    }
    
    public GemInlayScreen() {
        this.selectedGem = -1;
        this.bagSelected = -1;
    }
    
    public static GemInlayScreen getInstance() {
        if (GemInlayScreen.instance == null) {
            GemInlayScreen.instance = new GemInlayScreen();
        }
        return GemInlayScreen.instance;
    }
    
    /**
     * Wire order: item count, then each item's fields with per-socket triples (stat, level, flag).
     * A negative stat marks an empty socket. Then bag entries, upgrade costs, remove cost, polish
     * cost and resistances. Every value must be read even when dropped, or the stream goes out of
     * step.
     */
    static void readData(final DataInputStream dataInputStream) throws IOException {
        final int unsignedByte = dataInputStream.readUnsignedByte();
        final Vector<ItemInfo2> vector = new Vector<ItemInfo2>();
        for (int i = 0; i < unsignedByte; ++i) {
            final ItemInfo2 itemInfo2 = new ItemInfo2();
            itemInfo2.typeId = dataInputStream.readShort();
            itemInfo2.quantity = dataInputStream.readShort();
            itemInfo2.level = dataInputStream.readShort();
            itemInfo2.name = dataInputStream.readUTF();
            itemInfo2.durability = dataInputStream.readByte();
            itemInfo2.price = dataInputStream.readByte();
            itemInfo2.locked = (dataInputStream.readByte() != 0);
            final int unsignedByte2 = dataInputStream.readUnsignedByte();
            itemInfo2.stats = new int[unsignedByte2];
            itemInfo2.values = new int[unsignedByte2];
            itemInfo2.flags = new boolean[unsignedByte2];
            for (int j = 0; j < unsignedByte2; ++j) {
                itemInfo2.stats[j] = dataInputStream.readByte();
                itemInfo2.values[j] = dataInputStream.readUnsignedByte();
                itemInfo2.flags[j] = (dataInputStream.readByte() != 0);
            }
            vector.addElement(itemInfo2);
        }
        final int unsignedByte3 = dataInputStream.readUnsignedByte();
        final Vector vector2 = new Vector();
        for (int k = 0; k < unsignedByte3; ++k) {
            // Bag entry {element, level, flag, count}. count is what totalBagCount sums.
            vector2.addElement(new int[] { dataInputStream.readByte(), dataInputStream.readUnsignedByte(), dataInputStream.readUnsignedByte(), dataInputStream.readShort() });
        }
        final int unsignedByte4 = dataInputStream.readUnsignedByte();
        final int[] array = new int[11];
        // Costs fill indices from 1. With a count of 12, values 11 and 12 are read and discarded.
        for (int l = 1; l <= unsignedByte4; ++l) {
            final int int1 = dataInputStream.readInt();
            if (l < array.length) {
                array[l] = int1;
            }
        }
        final int int2 = dataInputStream.readInt();
        final int int3 = dataInputStream.readInt();
        final int unsignedByte5 = dataInputStream.readUnsignedByte();
        final int[] array2 = new int[18];
        for (int n = 0; n < unsignedByte5; ++n) {
            final byte byte1 = dataInputStream.readByte();
            if (n < array2.length) {
                array2[n] = byte1;
            }
        }
        applyData(vector, vector2, array, int2, int3, array2);
        // The server reply frees the rate limit at once instead of waiting out the 5 s.
        GemInlayScreen.rateLimited = false;
        // Off-screen, the detail view is cleared so the screen reopens on the list.
        if (Game.currentScreen != getInstance()) {
            getInstance().selectedGem = -1;
            getInstance().resetState();
        }
    }
    
    /**
     * Keeps the open item open across a refresh by matching typeId, not position. If several items
     * match, the last one wins; if none does, the view falls back to the list.
     */
    static void applyData(final Vector gems, final Vector bagItems, final int[] upgradeCosts, final int removeCost, final int polishCost, final int[] resistances) {
        int typeId = -1;
        if (GemInlayScreen.instance != null && GemInlayScreen.instance.selectedGem >= 0 && GemInlayScreen.instance.selectedGem < GemInlayScreen.gems.size()) {
            typeId = ((ItemInfo2)GemInlayScreen.gems.elementAt(GemInlayScreen.instance.selectedGem)).typeId;
        }
        GemInlayScreen.gems = gems;
        GemInlayScreen.bagItems = bagItems;
        GemInlayScreen.upgradeCosts = upgradeCosts;
        GemInlayScreen.removeCost = removeCost;
        GemInlayScreen.polishCost = polishCost;
        GemInlayScreen.resistances = resistances;
        GemInlayScreen.loaded = true;
        if (GemInlayScreen.instance != null) {
            GemInlayScreen.instance.selectedGem = -1;
            for (int n = 0; typeId >= 0 && n < gems.size(); ++n) {
                if (((ItemInfo2)gems.elementAt(n)).typeId == typeId) {
                    GemInlayScreen.instance.selectedGem = n;
                }
            }
            // A bag index past the new bag's end is dropped. selectedSlot is left as it was.
            if (GemInlayScreen.instance.bagSelected >= GemInlayScreen.bagItems.size()) {
                GemInlayScreen.instance.bagSelected = -1;
            }
        }
    }
    
    protected String getTitle() {
        return "Kh\u1ea3m ng\u1ecdc h\u1ec7";
    }
    
    protected String[] getMenuItems() {
        return new String[] { "Trang b\u1ecb", new StringBuffer().append("T\u00fai ng\u1ecdc (").append(totalBagCount()).append(")").toString() };
    }
    
    /**
     * Sums gem counts rather than entries; an empty bag gives 0.
     */
    static int totalBagCount() {
        int n = 0;
        for (int i = 0; i < GemInlayScreen.bagItems.size(); ++i) {
            n += ((int[])GemInlayScreen.bagItems.elementAt(i))[3];
        }
        return n;
    }
    
    protected int getHeaderHeight() {
        return GraphicsText.isLargeScreen() ? 600 : 520;
    }
    
    /**
     * Back leaves the detail view first and closes the screen only from the list.
     */
    protected void onBack() {
        if (this.selectedGem >= 0) {
            this.selectedGem = -1;
        }
        else {
            this.close();
        }
    }
    
    /**
     * Calling this arms the limit, so a true result must be followed by a send. Example: an action
     * at t passes, a second at t+3000 is refused, and one at t+5000 passes, unless a reply arrived
     * in between.
     */
    static boolean canAct() {
        if (GemInlayScreen.rateLimited && System.currentTimeMillis() - GemInlayScreen.lastActionTime < 5000L) {
            return false;
        }
        GemInlayScreen.rateLimited = true;
        GemInlayScreen.lastActionTime = System.currentTimeMillis();
        return true;
    }
    
    /**
     * A blocked action is dropped without any message.
     */
    static void sendAction(final int n, final int[] array, final int[] array2) {
        if (canAct()) {
            EnhanceStatus.sendEnhance(n, array, array2);
        }
    }
    
    protected void paintContent(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (!GemInlayScreen.loaded) {
            UiWidgets.drawTitledCard(graphics, n, n2, n3, n4, "\u0110ang t\u1ea3i...", null);
            return;
        }
        // Tab 1 is the bag; any other tab shows equipment, either in detail or as a list.
        if (this.selectedIndex == 1) {
            this.paintBag(graphics, n, n2, n3, n4);
            return;
        }
        if (this.selectedGem >= 0 && this.selectedGem < GemInlayScreen.gems.size()) {
            this.paintGemDetail(graphics, n, n2, n3, n4, (ItemInfo2)GemInlayScreen.gems.elementAt(this.selectedGem));
            return;
        }
        final Vector gems = GemInlayScreen.gems;
        if (gems.size() == 0) {
            UiWidgets.drawTitledCard(graphics, n, n2, n3, n4, "Ch\u01b0a c\u00f3 trang b\u1ecb c\u00f3 l\u1ed7 ng\u1ecdc", "Trang b\u1ecb Th\u01b0\u1eddng / Hi\u1ebfm c\u00f3 1 l\u1ed7, Qu\u00fd / S\u1eed thi 2 l\u1ed7, Huy\u1ec1n tho\u1ea1i 3 l\u1ed7.");
            return;
        }
        final int spacing = UiWidgets.spacing();
        final int n5 = UiWidgets.drawWrappedText(graphics, 3, "M\u1ed7i c\u1ea5p ng\u1ecdc: +1% ch\u1ec9 s\u1ed1 m\u00f3n (t\u1ed1i \u0111a 10% m\u1ed7i m\u00f3n), +1,5\u2030 s\u00e1t th\u01b0\u01a1ng h\u1ec7 \u0111\u00f3; \u0111\u1ed5i l\u1ea1i \u22121\u2030 kh\u00e1ng h\u1ec7 kh\u1eafc. Ch\u1ea1m m\u1ed9t m\u00f3n \u0111\u1ec3 kh\u1ea3m.", n + 4, n2 + 2, n3 - 8, false, 8017460) + spacing;
        UiWidgets.drawScrollableList(graphics, this.scroller, n, n5, n3, n2 + n4 - 2 - n5, gems.size(), UiWidgets.smallButtonSize(), new GemListRenderer(this, gems));
    }
    
    /**
     * With width 50 the icon square is 44 px and each socket circle has radius 10. That takes 24
     * px per socket, and the name's room shrinks by the same amount.
     */
    static void paintGemCell(final Graphics graphics, final ItemInfo2 itemInfo2, final int n, final int n2, final int n3, final int width) {
        final int n4 = width - 6;
        PanelRenderer.fillRoundRect(graphics, n + 3, n2 + 3, n4, n4, 10, 14862740);
        final int iconIndex = ColorUtil.rarityColor(itemInfo2.durability);
        if (iconIndex >= 0) {
            ColorUtil.drawRarityFrame(graphics, n + 3, n2 + 3, n4, iconIndex);
        }
        if (itemInfo2.level >= 0) {
            // The icon is scaled by size/22 only once the square reaches 26 px; below that it is
            // drawn at 1x.
            UiWidgets.drawIcon(graphics, (short)itemInfo2.level, n + 3 + n4 / 2, n2 + 3 + n4 / 2, (n4 >= 26) ? (n4 / 22.0f) : 1.0f);
        }
        final int max = Math.max(5, (width - 10) / 4);
        final int n5 = itemInfo2.stats.length * (2 * max + 4);
        Fonts.regular.drawString(graphics, PanelRenderer.ellipsize(Fonts.regular, new StringBuffer().append(itemInfo2.name).append((itemInfo2.price > 0) ? new StringBuffer().append(" +").append(itemInfo2.price).toString() : "").toString(), n3 - n4 - 20 - n5), n + n4 + 9, n2 + 2, 0);
        Fonts.small.drawString(graphics, itemInfo2.locked ? "\u0110ang m\u1eb7c" : "Trong h\u00e0nh trang", n + n4 + 9, n2 + 3 + Fonts.regular.getHeight(), 0);
        for (int i = 0; i < itemInfo2.stats.length; ++i) {
            final int n6 = n + n3 - 8 - n5 + i * (2 * max + 4) + max;
            final int n7 = n2 + width / 2;
            if (itemInfo2.stats[i] < 0) {
                PanelRenderer.fillRoundRect(graphics, n6 - max, n7 - max, 2 * max, 2 * max, max, 13214826);
                PanelRenderer.fillRoundRect(graphics, n6 - max + 2, n7 - max + 2, 2 * max - 4, 2 * max - 4, max - 2, 15917236);
            }
            else {
                PanelRenderer.fillRoundRectGradient(graphics, n6 - max, n7 - max, 2 * max, 2 * max, max, PanelRenderer.blendColor(ColorUtil.typeColor(itemInfo2.stats[i]), 16777215, 2, 5), ColorUtil.typeColor(itemInfo2.stats[i]));
                GraphicsText.drawTextCentered(graphics, String.valueOf(itemInfo2.values[i]), n6, n7 - max, 2 * max, 5, 16777215, 2);
            }
        }
    }
    
    static int calcSlotWidth(final int n, final int n2, final int n3) {
        // Columns share the width after 12 px of padding and the gaps. Example: width 300, gap 4,
        // 3 columns gives (300-12-8)/3 = 93.
        return (n - 12 - (n3 - 1) * n2) / n3;
    }
    
    void paintGemDetail(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final ItemInfo2 itemInfo2) {
        final int spacing = UiWidgets.spacing();
        UiWidgets.drawPanel(graphics, n, n2, n3, n4);
        final int clampToMinWidth = UiWidgets.clampToMinWidth(26);
        UiWidgets.drawArrowButton(graphics, n + 4, n2 + 4, clampToMinWidth, new ClearSelectionTask(this));
        final int smallButtonSize = UiWidgets.smallButtonSize();
        paintGemCell(graphics, itemInfo2, n + clampToMinWidth + 8, n2 + 2, n3 - clampToMinWidth - 12, smallButtonSize);
        int n5 = n2 + 4 + Math.max(clampToMinWidth, smallButtonSize) + spacing;
        final int clampToMinWidth2 = UiWidgets.clampToMinWidth(26);
        final int max = Math.max(smallButtonSize, GraphicsText.getLineHeight(1) + clampToMinWidth2 + 10);
        for (int i = 0; i < itemInfo2.stats.length; ++i) {
            this.paintSocketRow(graphics, itemInfo2, i, n + 6, n5, n3 - 12, max);
            n5 += max + spacing;
        }
        // The element chooser and bag chips appear only when at least one socket is empty.
        boolean b = false;
        for (int j = 0; j < itemInfo2.stats.length; ++j) {
            b |= (itemInfo2.stats[j] < 0);
        }
        if (!b) {
            UiWidgets.drawWrappedText(graphics, 3, "M\u1ecdi l\u1ed7 \u0111\u00e3 c\u00f3 ng\u1ecdc. Th\u00e1o m\u1ed9t vi\u00ean (gi\u1eef c\u1ea5p, v\u00e0o t\u00fai ng\u1ecdc) \u0111\u1ec3 thay h\u1ec7 kh\u00e1c.", n + 8, n5, n3 - 16, false, 8017460);
            return;
        }
        GraphicsText.drawText(graphics, new StringBuffer().append("H\u1ec7 ng\u1ecdc m\u1edbi: ").append(ColorUtil.elementName(this.selectedSlot)).append(" (\u2212kh\u00e1ng ").append(ColorUtil.elementName(GemInlayScreen.resistances[this.selectedSlot])).append(")").toString(), n + 8, n5, 3, 3810322, 0);
        n5 += GraphicsText.getLineHeight(3) + 3;
        int clampToMinWidth3 = UiWidgets.clampToMinWidth(22);
        // At least one column, so the row count below never divides by zero. With 10 elements in 3
        // columns, that is 4 rows.
        final int max2 = Math.max(1, (n3 - 12 + spacing) / (UiWidgets.clampToMinWidth(60) + spacing));
        int n6 = (ColorUtil.elements.length + max2 - 1) / max2 * (clampToMinWidth3 + spacing);
        if (n5 + n6 > n2 + n4 - 4) {
            // Not enough room for the element grid: show a single previous/next selector instead
            final int max3 = Math.max(clampToMinWidth3, UiWidgets.clampToMinWidth(26));
            final int max4 = Math.max(max3, UiWidgets.clampToMinWidth(44));
            UiWidgets.drawStatusItem(graphics, n + 6, n5, max4, max3, "Tr\u01b0\u1edbc", 0, new PrevPageTask(this), "he-truoc");
            final int colorOf = ColorUtil.typeColor(this.selectedSlot);
            PanelRenderer.fillRoundRect(graphics, n + 6 + max4 + spacing, n5, n3 - 12 - 2 * (max4 + spacing), max3, max3 / 2, colorOf);
            GraphicsText.drawTextCentered(graphics, new StringBuffer().append("Ng\u1ecdc ").append(ColorUtil.elementName(this.selectedSlot)).toString(), n + n3 / 2, n5, max3, 1, 16777215, 2);
            UiWidgets.drawStatusItem(graphics, n + n3 - 6 - max4, n5, max4, max3, "Sau", 0, new NextPageTask(this), "he-sau");
            n6 = max3 + spacing;
            // A zero height turns off the grid loop and leaves one row of space for the selector.
            clampToMinWidth3 = 0;
        }
        for (int k = 0; clampToMinWidth3 > 0 && k < ColorUtil.elements.length; ++k) {
            // Per-cell copy so each SetPageTask keeps its own element index.
            final int n8 = k;
            final int n9 = n + 6 + k % max2 * (calcSlotWidth(n3, spacing, max2) + spacing);
            final int n10 = n5 + k / max2 * (clampToMinWidth3 + spacing);
            final int calcSlotWidth = calcSlotWidth(n3, spacing, max2);
            // An element shows as chosen only while no bag gem is picked, because a bag gem takes
            // precedence.
            final boolean b2 = this.selectedSlot == k && this.bagSelected < 0;
            final int colorOf2 = ColorUtil.typeColor(k);
            PanelRenderer.fillRoundRect(graphics, n9, n10, calcSlotWidth, clampToMinWidth3, clampToMinWidth3 / 2, b2 ? colorOf2 : PanelRenderer.blendColor(colorOf2, 16777215, 1, 3));
            GraphicsText.drawTextCentered(graphics, GraphicsText.truncateText(ColorUtil.elementName(k), 5, calcSlotWidth - 6), n9 + calcSlotWidth / 2, n10, clampToMinWidth3, 5, b2 ? 16777215 : 3810322, 2);
            UiWidgets.drawClippedItem(graphics, n9, n10, calcSlotWidth, clampToMinWidth3, new SetPageTask(this, n8), new StringBuffer().append("he-").append(k).toString());
        }
        final int clampToMinWidth4 = UiWidgets.clampToMinWidth(22);
        int k = n5 + n6;
        // Bag chips are drawn only when the bag has entries and at least one row still fits.
        if (GemInlayScreen.bagItems.size() <= 0 || k + clampToMinWidth4 >= n2 + n4 - 4) {
            return;
        }
        GraphicsText.drawText(graphics, "Ho\u1eb7c l\u1ea5y t\u1eeb t\u00fai ng\u1ecdc:", n + 8, k, 3, 3810322, 0);
        k += GraphicsText.getLineHeight(3) + 3;
        int l = n + 6;
        int n11 = 0;
        while (n11 < GemInlayScreen.bagItems.size()) {
            final int n12 = n11;
            final int[] array = (int[])GemInlayScreen.bagItems.elementAt(n11);
            final String string = new StringBuffer().append(EnhanceStatus.titleText(array[0], array[1])).append((array[2] != 0) ? " (m\u00e0i)" : "").append(" \u00d7").append(array[3]).toString();
            // A single row of chips; the first chip that would overflow ends the row, so later
            // entries are not shown.
            if (l + (GraphicsText.getTextWidth(string, 1) + 20) > n + n3 - 6) {
                break;
            }
            l += UiWidgets.drawChipButton(graphics, l, k, string, this.bagSelected == n11, new ToggleSelectionTask(this, n12), new StringBuffer().append("tui-").append(n11).toString()) + spacing;
            ++n11;
        }
    }
    
    /**
     * n is the socket index. stats, values and flags are parallel arrays indexed by it.
     */
    void paintSocketRow(final Graphics graphics, final ItemInfo2 itemInfo2, final int n, final int n2, final int n3, final int n4, final int n5) {
        PanelRenderer.fillRoundRect(graphics, n2, n3, n4, n5, 10, 13214826);
        PanelRenderer.fillRoundRect(graphics, n2 + 1, n3 + 1, n4 - 2, n5 - 2, 9, 15191964);
        final int min = Math.min(n5 / 2 - 4, UiWidgets.clampToMinWidth(14));
        final int n6 = n2 + 6 + min;
        final int n7 = n3 + n5 / 2;
        final int clampToMinWidth = UiWidgets.clampToMinWidth(26);
        final int n8 = n3 + n5 - clampToMinWidth - 4;
        final int n9 = n2 + 2 * min + 14;
        if (itemInfo2.stats[n] < 0) {
            PanelRenderer.fillRoundRect(graphics, n6 - min, n7 - min, 2 * min, 2 * min, min, 13214826);
            PanelRenderer.fillRoundRect(graphics, n6 - min + 2, n7 - min + 2, 2 * min - 4, 2 * min - 4, min - 2, 15917236);
            // A picked bag gem is inlaid instead of a new level-1 gem of selectedSlot, which would
            // cost upgradeCosts[1].
            final int[] array = (this.bagSelected >= 0 && this.bagSelected < GemInlayScreen.bagItems.size()) ? ((int[])GemInlayScreen.bagItems.elementAt(this.bagSelected)) : null;
            GraphicsText.drawText(graphics, new StringBuffer().append("L\u1ed7 ").append(n + 1).append(": tr\u1ed1ng").toString(), n9, n3 + 4, 1, 3810322, 0);
            UiWidgets.drawStatusItem(graphics, n9, n8, n2 + n4 - 6 - n9, clampToMinWidth, (array != null) ? new StringBuffer().append("Kh\u1ea3m ").append(EnhanceStatus.titleText(array[0], array[1])).append(" (mi\u1ec5n ph\u00ed)").toString() : new StringBuffer().append("Kh\u1ea3m Ng\u1ecdc ").append(ColorUtil.elementName(this.selectedSlot)).append(" 1 \u00b7 ").append(CurrencyHelper.formatGrouped(GemInlayScreen.upgradeCosts[1])).append(" xu").toString(), 1, new SubmitTask(this, array, itemInfo2, n), new StringBuffer().append("kham-").append(n).toString());
            return;
        }
        final int colorOf = ColorUtil.typeColor(itemInfo2.stats[n]);
        PanelRenderer.fillRoundRectGradient(graphics, n6 - min, n7 - min, 2 * min, 2 * min, min, PanelRenderer.blendColor(colorOf, 16777215, 2, 5), colorOf);
        GraphicsText.drawTextCentered(graphics, String.valueOf(itemInfo2.values[n]), n6, n7 - min, 2 * min, 1, 16777215, 2);
        GraphicsText.drawText(graphics, GraphicsText.truncateText(new StringBuffer().append("L\u1ed7 ").append(n + 1).append(": ").append(EnhanceStatus.titleText(itemInfo2.stats[n], itemInfo2.values[n])).append(itemInfo2.flags[n] ? " (\u0111\u00e3 m\u00e0i)" : "").append(" \u00b7 \u2212kh\u00e1ng ").append(ColorUtil.elementName(GemInlayScreen.resistances[itemInfo2.stats[n]])).toString(), 1, n2 + n4 - 8 - n9), n9, n3 + 4, 1, 3810322, 0);
        final int spacing = UiWidgets.spacing();
        // The three action buttons share the width left of the text column equally.
        final int n10 = (n2 + n4 - 6 - n9 - 2 * spacing) / 3;
        // Level 10 is the cap, and the cost index is clamped to 10 to stay inside upgradeCosts.
        final boolean b = itemInfo2.values[n] >= 10;
        UiWidgets.drawStatusItem(graphics, n9, n8, n10, clampToMinWidth, b ? "C\u1ea5p t\u1ed1i \u0111a" : new StringBuffer().append("N\u00e2ng \u00b7 ").append(CurrencyHelper.formatShort(GemInlayScreen.upgradeCosts[Math.min(10, itemInfo2.values[n] + 1)])).toString(), b ? 3 : 1, new ApplyItemTask(this, itemInfo2, n), new StringBuffer().append("nang-").append(n).toString());
        UiWidgets.drawStatusItem(graphics, n9 + n10 + spacing, n8, n10, clampToMinWidth, new StringBuffer().append("Th\u00e1o \u00b7 ").append(CurrencyHelper.formatShort(GemInlayScreen.removeCost)).toString(), 0, new DropItemTask(this, itemInfo2, n), new StringBuffer().append("thao-").append(n).toString());
        UiWidgets.drawStatusItem(graphics, n9 + 2 * (n10 + spacing), n8, n10, clampToMinWidth, itemInfo2.flags[n] ? "\u0110\u00e3 m\u00e0i" : new StringBuffer().append("M\u00e0i \u00b7 ").append(CurrencyHelper.formatShort(GemInlayScreen.polishCost)).toString(), itemInfo2.flags[n] ? 3 : 0, new ItemCommandTask(this, itemInfo2, n), new StringBuffer().append("mai-").append(n).toString());
    }
    
    void paintBag(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final Vector bagItems = GemInlayScreen.bagItems;
        if (bagItems.size() == 0) {
            UiWidgets.drawTitledCard(graphics, n, n2, n3, n4, "T\u00fai ng\u1ecdc tr\u1ed1ng", "Ng\u1ecdc th\u00e1o kh\u1ecfi trang b\u1ecb (gi\u1eef nguy\u00ean c\u1ea5p) n\u1eb1m \u1edf \u0111\u00e2y, kh\u1ea3m l\u1ea1i v\u00e0o m\u00f3n kh\u00e1c mi\u1ec5n ph\u00ed.");
            return;
        }
        UiWidgets.drawScrollableList(graphics, this.scroller, n, n2 + 2, n3, n4 - 4, bagItems.size(), UiWidgets.smallButtonSize(), new ItemRowRenderer(this, bagItems));
    }
}

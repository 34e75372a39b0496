/*
 * Shows the gem-inlay screen. It works on one shared data set that readData parses from the server
 * stream and applyData installs in static fields. paintContent picks one view: a loading card, the
 * bag tab, the detail of one piece of equipment, or the scrollable equipment list drawn row by row
 * through GemListRenderer. In the detail view, each socket row and the element grid register task
 * objects for their buttons. Actions go out through sendAction, which canAct limits to one per 5
 * seconds until the next data arrives. selectedGem, selectedSlot and bagSelected are per-instance
 * selections that applyData keeps valid when the data is replaced.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Gem-inlay screen: lists socketed equipment and the gem bag, and sends inlay actions through EnhanceStatus.
public final class GemInlayScreen extends MenuScreen
{
    /**
     * Created on first use by getInstance; readData and applyData work on this shared instance.
     */
    public static GemInlayScreen instance;
    /**
     * Equipment with sockets, as ItemInfo2 entries in server order; selectedGem indexes this list.
     */
    static Vector gems;
    /**
     * Bag entries as int[4]: element, level, a polished flag (nonzero) and a count.
     */
    static Vector bagItems;
    /**
     * Costs indexed by level 1..10; slot 0 is never filled by readData.
     */
    static int[] upgradeCosts;
    static int removeCost;
    static int polishCost;
    static int[] resistances;
    static boolean loaded;
    static boolean rateLimited;
    /**
     * Time of the last accepted action, compared against the 5-second window in canAct.
     */
    static long lastActionTime;
    /**
     * Index into gems of the equipment shown in detail; -1 shows the list view.
     */
    int selectedGem;
    /**
     * Element index for a newly bought gem, used by the grid, the selector and the empty-socket
     * button.
     */
    int selectedSlot;
    /**
     * Index into bagItems of the gem chosen for the next inlay; -1 means a new gem of selectedSlot
     * is bought.
     */
    int bagSelected;
    
    static {
        // Starting with empty vectors and full-size arrays lets painting and lookups run before
        // the first readData.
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
    
    static void readData(final DataInputStream dataInputStream) throws IOException {
        // Wire format: a count byte, then for each piece of equipment three shorts, a UTF name,
        // three bytes and a socket count, each socket holding an element byte, a level byte and a
        // polished byte. After that come bag entries, costs, the remove and polish costs, and
        // resistances.
        final int itemCount = dataInputStream.readUnsignedByte();
        final Vector<ItemInfo2> newGems = new Vector<ItemInfo2>();
        for (int i = 0; i < itemCount; ++i) {
            final ItemInfo2 itemInfo2 = new ItemInfo2();
            itemInfo2.typeId = dataInputStream.readShort();
            itemInfo2.quantity = dataInputStream.readShort();
            itemInfo2.level = dataInputStream.readShort();
            itemInfo2.name = dataInputStream.readUTF();
            itemInfo2.durability = dataInputStream.readByte();
            // Shown after the name as " +N" when positive.
            itemInfo2.price = dataInputStream.readByte();
            itemInfo2.locked = (dataInputStream.readByte() != 0);
            final int socketCount = dataInputStream.readUnsignedByte();
            itemInfo2.stats = new int[socketCount];
            itemInfo2.values = new int[socketCount];
            itemInfo2.flags = new boolean[socketCount];
            for (int j = 0; j < socketCount; ++j) {
                // A negative element byte marks an empty socket; the painting code tests for stats
                // < 0.
                itemInfo2.stats[j] = dataInputStream.readByte();
                itemInfo2.values[j] = dataInputStream.readUnsignedByte();
                itemInfo2.flags[j] = (dataInputStream.readByte() != 0);
            }
            newGems.addElement(itemInfo2);
        }
        final int bagCount = dataInputStream.readUnsignedByte();
        final Vector newBagItems = new Vector();
        for (int k = 0; k < bagCount; ++k) {
            // Element is read signed, while level and the polished flag are read unsigned and the
            // count is a short.
            newBagItems.addElement(new int[] { dataInputStream.readByte(), dataInputStream.readUnsignedByte(), dataInputStream.readUnsignedByte(), dataInputStream.readShort() });
        }
        final int costCount = dataInputStream.readUnsignedByte();
        final int[] newUpgradeCosts = new int[11];
        // Costs are numbered from 1. Every announced int is read so the stream stays aligned, but
        // only levels 1..10 are stored. With costCount 12, levels 11 and 12 are read and dropped.
        for (int level = 1; level <= costCount; ++level) {
            final int cost = dataInputStream.readInt();
            if (level < newUpgradeCosts.length) {
                newUpgradeCosts[level] = cost;
            }
        }
        final int newRemoveCost = dataInputStream.readInt();
        final int newPolishCost = dataInputStream.readInt();
        final int resistanceCount = dataInputStream.readUnsignedByte();
        final int[] newResistances = new int[18];
        // As with costs, entries past index 17 are consumed and dropped, and missing ones stay 0.
        for (int element = 0; element < resistanceCount; ++element) {
            final byte resistance = dataInputStream.readByte();
            if (element < newResistances.length) {
                newResistances[element] = resistance;
            }
        }
        applyData(newGems, newBagItems, newUpgradeCosts, newRemoveCost, newPolishCost, newResistances);
        // A fresh data set lifts the rate limit, so the next action can be sent without waiting
        // out the 5 seconds.
        GemInlayScreen.rateLimited = false;
        if (Game.currentScreen != getInstance()) {
            // When the screen is not showing, it reopens on the list view instead of an old detail
            // view.
            getInstance().selectedGem = -1;
            getInstance().resetState();
        }
    }
    
    static void applyData(final Vector gems, final Vector bagItems, final int[] upgradeCosts, final int removeCost, final int polishCost, final int[] resistances) {
        int typeId = -1;
        // selectedGem still indexes the old list at this point, so the selected item's typeId is
        // taken before the swap.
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
            // The selection follows the item by typeId into the new list. If several entries share
            // that typeId, the last one wins, and if none matches, the list view shows.
            for (int gemIndex = 0; typeId >= 0 && gemIndex < gems.size(); ++gemIndex) {
                if (((ItemInfo2)gems.elementAt(gemIndex)).typeId == typeId) {
                    GemInlayScreen.instance.selectedGem = gemIndex;
                }
            }
            // A bag selection that falls past the end of the new bag is dropped rather than left
            // dangling.
            if (GemInlayScreen.instance.bagSelected >= GemInlayScreen.bagItems.size()) {
                GemInlayScreen.instance.bagSelected = -1;
            }
        }
    }
    
    protected String getTitle() {
        return "Kh\u1ea3m ng\u1ecdc h\u1ec7";
    }
    
    protected String[] getMenuItems() {
        // The second entry carries the bag's total gem count in parentheses, recomputed on every
        // call.
        return new String[] { "Trang b\u1ecb", new StringBuffer().append("T\u00fai ng\u1ecdc (").append(totalBagCount()).append(")").toString() };
    }
    
    static int totalBagCount() {
        int total = 0;
        for (int i = 0; i < GemInlayScreen.bagItems.size(); ++i) {
            // Adds up the count field of each entry, so two entries holding 3 and 2 give 5, not 2.
            total += ((int[])GemInlayScreen.bagItems.elementAt(i))[3];
        }
        return total;
    }
    
    protected int getHeaderHeight() {
        return GraphicsText.isLargeScreen() ? 600 : 520;
    }
    
    protected void onBack() {
        // The first back press leaves the detail view; only a press from the list view closes the
        // screen.
        if (this.selectedGem >= 0) {
            this.selectedGem = -1;
        }
        else {
            this.close();
        }
    }
    
    static boolean canAct() {
        // Blocked for 5000 ms after an accepted action unless readData has cleared rateLimited. An
        // action at t = 0 refuses others until t = 5000 or the next data reply, whichever comes
        // first.
        if (GemInlayScreen.rateLimited && System.currentTimeMillis() - GemInlayScreen.lastActionTime < 5000L) {
            return false;
        }
        // Checking also arms the limit, so each true result starts a new 5-second window.
        GemInlayScreen.rateLimited = true;
        GemInlayScreen.lastActionTime = System.currentTimeMillis();
        return true;
    }
    
    static void sendAction(final int subCommand, final int[] values, final int[] widths) {
        if (canAct()) {
            // Calls that fall inside the window are dropped without notice.
            EnhanceStatus.sendEnhance(subCommand, values, widths);
        }
    }
    
    protected void paintContent(final Graphics graphics, final int x, final int y, final int width, final int height) {
        if (!GemInlayScreen.loaded) {
            UiWidgets.drawTitledCard(graphics, x, y, width, height, "\u0110ang t\u1ea3i...", null);
            return;
        }
        // The second menu entry always shows the bag, whatever the equipment selection.
        if (this.selectedIndex == 1) {
            this.paintBag(graphics, x, y, width, height);
            return;
        }
        // Range-checked because applyData can shrink gems while a detail view is open.
        if (this.selectedGem >= 0 && this.selectedGem < GemInlayScreen.gems.size()) {
            this.paintGemDetail(graphics, x, y, width, height, (ItemInfo2)GemInlayScreen.gems.elementAt(this.selectedGem));
            return;
        }
        final Vector gems = GemInlayScreen.gems;
        if (gems.size() == 0) {
            UiWidgets.drawTitledCard(graphics, x, y, width, height, "Ch\u01b0a c\u00f3 trang b\u1ecb c\u00f3 l\u1ed7 ng\u1ecdc", "Trang b\u1ecb Th\u01b0\u1eddng / Hi\u1ebfm c\u00f3 1 l\u1ed7, Qu\u00fd / S\u1eed thi 2 l\u1ed7, Huy\u1ec1n tho\u1ea1i 3 l\u1ed7.");
            return;
        }
        final int spacing = UiWidgets.spacing();
        // The list starts below the returned y of the wrapped text plus one spacing, and fills the
        // rest of the area less 2 px.
        final int listY = UiWidgets.drawWrappedText(graphics, 3, "M\u1ed7i c\u1ea5p ng\u1ecdc: +1% ch\u1ec9 s\u1ed1 m\u00f3n (t\u1ed1i \u0111a 10% m\u1ed7i m\u00f3n), +1,5\u2030 s\u00e1t th\u01b0\u01a1ng h\u1ec7 \u0111\u00f3; \u0111\u1ed5i l\u1ea1i \u22121\u2030 kh\u00e1ng h\u1ec7 kh\u1eafc. Ch\u1ea1m m\u1ed9t m\u00f3n \u0111\u1ec3 kh\u1ea3m.", x + 4, y + 2, width - 8, false, 8017460) + spacing;
        UiWidgets.drawScrollableList(graphics, this.scroller, x, listY, width, y + height - 2 - listY, gems.size(), UiWidgets.smallButtonSize(), new GemListRenderer(this, gems));
    }
    
    static void paintGemCell(final Graphics graphics, final ItemInfo2 itemInfo2, final int x, final int y, final int rowWidth, final int width) {
        // width serves as the row height here: GemListRenderer passes its cell height, so the icon
        // box is a square inset 3 px.
        final int iconSize = width - 6;
        PanelRenderer.fillRoundRect(graphics, x + 3, y + 3, iconSize, iconSize, 10, 14862740);
        final int iconIndex = ColorUtil.rarityColor(itemInfo2.durability);
        if (iconIndex >= 0) {
            ColorUtil.drawRarityFrame(graphics, x + 3, y + 3, iconSize, iconIndex);
        }
        if (itemInfo2.level >= 0) {
            // Icons scale by iconSize / 22 once the box is at least 26 px, so a 44 px box draws at
            // 2.0; smaller boxes draw at 1.0.
            UiWidgets.drawIcon(graphics, (short)itemInfo2.level, x + 3 + iconSize / 2, y + 3 + iconSize / 2, (iconSize >= 26) ? (iconSize / 22.0f) : 1.0f);
        }
        // Socket circles are right-aligned with a pitch of 2r+4. For width 46, r is 9, the pitch
        // is 22, and three sockets take 66 px, which is also taken off the name's space.
        final int radius = Math.max(5, (width - 10) / 4);
        final int socketsWidth = itemInfo2.stats.length * (2 * radius + 4);
        Fonts.regular.drawString(graphics, PanelRenderer.ellipsize(Fonts.regular, new StringBuffer().append(itemInfo2.name).append((itemInfo2.price > 0) ? new StringBuffer().append(" +").append(itemInfo2.price).toString() : "").toString(), rowWidth - iconSize - 20 - socketsWidth), x + iconSize + 9, y + 2, 0);
        Fonts.small.drawString(graphics, itemInfo2.locked ? "\u0110ang m\u1eb7c" : "Trong h\u00e0nh trang", x + iconSize + 9, y + 3 + Fonts.regular.getHeight(), 0);
        for (int i = 0; i < itemInfo2.stats.length; ++i) {
            final int socketX = x + rowWidth - 8 - socketsWidth + i * (2 * radius + 4) + radius;
            final int socketY = y + width / 2;
            if (itemInfo2.stats[i] < 0) {
                PanelRenderer.fillRoundRect(graphics, socketX - radius, socketY - radius, 2 * radius, 2 * radius, radius, 13214826);
                PanelRenderer.fillRoundRect(graphics, socketX - radius + 2, socketY - radius + 2, 2 * radius - 4, 2 * radius - 4, radius - 2, 15917236);
            }
            else {
                PanelRenderer.fillRoundRectGradient(graphics, socketX - radius, socketY - radius, 2 * radius, 2 * radius, radius, PanelRenderer.blendColor(ColorUtil.typeColor(itemInfo2.stats[i]), 16777215, 2, 5), ColorUtil.typeColor(itemInfo2.stats[i]));
                GraphicsText.drawTextCentered(graphics, String.valueOf(itemInfo2.values[i]), socketX, socketY - radius, 2 * radius, 5, 16777215, 2);
            }
        }
    }
    
    static int calcSlotWidth(final int width, final int gap, final int columns) {
        // Splits the width, less 12 px of margin and the gaps, among the columns; width 300, gap 4
        // and 3 columns give (300-12-8)/3 = 93.
        return (width - 12 - (columns - 1) * gap) / columns;
    }
    
    void paintGemDetail(final Graphics graphics, final int x, final int y, final int width, final int height, final ItemInfo2 itemInfo2) {
        final int spacing = UiWidgets.spacing();
        UiWidgets.drawPanel(graphics, x, y, width, height);
        final int backButtonSize = UiWidgets.clampToMinWidth(26);
        UiWidgets.drawArrowButton(graphics, x + 4, y + 4, backButtonSize, new ClearSelectionTask(this));
        final int smallButtonSize = UiWidgets.smallButtonSize();
        paintGemCell(graphics, itemInfo2, x + backButtonSize + 8, y + 2, width - backButtonSize - 12, smallButtonSize);
        // Socket rows start below the taller of the back button and the item cell.
        int rowY = y + 4 + Math.max(backButtonSize, smallButtonSize) + spacing;
        final int buttonHeight = UiWidgets.clampToMinWidth(26);
        // Each row is tall enough for a text line over a button plus 10 px, and never shorter than
        // a list row.
        final int socketRowHeight = Math.max(smallButtonSize, GraphicsText.getLineHeight(1) + buttonHeight + 10);
        for (int i = 0; i < itemInfo2.stats.length; ++i) {
            this.paintSocketRow(graphics, itemInfo2, i, x + 6, rowY, width - 12, socketRowHeight);
            rowY += socketRowHeight + spacing;
        }
        boolean hasEmptySocket = false;
        for (int j = 0; j < itemInfo2.stats.length; ++j) {
            hasEmptySocket |= (itemInfo2.stats[j] < 0);
        }
        // With no empty socket, only a note is shown, so the element choice and bag chips appear
        // only while something can be inlaid.
        if (!hasEmptySocket) {
            UiWidgets.drawWrappedText(graphics, 3, "M\u1ecdi l\u1ed7 \u0111\u00e3 c\u00f3 ng\u1ecdc. Th\u00e1o m\u1ed9t vi\u00ean (gi\u1eef c\u1ea5p, v\u00e0o t\u00fai ng\u1ecdc) \u0111\u1ec3 thay h\u1ec7 kh\u00e1c.", x + 8, rowY, width - 16, false, 8017460);
            return;
        }
        // The heading names the new gem's element and the element looked up for it in resistances.
        GraphicsText.drawText(graphics, new StringBuffer().append("H\u1ec7 ng\u1ecdc m\u1edbi: ").append(ColorUtil.elementName(this.selectedSlot)).append(" (\u2212kh\u00e1ng ").append(ColorUtil.elementName(GemInlayScreen.resistances[this.selectedSlot])).append(")").toString(), x + 8, rowY, 3, 3810322, 0);
        rowY += GraphicsText.getLineHeight(3) + 3;
        int cellHeight = UiWidgets.clampToMinWidth(22);
        // Fits as many columns of at least the minimum width as it can, and at least one. Width
        // 300, spacing 4 and a 60 px minimum give 292/64 = 4 columns.
        final int columns = Math.max(1, (width - 12 + spacing) / (UiWidgets.clampToMinWidth(60) + spacing));
        int gridHeight = (ColorUtil.elements.length + columns - 1) / columns * (cellHeight + spacing);
        if (rowY + gridHeight > y + height - 4) {
            // Not enough room for the element grid: show a single previous/next selector instead
            final int selectorHeight = Math.max(cellHeight, UiWidgets.clampToMinWidth(26));
            final int selectorWidth = Math.max(selectorHeight, UiWidgets.clampToMinWidth(44));
            UiWidgets.drawStatusItem(graphics, x + 6, rowY, selectorWidth, selectorHeight, "Tr\u01b0\u1edbc", 0, new PrevPageTask(this), "he-truoc");
            final int colorOf = ColorUtil.typeColor(this.selectedSlot);
            PanelRenderer.fillRoundRect(graphics, x + 6 + selectorWidth + spacing, rowY, width - 12 - 2 * (selectorWidth + spacing), selectorHeight, selectorHeight / 2, colorOf);
            GraphicsText.drawTextCentered(graphics, new StringBuffer().append("Ng\u1ecdc ").append(ColorUtil.elementName(this.selectedSlot)).toString(), x + width / 2, rowY, selectorHeight, 1, 16777215, 2);
            UiWidgets.drawStatusItem(graphics, x + width - 6 - selectorWidth, rowY, selectorWidth, selectorHeight, "Sau", 0, new NextPageTask(this), "he-sau");
            // The selector stands in for the grid, so gridHeight takes its height and cellHeight =
            // 0 skips the grid loop below.
            gridHeight = selectorHeight + spacing;
            cellHeight = 0;
        }
        for (int k = 0; cellHeight > 0 && k < ColorUtil.elements.length; ++k) {
            final int elementIndex = k;
            final int cellX = x + 6 + k % columns * (calcSlotWidth(width, spacing, columns) + spacing);
            final int cellY = rowY + k / columns * (cellHeight + spacing);
            final int cellWidth = calcSlotWidth(width, spacing, columns);
            // A cell is highlighted only while no bag gem is chosen, since a bag gem overrides
            // selectedSlot for the inlay.
            final boolean chosen = this.selectedSlot == k && this.bagSelected < 0;
            final int cellColor = ColorUtil.typeColor(k);
            PanelRenderer.fillRoundRect(graphics, cellX, cellY, cellWidth, cellHeight, cellHeight / 2, chosen ? cellColor : PanelRenderer.blendColor(cellColor, 16777215, 1, 3));
            GraphicsText.drawTextCentered(graphics, GraphicsText.truncateText(ColorUtil.elementName(k), 5, cellWidth - 6), cellX + cellWidth / 2, cellY, cellHeight, 5, chosen ? 16777215 : 3810322, 2);
            UiWidgets.drawClippedItem(graphics, cellX, cellY, cellWidth, cellHeight, new SetPageTask(this, elementIndex), new StringBuffer().append("he-").append(k).toString());
        }
        final int chipHeight = UiWidgets.clampToMinWidth(22);
        int chipY = rowY + gridHeight;
        // Bag chips are skipped when the bag is empty or when not even one chip row fits above the
        // bottom margin.
        if (GemInlayScreen.bagItems.size() <= 0 || chipY + chipHeight >= y + height - 4) {
            return;
        }
        GraphicsText.drawText(graphics, "Ho\u1eb7c l\u1ea5y t\u1eeb t\u00fai ng\u1ecdc:", x + 8, chipY, 3, 3810322, 0);
        chipY += GraphicsText.getLineHeight(3) + 3;
        int chipX = x + 6;
        int bagIndex = 0;
        while (bagIndex < GemInlayScreen.bagItems.size()) {
            final int toggledIndex = bagIndex;
            final int[] entry = (int[])GemInlayScreen.bagItems.elementAt(bagIndex);
            final String label = new StringBuffer().append(EnhanceStatus.titleText(entry[0], entry[1])).append((entry[2] != 0) ? " (m\u00e0i)" : "").append(" \u00d7").append(entry[3]).toString();
            // Chips fill one row from the left. The first one whose estimated width (text plus 20)
            // would cross the right margin ends the row, and all later entries stay hidden.
            if (chipX + (GraphicsText.getTextWidth(label, 1) + 20) > x + width - 6) {
                break;
            }
            // drawChipButton returns the drawn width, which moves the next chip along by that
            // width plus spacing.
            chipX += UiWidgets.drawChipButton(graphics, chipX, chipY, label, this.bagSelected == bagIndex, new ToggleSelectionTask(this, toggledIndex), new StringBuffer().append("tui-").append(bagIndex).toString()) + spacing;
            ++bagIndex;
        }
    }
    
    /**
     * socket is the socket index. stats, values and flags are parallel arrays indexed by it.
     */
    void paintSocketRow(final Graphics graphics, final ItemInfo2 itemInfo2, final int socket, final int x, final int y, final int width, final int height) {
        // The second, smaller fill inset 1 px leaves a 1 px border of the first color.
        PanelRenderer.fillRoundRect(graphics, x, y, width, height, 10, 13214826);
        PanelRenderer.fillRoundRect(graphics, x + 1, y + 1, width - 2, height - 2, 9, 15191964);
        // The circle shrinks with short rows so it keeps 4 px of room above and below.
        final int radius = Math.min(height / 2 - 4, UiWidgets.clampToMinWidth(14));
        final int circleX = x + 6 + radius;
        final int circleY = y + height / 2;
        final int buttonHeight = UiWidgets.clampToMinWidth(26);
        final int buttonY = y + height - buttonHeight - 4;
        final int textX = x + 2 * radius + 14;
        if (itemInfo2.stats[socket] < 0) {
            PanelRenderer.fillRoundRect(graphics, circleX - radius, circleY - radius, 2 * radius, 2 * radius, radius, 13214826);
            PanelRenderer.fillRoundRect(graphics, circleX - radius + 2, circleY - radius + 2, 2 * radius - 4, 2 * radius - 4, radius - 2, 15917236);
            // A chosen bag gem is inlaid for free; otherwise the button offers a new level-1 gem
            // of selectedSlot priced from upgradeCosts[1]. SubmitTask receives null in that case.
            final int[] bagGem = (this.bagSelected >= 0 && this.bagSelected < GemInlayScreen.bagItems.size()) ? ((int[])GemInlayScreen.bagItems.elementAt(this.bagSelected)) : null;
            GraphicsText.drawText(graphics, new StringBuffer().append("L\u1ed7 ").append(socket + 1).append(": tr\u1ed1ng").toString(), textX, y + 4, 1, 3810322, 0);
            UiWidgets.drawStatusItem(graphics, textX, buttonY, x + width - 6 - textX, buttonHeight, (bagGem != null) ? new StringBuffer().append("Kh\u1ea3m ").append(EnhanceStatus.titleText(bagGem[0], bagGem[1])).append(" (mi\u1ec5n ph\u00ed)").toString() : new StringBuffer().append("Kh\u1ea3m Ng\u1ecdc ").append(ColorUtil.elementName(this.selectedSlot)).append(" 1 \u00b7 ").append(CurrencyHelper.formatGrouped(GemInlayScreen.upgradeCosts[1])).append(" xu").toString(), 1, new SubmitTask(this, bagGem, itemInfo2, socket), new StringBuffer().append("kham-").append(socket).toString());
            return;
        }
        final int colorOf = ColorUtil.typeColor(itemInfo2.stats[socket]);
        PanelRenderer.fillRoundRectGradient(graphics, circleX - radius, circleY - radius, 2 * radius, 2 * radius, radius, PanelRenderer.blendColor(colorOf, 16777215, 2, 5), colorOf);
        GraphicsText.drawTextCentered(graphics, String.valueOf(itemInfo2.values[socket]), circleX, circleY - radius, 2 * radius, 1, 16777215, 2);
        GraphicsText.drawText(graphics, GraphicsText.truncateText(new StringBuffer().append("L\u1ed7 ").append(socket + 1).append(": ").append(EnhanceStatus.titleText(itemInfo2.stats[socket], itemInfo2.values[socket])).append(itemInfo2.flags[socket] ? " (\u0111\u00e3 m\u00e0i)" : "").append(" \u00b7 \u2212kh\u00e1ng ").append(ColorUtil.elementName(GemInlayScreen.resistances[itemInfo2.stats[socket]])).toString(), 1, x + width - 8 - textX), textX, y + 4, 1, 3810322, 0);
        final int spacing = UiWidgets.spacing();
        // Three equal buttons share the width to the right of the circle, less two gaps.
        final int buttonWidth = (x + width - 6 - textX - 2 * spacing) / 3;
        final boolean atMaxLevel = itemInfo2.values[socket] >= 10;
        // The upgrade cost is for the next level, capped at index 10. At level 10 or more, the
        // max-level label and style 3 appear, but the ApplyItemTask is still attached.
        UiWidgets.drawStatusItem(graphics, textX, buttonY, buttonWidth, buttonHeight, atMaxLevel ? "C\u1ea5p t\u1ed1i \u0111a" : new StringBuffer().append("N\u00e2ng \u00b7 ").append(CurrencyHelper.formatShort(GemInlayScreen.upgradeCosts[Math.min(10, itemInfo2.values[socket] + 1)])).toString(), atMaxLevel ? 3 : 1, new ApplyItemTask(this, itemInfo2, socket), new StringBuffer().append("nang-").append(socket).toString());
        UiWidgets.drawStatusItem(graphics, textX + buttonWidth + spacing, buttonY, buttonWidth, buttonHeight, new StringBuffer().append("Th\u00e1o \u00b7 ").append(CurrencyHelper.formatShort(GemInlayScreen.removeCost)).toString(), 0, new DropItemTask(this, itemInfo2, socket), new StringBuffer().append("thao-").append(socket).toString());
        // A polished socket shows its done label in style 3; the ItemCommandTask is attached
        // either way.
        UiWidgets.drawStatusItem(graphics, textX + 2 * (buttonWidth + spacing), buttonY, buttonWidth, buttonHeight, itemInfo2.flags[socket] ? "\u0110\u00e3 m\u00e0i" : new StringBuffer().append("M\u00e0i \u00b7 ").append(CurrencyHelper.formatShort(GemInlayScreen.polishCost)).toString(), itemInfo2.flags[socket] ? 3 : 0, new ItemCommandTask(this, itemInfo2, socket), new StringBuffer().append("mai-").append(socket).toString());
    }
    
    void paintBag(final Graphics graphics, final int x, final int y, final int width, final int height) {
        final Vector bagItems = GemInlayScreen.bagItems;
        if (bagItems.size() == 0) {
            UiWidgets.drawTitledCard(graphics, x, y, width, height, "T\u00fai ng\u1ecdc tr\u1ed1ng", "Ng\u1ecdc th\u00e1o kh\u1ecfi trang b\u1ecb (gi\u1eef nguy\u00ean c\u1ea5p) n\u1eb1m \u1edf \u0111\u00e2y, kh\u1ea3m l\u1ea1i v\u00e0o m\u00f3n kh\u00e1c mi\u1ec5n ph\u00ed.");
            return;
        }
        // Rows come from ItemRowRenderer over the same shared bag vector used for the chips.
        UiWidgets.drawScrollableList(graphics, this.scroller, x, y + 2, width, height - 4, bagItems.size(), UiWidgets.smallButtonSize(), new ItemRowRenderer(this, bagItems));
    }
}

/*
 * Keeps the client-side state of a decoration catalogue and draws its screen. handlePacket takes
 * incoming packets of type -116: op 0 rebuilds the tiers, items and scores through readCatalog,
 * and op 1 shows a notice and drops the trial selection on error. User actions reach the server
 * through sendAction, and requestRefresh rate-limits catalogue requests. selectedKind and
 * selectedLevel hold a trial selection: drawItemCell highlights it, drawTrialBar shows it and
 * applyPreview applies it to a copy of a character's appearance. selectedTier picks the open tab,
 * the tier header and which items are listed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DecorManager {
    /**
     * Tab captions. SelectTabAction stores a caption's index in selectedTier, and drawItemList
     * shows the outfit menu instead of the catalogue for index 4.
     */
    public static final String[] tabNames;
    /**
     * readCatalog replaces this as a whole array and never edits it in place; drawTierHeader
     * indexes it by selectedTier only after a bounds check.
     */
    public static DecorTier[] tiers;
    /**
     * Shared list of DecorItem; readCatalog and getItemsByTier both lock it while touching its
     * contents.
     */
    public static final Vector items;
    /**
     * Only readCatalog sets this and the next two values, from unsigned shorts; drawTierHeader
     * shows all three through formatPercent.
     */
    public static int currentScore;
    public static int maxScore;
    public static int titleLevel;
    /**
     * Stays false until the first catalogue arrives; while it is false, drawItemList calls
     * requestRefresh on each draw and shows a loading card.
     */
    public static boolean loaded;
    /**
     * Time of the last catalogue request in milliseconds; it starts at 0, so the first
     * requestRefresh sends.
     */
    public static long lastRequestTime;
    /**
     * Index of the open tab; it also indexes tiers and is compared with DecorItem.category to
     * filter the list.
     */
    public static int selectedTier;
    /**
     * Scroll position of the item list; SelectTabAction resets it to 0.
     */
    static final Scroller listCursor;
    /**
     * Category of the trial item, or -1 for none. applyPreview and drawTrialBar do nothing while
     * it is negative, and item categories are unsigned bytes, so -1 never matches a cell.
     */
    public static int selectedKind;
    /**
     * Style id of the trial item; together with selectedKind it identifies the selection.
     */
    public static int selectedLevel;
    public static String selectedName;
    /**
     * Appearance saved by beginPreview and put back by endPreview.
     */
    private static CharacterStats savedPreview;
    
    public DecorManager() {
        super();
    }
    
    /**
     * Returns true for every packet of type -116, even when the op is unknown or reading fails,
     * because any Throwable is discarded; packets of other types are left untouched and return
     * false.
     */
    public static boolean handlePacket(final CacheEntry2 packet) {
        if (packet.type != -116) {
            return false;
        }
        try {
            final DataInputStream input = packet.getInput();
            final int op = input.readUnsignedByte();
            if (op == 0) {
                readCatalog(input);
            } else if (op == 1) {
                // Op 1 carries an error flag byte and then a message. An empty message shows no
                // notice, but the error flag still clears the selection.
                final boolean err = input.readUnsignedByte() != 0;
                final String msg = input.readUTF();
                if (msg.length() > 0) {
                    if (err) {
                        NoticeHud.showWarning(msg);
                    } else {
                        NoticeHud.showInfo(msg);
                    }
                }
                if (err) {
                    clearSelection();
                }
            }
        }
        catch (Throwable t) {}
        return true;
    }
    
    /**
     * Parses everything into locals and assigns the static fields only at the end, so an
     * IOException part way leaves the previous tiers, scores and items unchanged. Each tier holds
     * id, name, bonus, bonusCap, a byte count of line id/label pairs, the current line index,
     * description and cooldown. Three scores, an item count and each item's fields follow, in the
     * order read below.
     */
    static void readCatalog(final DataInputStream input) throws IOException {
        final int tierCount = input.readUnsignedByte();
        final DecorTier[] newTiers = new DecorTier[tierCount];
        // One timestamp serves all tiers, so each tier's cooldown counts down from the moment this
        // catalogue was parsed.
        final long nowMs = System.currentTimeMillis();
        for (int i = 0; i < tierCount; ++i) {
            final DecorTier tier = new DecorTier();
            tier.id = input.readUTF();
            tier.name = input.readUTF();
            tier.bonus = input.readUnsignedShort();
            tier.bonusCap = input.readUnsignedShort();
            final int levelCount = input.readUnsignedByte();
            tier.lineIds = new String[levelCount];
            tier.lineLabels = new String[levelCount];
            for (int k = 0; k < levelCount; ++k) {
                tier.lineIds[k] = input.readUTF();
                tier.lineLabels[k] = input.readUTF();
            }
            tier.lineIndex = input.readUnsignedByte();
            tier.description = input.readUTF();
            tier.cooldownSeconds = input.readInt();
            tier.loadedAt = nowMs;
            newTiers[i] = tier;
        }
        final int newCurrentScore = input.readUnsignedShort();
        final int newMaxScore = input.readUnsignedShort();
        final int newTitleLevel = input.readUnsignedShort();
        final int itemCount = input.readUnsignedShort();
        final Vector snapshot = new Vector();
        for (int j = 0; j < itemCount; ++j) {
            final DecorItem item = new DecorItem();
            item.id = input.readUTF();
            item.category = input.readUnsignedByte();
            item.styleId = input.readUnsignedByte();
            item.name = input.readUTF();
            item.frame = input.readUnsignedByte();
            item.iconId = input.readUnsignedShort();
            item.state = input.readUnsignedByte();
            item.sourceText = input.readUTF();
            item.costText = input.readUTF();
            item.obtainType = input.readUnsignedByte();
            item.note = input.readUTF();
            snapshot.addElement(item);
        }
        // tiers and the scores are swapped without locking, while items is refilled under its
        // lock, so getItemsByTier never sees a half-cleared list.
        tiers = newTiers;
        currentScore = newCurrentScore;
        maxScore = newMaxScore;
        titleLevel = newTitleLevel;
        synchronized (items) {
            items.removeAllElements();
            for (int j = 0; j < snapshot.size(); ++j) {
                items.addElement(snapshot.elementAt(j));
            }
        }
        loaded = true;
    }
    
    /**
     * Builds a -116 packet whose body depends on op. Op 1 adds tier as a byte and name as UTF, op
     * 2 adds tier and level as bytes, ops 3 and above add only name, and op 0 or a negative op
     * sends just the op byte. A null name is written as an empty string. Any Throwable is dropped,
     * so failures are silent to the caller.
     */
    static void sendAction(final int op, final int tier, final int level, final String name) {
        try {
            final CacheEntry2 packet = new CacheEntry2(-116);
            packet.getOutput().writeByte(op);
            if (op == 1) {
                packet.getOutput().writeByte(tier);
                packet.getOutput().writeUTF((name == null) ? "" : name);
            }
            else if (op == 2) {
                packet.getOutput().writeByte(tier);
                packet.getOutput().writeByte(level);
            }
            else if (op >= 3) {
                packet.getOutput().writeUTF((name == null) ? "" : name);
            }
            GameClient.getInstance().connection.offer(packet);
            packet.close();
        }
        catch (Throwable t) {}
    }
    
    /**
     * Sends op 0 at most once per 3000 ms; a call inside that window returns without sending and
     * leaves lastRequestTime as it is.
     */
    public static void requestRefresh() {
        final long now = System.currentTimeMillis();
        if (now - DecorManager.lastRequestTime < 3000L) {
            return;
        }
        DecorManager.lastRequestTime = now;
        sendAction(0, 0, 0, null);
    }
    
    /**
     * Works as a toggle: choosing the item that already matches selectedKind and selectedLevel
     * clears the selection, and any other item replaces it. Matching uses category and styleId
     * rather than id, so two items that share both count as the same selection.
     */
    public static void selectItem(final DecorItem item) {
        if (DecorManager.selectedKind == item.category && DecorManager.selectedLevel == item.styleId) {
            clearSelection();
            return;
        }
        DecorManager.selectedKind = item.category;
        DecorManager.selectedLevel = item.styleId;
        DecorManager.selectedName = item.name;
    }
    
    /**
     * Kind -1 marks no selection, which applyPreview and drawTrialBar test for.
     */
    public static void clearSelection() {
        DecorManager.selectedKind = -1;
        DecorManager.selectedLevel = 0;
        DecorManager.selectedName = "";
    }
    
    /**
     * With no selection this returns base itself. Otherwise it writes into base.copy(), or into a
     * new CharacterStats when base is null. Kind 0 also clears bit 0x80 of baseLuck, and kinds 3 and
     * above all write extraD.
     */
    public static CharacterStats applyPreview(final CharacterStats base) {
        if (DecorManager.selectedKind < 0) {
            return base;
        }
        final CharacterStats result = (base == null) ? new CharacterStats() : base.copy();
        switch (DecorManager.selectedKind) {
            case 0: {
                result.extraA = DecorManager.selectedLevel;
                result.baseLuck &= ~0x80;
                break;
            }
            case 1: {
                result.extraB = DecorManager.selectedLevel;
                break;
            }
            case 2: {
                result.extraC = DecorManager.selectedLevel;
                break;
            }
            default: {
                result.extraD = DecorManager.selectedLevel;
                break;
            }
        }
        return result;
    }
    
    /**
     * Call beginPreview and endPreview in pairs. A second beginPreview saves the already previewed
     * style, which endPreview then restores. endPreview without a prior beginPreview sets
     * player.appearance to null.
     */
    public static void beginPreview(final PlayerState player) {
        DecorManager.savedPreview = player.appearance;
        player.appearance = applyPreview(DecorManager.savedPreview);
    }
    
    public static void endPreview(final PlayerState player) {
        player.appearance = DecorManager.savedPreview;
        DecorManager.savedPreview = null;
    }
    
    /**
     * Draws nothing without a selection. Otherwise it draws a pill with the trial text on the left
     * and, on the right, a button that runs ClearSelectionAction5. The button is at least twice
     * the row height wide and at least its caption width plus 20.
     */
    public static void drawTrialBar(final Graphics g, final int x, final int y, final int width) {
        if (DecorManager.selectedKind < 0) {
            return;
        }
        final int h = UiWidgets.clampToMinWidth(24);
        final String text = "\u0110ang th\u1eed: " + DecorManager.selectedName;
        final int btnW = Math.max(h * 2, GraphicsText.getTextWidth("B\u1ecf th\u1eed", 1) + 20);
        // The text gets the width left after the button and 24 px of padding, so a long name is
        // truncated instead of running under the button.
        final String shown = GraphicsText.truncateText(text, 1, width - btnW - 24);
        final int pillW = GraphicsText.getTextWidth(shown, 1) + 16;
        PanelRenderer.fillRoundRect(g, x + 4, y + 4, pillW, h, h / 2, 16771226);
        GraphicsText.drawTextCentered(g, shown, x + 4 + pillW / 2, y + 4, h, 1, 9067026, 2);
        UiWidgets.drawStatusItem(g, x + width - btnW - 4, y + 4, btnW, h, "B\u1ecf th\u1eed", 0, new ClearSelectionAction5(), "bo-thu");
    }
    
    // Value is in tenths of a percent.
    static String formatPercent(final int x100) {
        // Splits off the last digit: 125 gives whole 12 and frac 5, shown as 12,5%, while 50 gives
        // 5% with no decimal part.
        final int whole = x100 / 10;
        final int frac = x100 % 10;
        return (frac == 0) ? (whole + "%") : (whole + "," + frac + "%");
    }
    
    static String getTierLabel(final DecorTier tier) {
        // Returns an empty string when lineIndex falls outside lineLabels, which includes a tier
        // with no lines.
        return (tier.lineIndex >= 0 && tier.lineIndex < tier.lineLabels.length) ? tier.lineLabels[tier.lineIndex] : "";
    }
    
    /**
     * Returns a new array of the items whose category equals the argument, in list order. It
     * copies them while holding the items lock, and an unmatched category yields an empty array.
     */
    static DecorItem[] getItemsByTier(final int tier) {
        final Vector result = new Vector();
        synchronized (DecorManager.items) {
            for (int i = 0; i < DecorManager.items.size(); ++i) {
                final DecorItem item = (DecorItem)DecorManager.items.elementAt(i);
                if (item.category == tier) {
                    result.addElement(item);
                }
            }
        }
        final DecorItem[] out = new DecorItem[result.size()];
        result.copyInto(out);
        return out;
    }
    
    /**
     * Draws top to bottom: tab chips first, then one of four bodies. Tab 4 gives the rest of the
     * area to panel.drawOutfitMenu. Before the first catalogue arrives it shows a loading card and
     * asks for a refresh on each draw, which requestRefresh throttles. A tab with no items gets an
     * empty card; otherwise the tier header is drawn and the list fills what remains.
     */
    public static void drawItemList(final Graphics g, final int x, final int y, final int width, final int height, final MenuPanel panel) {
        final int margin = UiWidgets.spacing();
        // Tab actions are recreated on every draw; each SelectTabAction carries only its index.
        final Object[] actions = new Object[DecorManager.tabNames.length];
        for (int i = 0; i < DecorManager.tabNames.length; ++i) {
            actions[i] = new SelectTabAction(i);
        }
        final int headerHeight = UiWidgets.drawChipRow(g, x + 6, y + 4, width - 12, DecorManager.tabNames, DecorManager.selectedTier, actions);
        int cy = y + 4 + headerHeight + margin;
        if (DecorManager.selectedTier == 4) {
            panel.drawOutfitMenu(g, x, cy, width, y + height - cy);
            return;
        }
        if (!DecorManager.loaded) {
            requestRefresh();
            UiWidgets.drawTitledCard(g, x, cy, width, y + height - cy, "\u0110ang m\u1edf t\u1ee7 \u0111\u1ed3\u2026", "M\u00e1y ch\u1ee7 ch\u01b0a c\u00f3 t\u1ee7 \u0111\u1ed3 th\u00ec c\u1eadp nh\u1eadt b\u1ea3n m\u1edbi.");
            return;
        }
        cy = drawTierHeader(g, x + 6, cy, width - 12);
        final DecorItem[] list = getItemsByTier(DecorManager.selectedTier);
        if (list.length == 0) {
            UiWidgets.drawTitledCard(g, x, cy, width, y + height - cy, "Ch\u01b0a c\u00f3 m\u00f3n n\u00e0o", "S\u1ef1 ki\u1ec7n, th\u00e0nh t\u1ef1u v\u00e0 ch\u1ebf t\u1ea1o s\u1ebd m\u1edf th\u00eam.");
            return;
        }
        // Each row takes the largest of three heights: a small button plus 8, the minimum hit
        // region plus 10, or one style-1 line over two style-3 lines plus 8. drawItemCell draws
        // its note line only when that last height fits.
        final int rowHeight = Math.max(Math.max(UiWidgets.smallButtonSize() + 8, HitRegions.minRegion + 10), GraphicsText.getLineHeight(1) + 2 * GraphicsText.getLineHeight(3) + 8);
        // ItemCellRenderer maps each visible row index back into list, the array filtered above.
        UiWidgets.drawScrollableList(g, DecorManager.listCursor, x + 4, cy, width - 8, y + height - 4 - cy, list.length, rowHeight, new ItemCellRenderer(list));
    }
    
    /**
     * Returns the y where content below the header may start. It returns y itself when
     * selectedTier has no matching tier, for example when the catalogue has fewer tiers than there
     * are tabs.
     */
    static int drawTierHeader(final Graphics g, final int x, final int y, final int width) {
        if (DecorManager.selectedTier < 0 || DecorManager.selectedTier >= DecorManager.tiers.length) {
            return y;
        }
        final DecorTier tier = DecorManager.tiers[DecorManager.selectedTier];
        final int tierIndex = DecorManager.selectedTier;
        final int rowH = UiWidgets.clampToMinWidth(26);
        final String label = "+" + formatPercent(tier.bonus) + " " + getTierLabel(tier);
        final int secs = tier.getRemainingSeconds();
        // While the cooldown runs, the button shows the time left through formatDuration; after
        // that it shows a fixed caption.
        final String hint = (secs > 0) ? ("\u0110\u1ed5i sau " + formatDuration(secs)) : "\u0110\u1ed5i d\u00f2ng";
        // The button is capped at half the row width.
        final int btnW = Math.min(width / 2, GraphicsText.getTextWidth(hint, 1) + 22);
        PanelRenderer.fillRoundRect(g, x, y, width - btnW - 6, rowH, rowH / 2, 16507828);
        final String title = GraphicsText.truncateText(tier.name + ": " + label, 1, width - btnW - 20);
        GraphicsText.drawTextCentered(g, title, x + 8, y, rowH, 1, 10504712, 0);
        // Uses style 3 while a cooldown runs or while the tier has fewer than two lines, and 0
        // otherwise; the button is given a CycleTierAction in every case.
        UiWidgets.drawStatusItem(g, x + width - btnW, y, btnW, rowH, hint, (secs > 0 || tier.lineLabels.length < 2) ? 3 : 0, new CycleTierAction(tierIndex, tier), "doi-dong");
        final int by = y + (rowH + 2);
        String sub = "Trang tr\u00ed: " + formatPercent(DecorManager.currentScore) + " / " + formatPercent(DecorManager.maxScore) + " (danh hi\u1ec7u " + formatPercent(DecorManager.titleLevel) + ")";
        // The suffix is added whenever bonus is below bonusCap.
        if (tier.bonus < tier.bonusCap) {
            sub = sub + " - ch\u1ea1m tr\u1ea7n t\u1ed5ng";
        }
        GraphicsText.drawText(g, GraphicsText.truncateText(sub, 3, width), x + 2, by, 3, 8017460, 0);
        // The header height is the pill row plus 2, one style-3 line and 4 px of spacing.
        return by + GraphicsText.getLineHeight(3) + 4;
    }
    
    static String formatDuration(final int secs) {
        // Shows whole hours from 3600 s up, otherwise whole minutes with a floor of 1: 7200 gives
        // 2 hours, 90 gives 1 minute, and 30 also gives 1 minute.
        if (secs >= 3600) {
            return secs / 3600 + " gi\u1edd";
        }
        return Math.max(1, secs / 60) + " ph\u00fat";
    }
    
    static String getActionLabel(final DecorItem item) {
        // States 3 and 2 are checked before obtainType. For other states, obtainType 1, 2 or 3
        // picks a caption, and type 3 adds the amount from parseQuantity when it is positive. Any
        // other type returns null, and drawItemCell then draws no button. onItemAction checks in
        // the same order.
        if (item.state == 3) {
            return "Th\u00e1o";
        }
        if (item.state == 2) {
            return "M\u1eb7c";
        }
        switch (item.obtainType) {
            case 1: {
                return "Nh\u1eadn";
            }
            case 2: {
                return "Ch\u1ebf t\u1ea1o";
            }
            case 3: {
                final int qty = parseQuantity(item);
                return (qty > 0) ? ("Mua " + qty + " l\u01b0\u1ee3ng") : "Mua";
            }
            default:
                return null;
        }
    }
    
    // Reads the number written just before the word "l\u01b0\u1ee3ng" in the item's texts, 0 if none.
    static int parseQuantity(final DecorItem item) {
        // Source and cost texts are searched as one string, so the number may come from either
        // text.
        final String text = item.sourceText + " " + item.costText;
        final int pos = text.indexOf("l\u01b0\u1ee3ng");
        // A match at index 0 leaves no room for a number before it, so it counts as none, as does
        // no match.
        if (pos <= 0) {
            return 0;
        }
        // Skips spaces back from the word, then walks back over digits and dots. For example,
        // "1.500 " before the word gives the span 1.500; the dot is dropped and 1500 is parsed.
        int end = pos - 1;
        while (end >= 0 && text.charAt(end) == ' ') {
            --end;
        }
        final int stop = end + 1;
        while (end >= 0 && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
            --end;
        }
        final String digits = text.substring(end + 1, stop).replace('.', ' ');
        final StringBuffer out = new StringBuffer();
        for (int i = 0; i < digits.length(); ++i) {
            if (Character.isDigit(digits.charAt(i))) {
                out.append(digits.charAt(i));
            }
        }
        // A run of digits too long for an int makes parseInt throw, and the method then returns 0.
        try {
            return (out.length() == 0) ? 0 : Integer.parseInt(out.toString());
        }
        catch (Throwable t) {
            return 0;
        }
    }
    
    static int getStatusColor(final DecorItem item) {
        // States 1 and 3 share one value, state 2 has its own, and every other state falls back to
        // the default.
        switch (item.state) {
            case 1: {
                return 15238686;
            }
            case 2: {
                return 3577390;
            }
            case 3: {
                return 15238686;
            }
            default: {
                return 8750478;
            }
        }
    }
    
    static String getStatusText(final DecorItem item) {
        // Has the same cases as getStatusColor; unknown states share the default caption.
        switch (item.state) {
            case 1: {
                return "Nh\u1eadn \u0111\u01b0\u1ee3c";
            }
            case 2: {
                return "\u0110\u00e3 c\u00f3";
            }
            case 3: {
                return "\u0110ang m\u1eb7c";
            }
            default: {
                return "Ch\u01b0a c\u00f3";
            }
        }
    }
    
    /**
     * Lays the cell out from left to right: a background highlighted when the item matches the
     * selection, a square icon of side h - 8, and a name line. Below the name come a status pill
     * with cost or source text beside it and an optional note line, and the action button sits at
     * the right edge. The area left of the button runs SelectItemAction2, and the button runs
     * UseItemAction.
     */
    static void drawItemCell(final Graphics g, final DecorItem item, final int index, final int x, final int y, final int w, final int h) {
        UiWidgets.drawToggleButton(g, x, y, w, h, index, DecorManager.selectedKind == item.category && DecorManager.selectedLevel == item.styleId, null, null);
        final String btn = getActionLabel(item);
        final int btnH = Math.max(HitRegions.minRegion, Math.min(h - 8, UiWidgets.clampToMinWidth(26)));
        int btnW = (btn == null) ? 0 : Math.min(w * 2 / 5, GraphicsText.getTextWidth(btn, 1) + 22);
        // Without a button, the whole width selects the item; otherwise the selectable area stops
        // 6 px plus spacing plus 2 before the button.
        final int reserve = (btn == null) ? w : (w - btnW - 6 - UiWidgets.spacing() - 2);
        UiWidgets.drawClippedItem(g, x, y, reserve, h, new SelectItemAction2(item), "thu-" + item.id);
        final int icon = h - 8;
        PanelRenderer.fillRoundRect(g, x + 4, y + 4, icon, icon, 10, 14862740);
        IconCache.drawItemIcon(g, (short) item.iconId, x + 4 + icon / 2, y + 4 + icon / 2, icon, 21);
        IconCache.drawFrameAt(g, item.frame, x + 4 + icon / 2, y + 4 + icon / 2, icon);
        final int tx = x + icon + 10;
        // The text column starts after the icon and is narrowed by btnW, which is 0 when there is
        // no button.
        final int tw = w - icon - 16 - btnW;
        final int lh1 = GraphicsText.getLineHeight(1);
        final int lh3 = GraphicsText.getLineHeight(3);
        GraphicsText.drawText(g, GraphicsText.truncateText(item.name, 1, tw), tx, y + 3, 1, 3810322, 0);
        final String status = getStatusText(item);
        final int statusW = GraphicsText.getTextWidth(status, 3) + 10;
        PanelRenderer.fillRoundRect(g, tx, y + 4 + lh1, statusW, lh3, lh3 / 2, PanelRenderer.blendColor(getStatusColor(item), 16777215, 3, 4));
        GraphicsText.drawTextCentered(g, status, tx + statusW / 2, y + 4 + lh1, lh3, 3, PanelRenderer.blendColor(getStatusColor(item), 0, 1, 3), 2);
        // Shows costText when it is not empty, else sourceText, in the width left beside the pill.
        GraphicsText.drawText(g, GraphicsText.truncateText(item.costText.length() > 0 ? item.costText : item.sourceText, 3, tw - statusW - 6), tx + statusW + 6, y + 4 + lh1, 3, 8017460, 0);
        if (h >= lh1 + 2 * lh3 + 8) {
            GraphicsText.drawText(g, GraphicsText.truncateText(item.note, 3, tw), tx, y + 5 + lh1 + lh3, 3, 11045478, 0);
        }
        if (btn != null) {
            // Style 0 for state 3, style 1 for obtainType 3 with a state below 2, and style 2
            // otherwise.
            final int btnStyle = (item.state == 3) ? 0 : ((item.obtainType == 3 && item.state < 2) ? 1 : 2);
            UiWidgets.drawStatusItem(g, x + w - btnW - 6, y + (h - btnH) / 2, btnW, btnH, btn, btnStyle, new UseItemAction(item), "tu-do-" + item.id);
        }
    }
    
    /**
     * Both state 3 and state 2 send op 1 for the item's category, with an empty name for state 3
     * and the item id for state 2. For other states, obtainType 1 sends op 3 at once. Type 2 asks
     * for confirmation before CraftItemAction sends op 4, and type 3 asks before BuyItemAction
     * sends op 5. Other obtain types do nothing, which matches the null caption from
     * getActionLabel.
     */
    static void onItemAction(final DecorItem item) {
        if (item.state == 3) {
            sendAction(1, item.category, 0, "");
        }
        else if (item.state == 2) {
            sendAction(1, item.category, 0, item.id);
        }
        else {
            switch (item.obtainType) {
                case 1: {
                    sendAction(3, 0, 0, item.id);
                    break;
                }
                case 2: {
                    DialogScreen2.show("Ch\u1ebf t\u1ea1o", "Ch\u1ebf " + item.name + "?\n" + item.costText, "Ch\u1ebf t\u1ea1o", new CraftItemAction(item), null);
                    break;
                }
                case 3: {
                    final int qty = parseQuantity(item);
                    final BuyItemAction action = new BuyItemAction(item);
                    final String prompt = "Mua " + item.name + "? Ch\u1ec9 \u0111\u1ed5i h\u00ecnh - ch\u1ec9 s\u1ed1 theo \u00f4, nh\u01b0 m\u00f3n mi\u1ec5n ph\u00ed.";
                    // A parsed price shows the confirm with its cost in l\u01b0\u1ee3ng (currency 1).
                    if (qty > 0) {
                        DialogScreen2.show("Mua trang tr\u00ed", prompt, "Mua", 1, qty, action);
                    }
                    else {
                        DialogScreen2.show("Mua trang tr\u00ed", prompt, "Mua", action, null);
                    }
                    break;
                }
            }
        }
    }
    
    static {
        tabNames = new String[] { "Trang ph\u1ee5c", "H\u00e0o quang", "Skin", "Th\u1ebb", "\u1ea8n/hi\u1ec7n" };
        // Until a catalogue arrives, tiers is empty, maxScore is 50 and selectedKind is -1,
        // meaning no selection.
        tiers = new DecorTier[0];
        items = new Vector();
        DecorManager.maxScore = 50;
        listCursor = new Scroller();
        DecorManager.selectedKind = -1;
        DecorManager.selectedName = "";
    }
}

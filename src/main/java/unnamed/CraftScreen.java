package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Crafting: lists the server's recipe table together with the element rate
 * strip and the player's upgrade-stone count, and sends craft requests.
 * Recipes that need an element open a panel where the player picks one of
 * the elements and a main-roll mode before crafting.
 */
public final class CraftScreen extends MenuScreen {

    /**
     * Created lazily; the static packet handlers use it even while another screen is showing.
     */
    public static CraftScreen instance;

    /**
     * Replaced wholesale by applyData and never edited in place, so a painter holding the old
     * Vector still sees a consistent list.
     */
    static Vector recipes = new Vector();
    /** element names from the recipe packet */
    static String[] elementNames = new String[0];
    /**
     * Parallel with elementNames and elementRates; loadRecipes builds all three with one length,
     * which describeElementRates relies on.
     */
    static int[] elementKinds = new int[0];
    /** rates in tenths of a percent, aligned with elementNames */
    static int[] elementRates = new int[0];
    /** progress toward the guaranteed Sử thi item: {@code crafted/needed} */
    static int epicCrafted, epicNeeded;
    /** upgrade stones held by the player */
    static int upgradeStock;
    /**
     * False until the first recipe packet; until then paintContent draws only the loading card.
     */
    static boolean loaded;
    /**
     * Set by craft and cleared by both packet handlers; while set, craft buttons read "..." and
     * repeat requests are throttled.
     */
    static boolean busy;

    /** when the last craft request was sent */
    static long lastRequestTime;

    /** last craft result, shown in the result banner of the crafting panel */
    static String lastResultName, lastResultRank;
    /**
     * Passed to ColorUtil.typeColor to tint the result banner.
     */
    static int lastResultElement;
    /**
     * The banner shows for 6000 ms after this time.
     */
    static long lastResultTime;

    /** the expanded recipe index, -1 for none */
    int selectedRecipe = -1;
    /** the element picked in the crafting panel */
    int selectedSlot;
    /** main-roll mode: 0 = +5% sát thương vào hệ, 1 = -5% sát thương nhận từ hệ */
    int selectedMode;

    public static CraftScreen getInstance() {
        if (instance == null) instance = new CraftScreen();
        return instance;
    }

    /* --- cached crafting data --- */

    /**
     * Receive a full recipe packet: the element pool, the epic progress and
     * stone count, and the player's recipe list.
     */
    static void loadRecipes(DataInputStream dis) throws IOException {
        // Reads must keep this exact order and width, including the dropped bytes, or every later
        // field shifts. An unsigned byte allows at most 255 elements.
        int elementCount = dis.readUnsignedByte();
        String[] names = new String[elementCount];
        int[] kinds = new int[elementCount];
        int[] rates = new int[elementCount];
        for (int i = 0; i < elementCount; i++) {
            dis.readByte();
            names[i] = dis.readUTF();
            kinds[i] = dis.readByte();
            rates[i] = dis.readShort(); // tenths of a percent
            dis.readByte();
        }
        int crafted = dis.readUnsignedByte();
        int needed = dis.readUnsignedByte();
        int stock = dis.readInt();          // upgrade stones held
        // An unsigned byte, so at most 255 recipes.
        int count = dis.readUnsignedByte();
        Vector list = new Vector();
        for (int i = 0; i < count; i++) {
            Recipe r = new Recipe();
            r.id = dis.readShort();
            r.icon = dis.readShort();
            r.name = dis.readUTF();
            r.rank = dis.readUnsignedByte();
            r.level = dis.readUnsignedByte();
            r.stoneCost = dis.readUnsignedByte();
            r.materialName = dis.readUTF();
            r.materialNeeded = dis.readUnsignedByte(); // 0 = none
            r.materialHeld = dis.readShort();
            r.price = dis.readInt();
            r.coreCount = dis.readUnsignedByte();
            r.needsElement = dis.readByte() != 0;
            r.lockReason = dis.readUTF();          // "" = craftable
            list.addElement(r);
        }
        // Everything is decoded into locals first, so an IOException part-way leaves the
        // previously published data untouched.
        applyData(names, kinds, rates, crafted, needed, stock, list);
        busy = false;
        // Only resets when the screen is hidden; a reload while open keeps the expanded recipe,
        // which paintContent range-checks against the new list.
        if (Game.currentScreen != getInstance()) {
            getInstance().selectedRecipe = -1;
            getInstance().resetState();
        }
    }


    /**
     * Publish a freshly decoded craft data packet and mark the data loaded.
     *
     * @param elementNames element display names
     * @param elementKinds element codes aligned with {@code elementNames}
     * @param elementRates rates in tenths of a percent aligned with {@code elementNames}
     * @param epicCrafted  toward-epic progress crafted so far
     * @param epicNeeded   toward-epic progress goal
     * @param upgradeStock upgrade stones held
     * @param recipes      the recipe list
     */
    static void applyData(String[] elementNames, int[] elementKinds, int[] elementRates,
                          int epicCrafted, int epicNeeded, int upgradeStock, Vector recipes) {
        // Stored by reference, so callers must not change the arrays or Vector afterwards.
        CraftScreen.elementNames = elementNames;
        CraftScreen.elementKinds = elementKinds;
        CraftScreen.elementRates = elementRates;
        CraftScreen.epicCrafted = epicCrafted;
        CraftScreen.epicNeeded = epicNeeded;
        CraftScreen.upgradeStock = upgradeStock;
        CraftScreen.recipes = recipes;
        loaded = true;
    }

    /** Receive a craft result packet: the crafted item's name, rank and element. */
    static void loadStatus(DataInputStream dis) throws IOException {
        // Unused fields are still read to keep the stream position.
        dis.readByte();
        dis.readShort();
        dis.readShort();
        lastResultName = dis.readUTF();
        dis.readByte();
        lastResultRank = dis.readUTF();
        lastResultElement = dis.readByte();
        // Starts the six-second result banner in paintContent.
        lastResultTime = System.currentTimeMillis();
        // A result ends the pending request, so the craft buttons enable again.
        busy = false;
        EnvironmentController.fireFx(1);
    }

    protected String getTitle() { return "Chế tạo"; }

    protected int getHeaderHeight() {
        return GraphicsText.isLargeScreen() ? 560 : 500;
    }

    protected void onBack() {
        // Back first collapses an expanded recipe; only a second back closes the screen.
        if (selectedRecipe >= 0) selectedRecipe = -1;
        else close();
    }

    /* --- formatting helpers --- */

    /**
     * Format a stored percentage ({@code rate/10}):
     * whole percentages plain, fractional with one decimal.
     *
     * @param tenths stored percentage times ten
     * @return the percentage string, e.g. {@code "5%"}, {@code "5,5%"}
     */
    static String formatPercent(int tenths) {
        // Uses a decimal comma: 50 gives "5%", 55 gives "5,5%", 125 gives "12,5%".
        return tenths % 10 == 0
                ? (tenths / 10) + "%"
                : (tenths / 10) + "," + (tenths % 10) + "%";
    }

    /** The element strip: each element name followed by its rate. */
    static String describeElementRates() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < elementNames.length; i++) {
            // The separator goes only between entries, so an empty pool gives "".
            if (i > 0) sb.append(" \u00b7 ");
            sb.append(elementNames[i]).append(' ').append(formatPercent(elementRates[i]));
        }
        return sb.toString();
    }

    /**
     * The toward-epic progress line with the stone count, or only the stone
     * count when there is no goal.
     */
    static String describeEpicProgress() {
        // A goal of 0 or less hides the progress part. With crafted 3, needed 10 and stock 42 the
        // line reads "Chưa ra Sử thi: 3/10 (lần 10 chắc Sử thi) · Đá nâng cấp: 42".
        if (epicNeeded <= 0) {
            return "Đá nâng cấp đang có: " + upgradeStock;
        }
        return "Chưa ra Sử thi: " + epicCrafted
                + "/" + epicNeeded + " (lần " + epicNeeded + " chắc Sử thi)"
                + " \u00b7 Đá nâng cấp: " + upgradeStock;
    }

    /**
     * The collapsed card summary: what a cast costs and what else it needs.
     */
    static String describeRecipe(Recipe r) {
        // The stock is capped at 999 for display only: 1500 stones against a cost of 5 reads "Đá
        // 999/5".
        StringBuffer sb = new StringBuffer()
                .append("Đá ").append(Math.min(upgradeStock, 999)).append('/').append(r.stoneCost);
        // A materialNeeded or coreCount of 0 leaves that part out.
        if (r.materialNeeded > 0) sb.append(" \u00b7 ").append(r.materialName)
                .append(' ').append(r.materialHeld).append('/').append(r.materialNeeded);
        if (r.coreCount > 0) sb.append(" \u00b7 Lõi chế tạo ").append(r.coreCount);
        return sb.toString();
    }

    protected void paintContent(Graphics g, int cx, int cy, int cw, int ch) {
        int gap = UiWidgets.spacing();
        if (!loaded) {
            UiWidgets.drawTitledCard(g, cx, cy, cw, ch,
                    "Đang tải công thức...", null);
            return;
        }
        int y = cy + 2;

        /* --- the element strip + toward-epic progress --- */
        int stripH = GraphicsText.getLineHeight(3) * 2 + 10;
        PanelRenderer.drawBevelBox(g, cx, y, cw, stripH, 10, 0xFBE3B4);
        // For six seconds after a result, the strip shows the result instead of the element rates.
        if (lastResultName != null
                && System.currentTimeMillis() - lastResultTime < 6000L) {
            // a fresh result reads first in the element's color
            int ci = ColorUtil.typeColor(lastResultElement);
            // A negative color code falls back to the default brown.
            GraphicsText.drawText(g,
                    GraphicsText.truncateText("Vừa chế: " + lastResultName, 1, cw - 16),
                    cx + 8, y + 4, 1,
                    ci >= 0 ? PanelRenderer.blendColor(ci, 0, 2, 5) : 0x3A2412,
                    0);
            GraphicsText.drawText(g,
                    GraphicsText.truncateText("Bậc " + lastResultRank + " \u00b7 "
                            + describeEpicProgress(), 3, cw - 16),
                    cx + 8, y + 5 + GraphicsText.getLineHeight(1), 3,
                    0x7A5634, 0);
        } else {
            GraphicsText.drawText(g,
                    GraphicsText.truncateText(describeElementRates(), 3, cw - 16),
                    cx + 8, y + 4, 3, 0xA04A08, 0);
            GraphicsText.drawText(g,
                    GraphicsText.truncateText(describeEpicProgress(), 3, cw - 16),
                    cx + 8, y + 5 + GraphicsText.getLineHeight(3), 3,
                    0x7A5634, 0);
        }
        y += stripH + gap;

        // Read once into a local, so the size check, the selection lookup and the cell painter all
        // use the same list even if a packet replaces recipes.
        final Vector list = recipes;
        if (list.size() == 0) {
            UiWidgets.drawTitledCard(g, cx, y, cw, cy + ch - y,
                    "Chưa có công thức", "Máy chủ chưa nạp bảng chế tạo.");
            return;
        }

        // The index can outlive a reload that shortened the list, so it is range-checked.
        Recipe selected = (selectedRecipe >= 0 && selectedRecipe < list.size())
                ? (Recipe) list.elementAt(selectedRecipe) : null;
        /* the crafting panel renders for a selected recipe that needs an element */
        int panelH = 0;
        if (selected != null && selected.needsElement) {
            // This call only measures, so the list height can leave room for the panel; the y
            // passed here is ignored.
            panelH = paintCraftPanel(g, cx, cy + ch - 2, cw, selected, true);
        }

        int itemH = UiWidgets.smallButtonSize() + GraphicsText.getLineHeight(3) + 2;
        int listH = (cy + ch - 2) - y
                - (panelH > 0 ? panelH + gap : 0);
        UiWidgets.drawScrollableList(g, scroller, cx, y, cw, listH,
                list.size(), itemH, new RecipeCellPainter(this, list));
        if (panelH > 0) {
            // The panel is then drawn at the bottom of the content area, below the shortened list.
            paintCraftPanel(g, cx, cy + ch - 2 - panelH, cw, selected, false);
        }
    }

    /**
     * Paint one collapsed recipe card: the icon, a two-line summary of what
     * a cast gives, costs and requires, and the chế tạo button.
     */
    void paintRecipeCell(Graphics g, Recipe r, int i, int cx, int cy, int cw, int itemH) {
        boolean selected = i == selectedRecipe;
        UiWidgets.drawToggleButton(g, cx, cy, cw, itemH, i, selected, new ToggleSelection(this, i), "ct-" + i);

        int icSize = UiWidgets.smallButtonSize() - 6;
        PanelRenderer.drawBevelBox(g, cx + 3, cy + 3, icSize, icSize, 10, 0xE2C994);
        // A negative icon means none; only the background box is drawn.
        if (r.icon >= 0) {
            UiWidgets.drawIcon(g, r.icon,
                    cx + 3 + icSize / 2, cy + 3 + icSize / 2,
                    icSize >= 26 ? icSize / 22.0F : 1.0F);
        }

        // A null or empty lockReason means craftable; otherwise the reason replaces the summary,
        // shown in red.
        boolean craftable = r.lockReason == null || r.lockReason.length() == 0;
        int btnW = Math.max(UiWidgets.clampToMinWidth(72),
                GraphicsText.getTextWidth("Chế tạo", 1) + 24);
        int btnH = UiWidgets.clampToMinWidth(26);
        int text = cx + icSize + 9;
        int infoW = cw - icSize - 16 - btnW;
        Fonts.regular.drawString(g, PanelRenderer.ellipsize(Fonts.regular, r.name, infoW), text, cy + 2, 0);
        Fonts.small.drawString(g, PanelRenderer.ellipsize(Fonts.small,
                "Bậc " + r.rank + " \u00b7 Lv." + r.level
                        + " \u00b7 " + CurrencyHelper.formatGrouped((long) r.price) + " xu", infoW),
                text, cy + 3 + Fonts.regular.getHeight(), 0);
        GraphicsText.drawText(g, GraphicsText.truncateText(craftable
                        ? describeRecipe(r) : r.lockReason,
                3, infoW), text, cy + 4 + Fonts.regular.getHeight() + Fonts.small.getHeight(), 3,
                craftable ? 0x7A5634 : 0x8E1A0E, 0);

        // Recipes without an element choice craft directly; the others only expand the crafting
        // panel.
        if (!r.needsElement) {
            UiWidgets.drawStatusItem(g, cx + cw - btnW - 6, cy + (itemH - btnH) / 2,
                    btnW, btnH, busy ? "..." : "Chế tạo",
                    craftable && !busy ? 1 : 3, new CraftAction(this, r), "che-" + i);
        } else {
            UiWidgets.drawStatusItem(g, cx + cw - btnW - 6, cy + (itemH - btnH) / 2,
                    btnW, btnH, "Chọn hệ", 0, new SelectSlot(this, i), "chon-he-" + i);
        }
    }

    /**
     * Paint (or measure) the crafting panel: an element grid to pick which
     * element the cast rolls, a main-roll mode chip row, and the chế tạo button.
     *
     * @param g          graphics context (ignored when measuring)
     * @param px         panel left edge
     * @param py         panel top edge (ignored when measuring)
     * @param pw         panel width
     * @param r          the recipe being crafted
     * @param measureOnly true to return only the height, draw nothing
     * @return the panel height in pixels
     */
    int paintCraftPanel(Graphics g, int px, int py, int pw, Recipe r,
                                boolean measureOnly) {
        int gap = UiWidgets.spacing();
        int btnH = UiWidgets.clampToMinWidth(22);
        // For example, pw 300, gap 4 and a 64 px minimum give (300 - 12 + 4) / 68 = 4 slots per
        // row. There is always at least 1 slot, however narrow the panel.
        int slotsPerRow = Math.max(1, (pw - 12 + gap)
                / (UiWidgets.clampToMinWidth(64) + gap));
        // Ceiling division over ColorUtil.elements, not the element list from the packet.
        int rows = (ColorUtil.elements.length + slotsPerRow - 1) / slotsPerRow;
        int craftBtnH = UiWidgets.clampToMinWidth(28);
        // Must match the drawing below step by step (title, grid rows, chip row, craft button,
        // margins), because the measured height sizes the list.
        int panelH = 6 + GraphicsText.getLineHeight(3) + 4
                + rows * (btnH + gap) + btnH + gap + craftBtnH + 6;
        if (measureOnly) return panelH;

        UiWidgets.drawPanel(g, px, py, pw, panelH);
        int y = py + 6;
        GraphicsText.drawText(g,
                GraphicsText.truncateText(r.name + ": chọn 1 trong 18 hệ (5%)", 3, pw - 16),
                px + 8, y, 3, 0x3A2412, 0);
        y += GraphicsText.getLineHeight(3) + 4;

        /* element grid */
        int slotW = (pw - 12 - (slotsPerRow - 1) * gap) / slotsPerRow;
        for (int i = 0; i < ColorUtil.elements.length; i++) {
            final int pick = i;
            int sx = px + 6 + (i % slotsPerRow) * (slotW + gap);
            int sy = y + (i / slotsPerRow) * (btnH + gap);
            // selectedSlot is shared by all recipes, so the pick survives switching recipes.
            boolean on = selectedSlot == i;
            int co = ColorUtil.typeColor(i);
            PanelRenderer.drawBevelBox(g, sx, sy, slotW, btnH, btnH / 2,
                    on ? co
                            : PanelRenderer.blendColor(co, 0xFFFFFF, 1, 3));
            GraphicsText.drawTextCentered(g,
                    GraphicsText.truncateText(ColorUtil.elementName(i), 5, slotW - 6),
                    sx + slotW / 2, sy, btnH, 5, on ? 0xFFFFFF : 0x3A2412,
                    2);
            UiWidgets.drawClippedItem(g, sx, sy, slotW, btnH,
                    new SelectElement(this, pick), "he-" + i);
        }
        y += rows * (btnH + gap);

        /* mode picker */
        String[] modes = {
                "+5% sát thương hệ " + ColorUtil.elementName(selectedSlot),
                "−5% sát thương nhận từ hệ " + ColorUtil.elementName(selectedSlot),
        };
        final Object[] modePicks = new Object[2];
        for (int j = 0; j < 2; j++) modePicks[j] = new SelectOption(this, j);
        UiWidgets.drawChipRow(g, px + 6, y, pw - 12,
                modes, selectedMode, modePicks);
        y += btnH + gap;

        /* the craft button */
        boolean craftable = r.lockReason == null || r.lockReason.length() == 0;
        // Style 1 only when craftable and not busy, otherwise 3.
        UiWidgets.drawStatusItem(g, px + 6, y, pw - 12, craftBtnH,
                busy ? "..." : craftable ? "Chế tạo " + r.name : r.lockReason,
                craftable && !busy ? 1 : 3, new CraftButton(this, r), "che-phien-da");
        return panelH;
    }

    /**
     * Send a craft request: recipe id, element and mode.
     *
     * @param r           the recipe to cast
     * @param elementCode chosen element index, or -1 for a recipe without element choice
     * @param mode        main-roll mode (0 = +5% hệ, 1 = −5% từ hệ)
     */
    static void craft(Recipe r, int elementCode, int mode) {
        /* a pending request blocks another one for 5 seconds */
        if (busy && System.currentTimeMillis() - lastRequestTime < 5000L) return;
        // After 5 seconds an unanswered request no longer blocks, so a lost reply cannot lock
        // crafting.
        busy = true;
        lastRequestTime = System.currentTimeMillis();
        // The two arrays align entry for entry: recipe id, element (-1 when there is no choice),
        // mode.
        EnhanceStatus.sendEnhance(1,
                new int[]{r.id, elementCode, mode},
                new int[]{2, 1, 1});
    }

}

/*
 * Runs the Pokémon market as one lazily created menu screen with two modes. In listing mode it
 * shows two tabs, market and own listings, and paints a loading card until rewardLoaded is set.
 * After that it paints an empty card or a scrollable grid of rewardList cells whose taps call
 * showItemDialog. In selling mode, which enterSelling opens, it paints a price panel from the
 * event fields once eventLoaded is set. The minus button, the plus button and the slider all write
 * the shared price field, which each paint clamps to the server range and ListSellAction sends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//Cho Pokemon: xem, mua va dang ban Pokemon.
public final class MarketScreen extends MenuScreen {

    /**
     * Shared instance, created on the first getInstance call; reset, enterListing and enterSelling
     * all act on it.
     */
    public static MarketScreen instance;

    boolean selling;       //dang nhap gia ban
    /**
     * Chosen sell price, written by the price actions, the slider callback and enterSelling; the
     * sell panel clamps it into [eventBonusA, eventBonusB] on each paint.
     */
    int price;

    public static MarketScreen getInstance() {
        if (instance == null) {
            instance = new MarketScreen();
        }
        return instance;
    }

    /** Trang thai ve ban dau: tab dau tien, tai lai danh sach */
    public static void reset() {
        MarketScreen m = getInstance();
        m.selling = false;
        m.selectedIndex = 0;
        m.resetState();
        // Command 0 goes out with 0, matching the tab index set above; setSelectedIndex sends the
        // same command on tab change.
        PokeBallManager.sendRewardCommand(0, 0L, 0);
    }

    /** Hien danh sach theo tab, tru khi dang o man dang ban */
    static void enterListing(int selectedMenu) {
        MarketScreen m = getInstance();
        // State is reset, and selling mode dropped, only when the market is not the current
        // screen; a call while it is showing keeps its state.
        if (Game.currentScreen != m) {
            m.selling = false;
            m.resetState();
        }
        // While the sell panel is open, the requested tab is ignored.
        if (!m.selling) {
            m.selectedIndex = selectedMenu;
        }
    }

    /** Chuyen sang man chon gia ban, gia mac dinh o 1/4 khung gia */
    static void enterSelling() {
        MarketScreen m = getInstance();
        m.selling = true;
        // The default price sits a quarter of the way up the range; 100 to 500 gives 100 + 400 / 4
        // = 200, and integer division truncates.
        m.price = PokeBallManager.eventBonusA
                + (PokeBallManager.eventBonusB - PokeBallManager.eventBonusA) / 4;
        if (Game.currentScreen != m) {
            m.resetState();
        }
    }

    /** Gui yeu cau khung gia cho Pokemon can dang ban */
    public static void requestMarket(int selectedMenu) {
        // Clearing eventLoaded first makes paintSellPanel show its loading card until eventLoaded
        // is set again; command 1 carries the menu index.
        PokeBallManager.eventLoaded = false;
        PokeBallManager.sendRewardCommand(1, (long) selectedMenu, 0);
    }

    /** Thoat man dang ban: quay ve tab Cua toi */
    void finishSelling() {
        // Does nothing outside selling mode; otherwise it lands on tab 1, the own-listings tab
        // with the rewardCountA/rewardCountB counter.
        if (selling) {
            selling = false;
            selectedIndex = 1;
        }
    }

    protected String getTitle() {
        // The selling title adds eventName; the listing title is fixed.
        return selling ? "Đăng bán " + PokeBallManager.eventName : "Chợ Pokémon";
    }

    protected String[] getMenuItems() {
        if (selling) {
            // No tab labels in selling mode.
            return null;
        }
        return new String[]{
            "Pokémon",
            "Của tôi (" + PokeBallManager.rewardCountA + "/" + PokeBallManager.rewardCountB + ")"
        };
    }

    protected void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        // After the base class stores the index, command 0 is sent with the new tab index.
        PokeBallManager.sendRewardCommand(0, (long) index, 0);
    }

    protected void onBack() {
        // A back press in selling mode only leaves that mode and stays on the screen; a back press
        // in listing mode closes the screen.
        if (selling) {
            selling = false;
        } else {
            close();
        }
    }

    protected void paintContent(Graphics g, int x, int y, int w, int h) {
        // The selling check comes first, so the sell panel shows even when the listing data is not
        // loaded.
        if (selling) {
            paintSellPanel(g, x, y, w, h);
            return;
        }
        if (!PokeBallManager.rewardLoaded) {
            UiWidgets.drawTitledCard(g, x, y, w, h, "Đang mở chợ...", null);
            return;
        }

        int gap = UiWidgets.spacing();
        // The header text depends on the tab: tax and the daily buy counter for tab 0, cancel
        // rules otherwise. The returned value plus a gap becomes the top of the list.
        int headerH = UiWidgets.drawWrappedText(g, 3,
                selectedIndex == 0
                        ? "Thuế " + PokeBallManager.rewardCountC + "% người bán chịu (đốt)"
                        + " · hôm nay đã mua " + PokeBallManager.rewardCountD + "/" + PokeBallManager.rewardCountE
                        : "Huỷ tin: Pokémon về Hộp PC, phí đăng không hoàn. Tin hết hạn sau 48 giờ.",
                x + 4, y + 2, w - 8, false, 8017460) + gap;

        Vector items = PokeBallManager.rewardList;
        if (items.size() == 0) {
            UiWidgets.drawTitledCard(g, x, headerH, w, y + h - headerH,
                    selectedIndex == 0 ? "Chợ chưa có Pokémon nào" : "Bạn chưa bán Pokémon nào",
                    "Đăng bán từ Hộp PC: chọn một con, bấm Bán.");
            return;
        }

        int card = UiWidgets.largeButtonSize() + 12;
        // At least 3 columns even on narrow screens; w 400, gap 6 and card 60 give 406 / 66 = 6
        // columns.
        int columns = Math.max(3, (w + gap) / (card + gap));
        // Ceiling division: 7 listings over 3 columns give 3 rows.
        int rows = (items.size() + columns - 1) / columns;
        int priceDetailHeight = Math.max(GraphicsText.getLineHeight(1), 18);
        int subPadding = GraphicsText.getLineHeight(3);
        // Row height stacks the card, two small-line paddings, the price strip and fixed 16- and
        // 6-pixel margins; ListingGridPainter takes the strip and padding back out for the detail
        // area.
        int rowHeight = card + subPadding + 16 + priceDetailHeight + subPadding + 6;
        // A fresh painter is made on each paint with the current rewardList vector.
        UiWidgets.drawScrollableList(g, scroller, x, headerH, w, y + h - 2 - headerH, rows, rowHeight,
                new ListingGridPainter(this, columns, items, priceDetailHeight, subPadding));
    }

    /** Ve dai thong tin cua mot tin: gia + nhan do hiem/sac mau */
    static void paintItem(Graphics g, MarketListing item, int x, int y, int w, int h) {
        String priceText = CurrencyHelper.formatGrouped((long) item.price);
        // Icon size is capped at 16 and at the strip height. The icon, 4 pixels and the price text
        // are centred as one unit; w 96 and tw 60 give sx = x + 18.
        int us = Math.min(h, 16);
        int tw = us + 4 + GraphicsText.getTextWidth(priceText, 1);
        int sx = x + (w - tw) / 2;
        IconDraw.drawIcon(g, 7, sx + us / 2, y + h / 2, us);
        GraphicsText.drawTextCentered(g, priceText, sx + us + 4, y, h, 1, 9067026, 0);

        // Rarity 3 and above share one colour, 2 and 1 each have their own, and lower values use
        // the colour of the header text.
        int labelColor = item.pokemon.rarity >= 3 ? 9333736 : item.pokemon.rarity == 2
                ? 13120032 : item.pokemon.rarity == 1 ? 3106500 : 8017460;
        String label = PokeBallManager.getRarityName(item.pokemon.rarity)
                + (item.pokemon.shiny ? " · sắc màu" : "");
        // The label is centred on the strip's middle x, one small line plus one pixel above the
        // strip.
        GraphicsText.drawText(g, label, x + w / 2, y
                - GraphicsText.getLineHeight(3) - 1, 3, labelColor, 2);
    }

    /**
     * Hop thoai khi bam mot tin: huy tin cua minh hoac xac nhan mua
     */
    void showItemDialog(MarketListing item) {
        // Own listings only offer cancelling; other listings get the buy dialog.
        if (item.own) {
            DialogScreen2.show("Huỷ tin bán",
                    "Huỷ bán " + item.pokemon.nickname + " cấp " + item.pokemon.level
                    + "? Pokémon về Hộp PC, phí đăng không hoàn.",
                    "Huỷ tin", new CancelListingAction(this, item), null);
            return;
        }
        String description = PokeBallManager.getRarityName(item.pokemon.rarity)
                + (item.pokemon.shiny ? ", sắc màu" : "")
                + ", cấp " + item.pokemon.level
                + ", cá thể " + item.pokemon.catchChance + "% (" + item.pokemon.stars + " sao)."
                + " Người bán " + item.sellerName
                + ". Pokémon mua ở chợ chỉ chuyển đổi ra Kẹo, 72 giờ sau mới bán lại được.";
        // The buy dialog gets 0 and the listing price along with the confirm action.
        DialogScreen2.show("Mua " + item.pokemon.nickname, description, "Mua", 0, item.price, new BuyListingAction(this, item));
    }

    void paintSellPanel(Graphics g, int x, int y, int w, int h) {
        int gap = UiWidgets.spacing();
        if (!PokeBallManager.eventLoaded) {
            UiWidgets.drawTitledCard(g, x, y, w, h, "Đang tính khung giá...", null);
            return;
        }

        // The left picture column is 30% of the width, capped at 200 pixels; w 500 gives 150.
        int right = Math.min(w * 30 / 100, 200);
        int rc = ColorUtil.typeColor(TypeChart.primaryTypeOf(PokeBallManager.eventLevel));
        // The circle radius is half the smaller of column width and height, minus 6; the fill
        // blends the primary-type colour with white.
        int ra = Math.min(right, h) / 2 - 6;
        int rgy = y + h / 2;
        PanelRenderer.fillRoundRect(g, x + right / 2 - ra, rgy - ra, 2 * ra, 2 * ra, ra,
                PanelRenderer.blendColor(rc, 0xFFFFFF, 4, 5));
        SpriteCache.drawIcon(g, PokeBallManager.eventLevel, PokeBallManager.eventRepeatable,
                x + right / 2, rgy, 2 * ra);
        if (PokeBallManager.eventRepeatable) {
            IconDraw.drawIcon(g, 2, x + 14, y + 14, Math.min(UiWidgets.clampToMinWidth(18), 24));
        }

        int px = x + right + gap;
        int pw = w - right - gap;
        UiWidgets.drawPanel(g, px, y, pw, h);

        int ix = px + 10;
        int iw = pw - 20;
        int iy = y + 8;
        int iconSize = Math.max(GraphicsText.getLineHeight(3), 16);

        // The name is truncated to leave room for three star icons at the right edge.
        GraphicsText.drawText(g, GraphicsText.truncateText(PokeBallManager.eventName + " cấp " + PokeBallManager.eventSlot, 0, (iw - 3 * iconSize - 10)),
                ix, iy, 0, 3810322, 0);
        IconDraw.drawStars(g, PokeBallManager.eventVariant, ix + iw - 3 * iconSize - 4,
                iy + GraphicsText.getLineHeight(0) / 2, iconSize);

        int ty = iy + (GraphicsText.getLineHeight(0) + 6);
        int a = PokeBallManager.eventBonusA;     //gia thap nhat
        int b = PokeBallManager.eventBonusB;     //gia cao nhat
        ty = UiWidgets.drawWrappedText(g, 3,
                "Khung giá máy chủ: " + CurrencyHelper.formatGrouped((long) a) + " - " + CurrencyHelper.formatGrouped((long) b)
                + " xu (theo độ hiếm, sắc màu, sao, cấp).", ix, ty, iw, false, 8017460) + 4;

        int controlH = UiWidgets.clampToMinWidth(26);
        // A non-empty eventMessage replaces all price controls with the message and one back
        // button.
        if (PokeBallManager.eventMessage.length() > 0) {
            UiWidgets.drawWrappedText(g, 1, PokeBallManager.eventMessage, ix, ty, iw,
                    false, 9312782);
            UiWidgets.drawStatusItem(g, ix, y + h - controlH - 8, iw, controlH, "Quay lại",
                    4, new BackAction2(this), "dang-lui");
            return;
        }

        // Clamping before use keeps a price left from an earlier range inside [a, b].
        price = Math.max(a, Math.min(b, price));
        // About 100 steps across the range and never under 1; 100 to 500 gives 4, and 100 to 150
        // gives 1.
        int step = Math.max(1, (b - a) / 100);

        int pbtn = Math.max(controlH, GraphicsText.getTextWidth("−", 1) + 20);
        UiWidgets.drawStatusItem(g, ix, ty, pbtn, controlH, "-",
                0, new PriceDecreaseAction(this, step), "gia-giam");
        int slw = iw - 2 * (pbtn + gap);
        // drawSlider's return value replaces price, so a drag shows at once.
        price = UiWidgets.drawSlider(g, ix + pbtn + gap, ty, slw, controlH,
                price, a, b, step, false, new PriceSliderCallback(this), "gia-truot");
        UiWidgets.drawStatusItem(g, ix + iw - pbtn, ty, pbtn, controlH, "+",
                0, new PriceIncreaseAction(this, step), "gia-tang");
        ty += controlH + 6;

        // Tax and fee are percentages worked out in long to avoid int overflow. Price 1000,
        // eventStepB 5 and eventStepA 2 give tax 50 and fee 20, and the fee is never below 1.
        long thue = (long) price * PokeBallManager.eventStepB / 100L;
        long phi = Math.max(1L, (long) price * PokeBallManager.eventStepA / 100L);
        IconDraw.drawIcon(g, 7, ix + iconSize / 2, ty + iconSize / 2, iconSize);
        GraphicsText.drawTextCentered(g, "Giá " + CurrencyHelper.formatGrouped((long) price) + " xu",
                ix + iconSize + 6, ty, iconSize, 1, 3810322, 0);
        ty += iconSize + 4;
        // The net amount shown is the price minus the tax.
        UiWidgets.drawWrappedText(g, 3,
                "Bán được bạn nhận " + CurrencyHelper.formatGrouped(price - thue)
                + " xu (thuế " + PokeBallManager.eventStepB + "%: " + CurrencyHelper.formatGrouped(thue)
                + "). Phí đăng " + CurrencyHelper.formatGrouped(phi) + " xu, không hoàn.",
                ix, ty, iw, false, 8017460);

        // The two bottom buttons split the inner width around one gap.
        int second = (iw - gap) / 2;
        UiWidgets.drawStatusItem(g, ix, y + h - controlH - 8, second, controlH, "Thôi",
                4, new CancelSellAction(this), "dang-thoi");
        UiWidgets.drawStatusItem(g, ix + second + gap, y + h - controlH - 8, second, controlH,
                GraphicsText.truncateText("Đăng bán · phí " + CurrencyHelper.formatGrouped(phi), 1,
                        second - 8), 1, new ListSellAction(this), "dang-ban");
    }
}

/*
 * Tabbed title screen, kept as one instance, over the titles held by InventoryCache. The three
 * tabs match kinds 0, 1 and 2 passed to InventoryCache.filterByKind. drawContent shows one of
 * three things: a loading or no-data message, the detail view of selectedTitle, or a banner with
 * the equipped title above a scroll list of rows. The row and detail buttons build small Action
 * objects. SelectTitleAction and ClearSelectedTitleAction switch between list and detail.
 * EquipTitleAction, ToggleTitleAction and UnequipAllAction send select or close requests through
 * InventoryCache. drawBadge and formatDuration are shared helpers for the tier-coloured name pill
 * and the remaining-time text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends BaseMenuScreen {
    public static TitleScreen instance;
    /**
     * When not null, the detail view is shown. It is cleared by going back, by changing tab, by
     * the arrow button, and when refresh reopens the screen.
     */
    Title selectedTitle;

    public static TitleScreen getInstance() {
        if (instance == null) {
            instance = new TitleScreen();
        }
        return instance;
    }

    /**
     * Skips everything until a world and player exist.
     */
    public static void refresh() {
        boolean alreadyOpen;
        if (Game.world == null || Game.world.player == null) {
            return;
        }
        TitleScreen currentScreen = getInstance();
        alreadyOpen = Game.currentScreen == currentScreen;
        // State is reset only when the screen isn't already showing, so a refresh while it is open
        // keeps the tab, scroll and detail view.
        if (!alreadyOpen) {
            currentScreen.selectedTitle = null;
            currentScreen.reset();
            // The screen opens on the owned tab, unless count is 0 or less and no kind-0 titles
            // exist, in which case it opens on tab 1.
            currentScreen.setSelectedIndex(InventoryCache.count <= 0 && InventoryCache.countByKind(0) <= 0 ? 1 : 0);
        }
        // A list is requested only when none is cached and dirty is not set; drawContent treats
        // dirty as a load in progress.
        if (InventoryCache.items == null && !InventoryCache.dirty) {
            InventoryCache.requestRefresh();
        }
        // sendCancel runs on every refresh, open or not.
        InventoryCache.sendCancel();
    }

    public static void reload() {
        // Requests the list unconditionally, then runs the same open logic as refresh.
        InventoryCache.requestRefresh();
        refresh();
    }

    protected String getTitle() {
        return "Danh hiệu";
    }

    protected String[] getOptions() {
        // Each label carries the count for the kind whose index matches the tab, for example "Đã
        // có (4)".
        return new String[]{new StringBuffer().append("Đã có (").append(InventoryCache.countByKind(0)).append(")").toString(), new StringBuffer().append("Chưa có (").append(InventoryCache.countByKind(1)).append(")").toString(), new StringBuffer().append("Bí ẩn (").append(InventoryCache.countByKind(2)).append(")").toString()};
    }

    protected int getHeaderHeight() {
        return UiHelper.isLargeScreen() ? 500 : 460;
    }

    /**
     * Changing tab always drops back from the detail view to the list.
     */
    protected void setSelectedIndex(int i) {
        super.setSelectedIndex(i);
        selectedTitle = null;
    }

    /**
     * Back first closes an open detail view; only a second press leaves the screen.
     */
    protected void goBack() {
        if (selectedTitle != null) {
            selectedTitle = null;
        } else {
            exitToMenu();
        }
    }

    /**
     * Used as the row height of the title list: the largest of the minimum tile size, a 24-based
     * control plus 8, and a badge row plus a small text line plus 22 px of padding.
     */
    static int computeWidth() {
        return Math.max(Math.max(WidgetDraw.minTileSize(), WidgetDraw.widthAtLeast(24) + 8), getRowHeight() + UiHelper.getFontHeight(3) + 22);
    }

    protected void drawContent(Graphics g, int x, int y, int w, int h) {
        if (InventoryCache.items == null) {
            // With no cached list, the message depends on dirty: loading while a request is out,
            // no data otherwise.
            WidgetDraw.drawEmptyState(g, x, y, w, h, InventoryCache.dirty ? "Đang tải danh hiệu..." : "Chưa có dữ liệu danh hiệu", null);
            return;
        }
        if (selectedTitle != null) {
            paintDetail(g, x, y, w, h, selectedTitle);
            return;
        }
        int banner = y + 2;
        // The banner is one 26-based control tall plus 8 px, and shows the equipped title.
        int bannerH = WidgetDraw.widthAtLeast(26) + 8;
        Title equipped = InventoryCache.findActive();
        WidgetDraw.drawPastelLabel(g, x, banner, w, bannerH);
        int tx = x + 8;
        UiHelper.drawTextCentered(g, "Đang đeo", tx, banner, bannerH, 3, 6846599, 0);
        // The badge starts after the label's measured width plus an 8 px gap.
        tx += UiHelper.measureText("Đang đeo", 3) + 8;
        if (equipped == null) {
            UiHelper.drawTextCentered(g, "Chưa đeo danh hiệu nào", tx, banner, bannerH, 1, 10727096, 0);
        } else {
            // The release button is the label's width plus 24 px. The badge's maximum width leaves
            // room for this button and a 16 px margin.
            int releaseW = UiHelper.measureText("Tháo", 1) + 24;
            int badgeW = drawBadge(g, tx, banner + (bannerH - getRowHeight()) / 2, equipped.name, equipped.tier, equipped.icon, w - (tx - x) - releaseW - 16);
            if (equipped.statText != null && equipped.statText.length() > 0) {
                // The stat text gets only what is left after the badge, the button and 24 px of
                // gaps, and is truncated to fit.
                UiHelper.drawTextCentered(g, UiHelper.truncateText(equipped.statText, 3, w - (tx - x) - badgeW - releaseW - 24), tx + badgeW + 6, banner, bannerH, 3, 3055178, 0);
            }
            // The release button sends a close request through UnequipAllAction, whatever title is
            // equipped.
            WidgetDraw.drawLabeledItem(g, (x + w) - 6 - releaseW, banner + 4, releaseW, bannerH - 8, "Tháo", 0, new UnequipAllAction(this), "danh-hieu-thao");
        }
        int listY = banner + (bannerH + WidgetDraw.gapSize());
        // The tab index doubles as the kind filter.
        Vector visible = InventoryCache.filterByKind(selectedIndex);
        int listH = (y + h) - listY;
        if (visible.size() == 0) {
            // The empty-state text is indexed by tab. Tab 1 has no hint, so only the heading shows
            // there.
            String[] empty = new String[]{"Chưa có danh hiệu nào", "Đã mở hết danh hiệu", "Đã tìm ra mọi danh hiệu ẩn"};
            String[] hint = new String[]{"Lên cấp, câu cá, hạ trùm, thắng PvP, làm nhiệm vụ... để mở danh hiệu.", null, "Danh hiệu ẩn hiện tên khi bạn mở được."};
            WidgetDraw.drawEmptyState(g, x, listY, w, listH, empty[selectedIndex], hint[selectedIndex]);
            return;
        }
        // computeWidth is passed as the list's row height.
        WidgetDraw.drawScrollList(g, scroller, x, listY, w, listH, visible.size(), computeWidth(), new TitleCellRenderer(this, visible));
    }

    /**
     * The whole row is a toggle-style button, highlighted when the title is equipped, and tapping
     * it opens the detail view. Only titles where isTimed() is true get an equip control on the
     * right; its width plus 12 px is taken out of the badge's space.
     */
    void paintTitleRow(Graphics g, Title title, int index, int x, int y, int w, int h) {
        UiWidgets.drawToggleButton(g, x, y, w, h, index, title.isEquipped(), new SelectTitleAction(this, title), new StringBuffer().append("danh-hieu-").append(title.id).toString());
        int tx = x + 8;
        int ty = y + 5;
        int reserved = 0;
        if (title.isTimed()) {
            String action = title.isEquipped() ? "Đang đeo" : "Đeo";
            int actionW = UiHelper.measureText(action, 1) + 24;
            int actionH = Math.min(h - 6, WidgetDraw.widthAtLeast(24));
            // An equipped title shows a plain rounded pill with no action. Otherwise the pill is a
            // button that runs EquipTitleAction.
            if (title.isEquipped()) {
                UiDrawing.fillRoundRect(g, (x + w) - 8 - actionW, y + (h - actionH) / 2, actionW, actionH, actionH / 2, 14874355);
                UiHelper.drawTextCentered(g, action, ((x + w) - 8) - (actionW / 2), y + (h - actionH) / 2, actionH, 1, 1281154, 2);
            } else {
                WidgetDraw.drawLabeledItem(g, (x + w) - 8 - actionW, y + (h - actionH) / 2, actionW, actionH, action, 1, new EquipTitleAction(this, title), new StringBuffer().append("danh-hieu-deo-").append(title.id).toString());
            }
            reserved = actionW + 12;
        }
        int badgeMaxW = (w - 16) - reserved;
        // Hidden titles get no icon, since drawBadge skips loading when the code is null.
        drawBadge(g, tx, ty, title.name, title.tier, title.hidden ? null : title.icon, badgeMaxW);
        if (title.isNew) {
            // New titles get a dot in the top-right corner.
            UiHelper.drawDotMarker(g, (x + w) - 6, y + 6);
        }
        int ty2 = ty + (getRowHeight() + 3);
        StringBuffer detailText = new StringBuffer();
        // Hidden titles show their hint, or a fixed fallback line when the hint is null or empty,
        // in place of tier and stats.
        if (title.hidden) {
            detailText.append(title.hint != null && title.hint.length() > 0 ? title.hint : "Danh hiệu ẩn - tự tìm cách mở.");
        } else {
            detailText.append(InventoryCache.getName(title.tier));
            if (title.statText != null && title.statText.length() > 0) {
                detailText.append(" · ").append(title.statText);
            }
            int remaining = title.remainingMinutes();
            // Time left is shown only for titles with isTimed() and a remaining time of 0 or more.
            // A non-timed title with expiresIn above 0 shows its limit instead.
            if (title.isTimed() && remaining >= 0) {
                detailText.append(" · còn ").append(formatDuration(remaining));
            } else if (!title.isTimed() && title.expiresIn > 0) {
                detailText.append(" · có hạn ").append(formatDuration(title.expiresIn));
            }
        }
        UiHelper.drawText(g, UiHelper.truncateText(detailText.toString(), 3, badgeMaxW), tx, ty2, 3, title.hidden ? 10727096 : 6846599, 0);
        // A progress bar is shown only for visible titles without isTimed() whose goal is above 1,
        // so one-step goals show no bar.
        if (!title.isTimed() && !title.hidden && title.progressMax > 1) {
            String progress = new StringBuffer().append(title.progress).append("/").append(title.progressMax).toString();
            int progressW = UiHelper.measureText(progress, 4);
            int barY = ty2 + UiHelper.getFontHeight(3) + 4;
            // The bar fills the width left after the "progress/max" text but is never narrower
            // than 40 px.
            int barW = Math.max(40, ((w - 16) - progressW) - 8);
            UiDrawing.drawProgressBar(g, tx, barY, barW, 5, (long) title.progress, (long) title.progressMax, 2);
            UiHelper.drawTextCentered(g, progress, tx + barW + 6, barY - 5, 15, 4, 6846599, 0);
        }
    }

    /**
     * Looks up the title with the same id in the cached list and rebinds selectedTitle to it, so
     * the view follows data reloaded while it is open. If the id is no longer there, the passed
     * object is drawn as it is.
     */
    void paintDetail(Graphics g, int x, int y, int w, int h, Title title) {
        Title title2 = title;
        Vector items = InventoryCache.items;
        for (int i = 0; items != null && i < items.size(); i++) {
            Title candidate = (Title) items.elementAt(i);
            if (candidate.id == title.id) {
                title2 = candidate;
                selectedTitle = candidate;
            }
        }
        WidgetDraw.drawPastelLabel(g, x, y + 2, w, h - 4);
        int tx = x + 12;
        int ty = y + 10;
        int textW = w - 24;
        // The arrow button runs ClearSelectedTitleAction to return to the list.
        WidgetDraw.drawArrowButton(g, tx - 4, ty - 4, WidgetDraw.widthAtLeast(26), new ClearSelectedTitleAction(this));
        int by = ty + (WidgetDraw.widthAtLeast(26) + 2);
        drawBadge(g, tx, by, title2.name, title2.tier, title2.hidden ? null : title2.icon, textW);
        int ty2 = by + (getRowHeight() + 6);
        String rank = InventoryCache.getName(title2.tier);
        UiHelper.drawText(g, title2.hidden ? "Danh hiệu ẩn" : rank, tx, ty2, 1, UiHelper.getColorDark(title2.tier), 0);
        int ty3 = ty2 + (UiHelper.getFontHeight(1) + 4);
        int ty4 = WidgetDraw.drawWrappedText(g, 2, title2.hidden ? "???" : title2.description, tx, ty3, textW, false, 2372159) + 4;
        // A hint line is added for every hidden title, defaulting to a fixed phrase, and for
        // titles without isTimed() that have a non-empty hint.
        if (title2.hidden || ((title2.hint != null && title2.hint.length() > 0) && !title2.isTimed())) {
            ty4 = WidgetDraw.drawWrappedText(g, 3, new StringBuffer().append("Gợi ý: ").append((title2.hint == null || title2.hint.length() == 0) ? "tự khám phá." : title2.hint).toString(), tx, ty4, textW, false, 6846599) + 4;
        }
        // Stats and a one-line note are shown only for visible titles with stat text, and the next
        // line moves down past both.
        if (!title2.hidden && title2.statText != null && title2.statText.length() > 0) {
            UiHelper.drawText(g, new StringBuffer().append("Chỉ số khi đeo: ").append(title2.statText).toString(), tx, ty4, 3, 3055178, 0);
            int noteY = ty4 + (UiHelper.getFontHeight(3) + 2);
            UiHelper.drawText(g, UiHelper.truncateText("Chỉ danh hiệu đang đeo được tính, không cộng dồn.", 3, textW), tx, noteY, 3, 10727096, 0);
            ty4 = noteY + (UiHelper.getFontHeight(3) + 6);
        }
        int remaining = title2.remainingMinutes();
        if (title2.isTimed()) {
            // A negative remaining time is shown as permanent. Under 1440 minutes, which is one
            // day, a different colour is used. For example, 90 minutes reads "Còn 1 giờ 30 phút".
            String timeText = remaining < 0 ? "Vĩnh viễn" : new StringBuffer().append("Còn ").append(formatDuration(remaining)).toString();
            UiHelper.drawText(g, timeText, tx, ty4, 3, (remaining >= 0 && remaining < 1440) ? 15221036 : 6846599, 0);
            int afterTime = ty4 + (UiHelper.getFontHeight(3) + 6);
        } else if (!title2.hidden) {
            // Titles without isTimed() show a labelled progress bar when the goal is above 1, and
            // their expiry when expiresIn is above 0.
            if (title2.progressMax > 1) {
                WidgetDraw.drawTimeBar(g, tx, ty4, textW, WidgetDraw.widthAtLeast(14), title2.progress, title2.progressMax, 2, new StringBuffer().append(title2.progress).append(" / ").append(title2.progressMax).toString());
                ty4 += WidgetDraw.widthAtLeast(14) + 6;
            }
            if (title2.expiresIn > 0) {
                UiHelper.drawText(g, new StringBuffer().append("Có hạn ").append(formatDuration(title2.expiresIn)).append(" (giữ điều kiện để gia hạn).").toString(), tx, ty4, 3, 6846599, 0);
                int afterExpiry = ty4 + (UiHelper.getFontHeight(3) + 6);
            }
        }
        int actionH = WidgetDraw.widthAtLeast(30);
        // The bottom button sits 10 px above the lower edge, whatever height the text above has
        // used.
        int ay = (y + h) - 10 - actionH;
        if (title2.isTimed()) {
            WidgetDraw.drawLabeledItem(g, tx, ay, textW, actionH, title2.isEquipped() ? "Tháo danh hiệu" : "Đeo danh hiệu", title2.isEquipped() ? 0 : 2, new ToggleTitleAction(this, title2), "danh-hieu-nut");
        } else {
            // Titles without isTimed() get a locked label with a null action.
            WidgetDraw.drawLabeledItem(g, tx, ay, textW, actionH, "Chưa mở khoá", 3, null, "danh-hieu-nut");
        }
    }

    static int getRowHeight() {
        // Badge pill height, which is also the vertical step the rows and detail view use after a
        // badge.
        return UiHelper.getFontHeight(1) + 4;
    }

    /**
     * Draws a tier-coloured pill: a dark outline with a mid-colour fill inset by 1 px, and an
     * optional icon before the name. It returns the pill's width so callers can place text after
     * it. For example, with text 60 px wide and an icon 16 px wide, pad is 19 and the width is 60
     * + 14 + 19 = 93.
     */
    public static int drawBadge(Graphics g, int x, int y, String name, int tier, String code, int maxWidth) {
        int rowH = getRowHeight();
        int dark = UiHelper.getColorDark(tier);
        Image icon = code == null ? null : ColorUtil.loadIcon(InventoryCache.codeOf(code), 1);
        int pad = icon == null ? 0 : icon.getWidth() + 3;
        // A null name is drawn as an empty string. The name is truncated to the space left after
        // the icon and 16 px, but never to less than 20 px.
        String shown = UiHelper.truncateText(name == null ? "" : name, 1, Math.max(20, (maxWidth - pad) - 16));
        int badgeW = UiHelper.measureText(shown, 1) + 14 + pad;
        UiDrawing.fillRoundRect(g, x, y, badgeW, rowH, rowH / 2, dark);
        UiDrawing.fillRoundRect(g, x + 1, y + 1, badgeW - 2, rowH - 2, (rowH / 2) - 1, UiHelper.getColorMid(tier));
        int tx = x + 7;
        if (icon != null) {
            // The icon is centred vertically in the pill, and the text then shifts right by the
            // icon's width plus 3.
            g.drawImage(icon, tx - 1 + icon.getWidth() / 2, y + (rowH / 2), 3);
            tx += pad;
        }
        UiHelper.drawTextCentered(g, shown, tx, y, rowH, 1, UiDrawing.lerpColor(dark, 2372159, 1, 2), 0);
        return badgeW;
    }

    /**
     * Shows the two largest units at most, dropping anything smaller. For example, 1530 minutes
     * gives 1 day, 1 hour and 30 minutes, shown as "1 ngày 1 giờ". Zero minutes still prints "1
     * phút" because of the max. Callers pass only values of 0 or more.
     */
    static String formatDuration(int minutes) {
        int days = minutes / 1440;
        int hours = (minutes % 1440) / 60;
        int mins = minutes % 60;
        if (days > 0) {
            return new StringBuffer().append(days).append(" ngày").append(hours > 0 ? new StringBuffer().append(" ").append(hours).append(" giờ").toString() : "").toString();
        }
        if (hours > 0) {
            return new StringBuffer().append(hours).append(" giờ").append(mins > 0 ? new StringBuffer().append(" ").append(mins).append(" phút").toString() : "").toString();
        }
        return new StringBuffer().append(Math.max(1, mins)).append(" phút").toString();
    }
}

/*
 * Runs the auto-battle settings panel. start() resets the panel and hides other UI, and the panel
 * stays open while autoActive is true. Each frame draw() uses the touch layout (drawWide) when
 * hasTouch() holds; otherwise it draws a key-driven grid of twelve entries. Entry 0 is start/stop,
 * entries 1–4 are skill slots, and entries 5–11 are the option rows. handleKey and handlePointer
 * move the shared static cursor and scrollRow and call activateRow, which changes HelpOverlay
 * settings and then commits them. If drawWide throws, touchFailed is set and the grid is used from
 * then on.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Màn hình TỰ ĐỘNG ĐÁNH.

final class AutoBattlePanel {

    // man nay dang mo
    static boolean autoActive;

    /**
     * Index of the highlighted entry, 0–11. draw, handleKey and handlePointer read it, and
     * handleKey keeps it inside that range by wrapping.
     */
    private static int cursor;
    /**
     * First grid row on screen. getSlotY subtracts it, and scrollToSlot moves it so the cursor row
     * stays visible.
     */
    private static int scrollRow;
    /**
     * Set by any key press and cleared by any pointer press or release. With touch-only input, it
     * decides whether the cursor outline and the "Chọn" softkey are drawn.
     */
    private static boolean pointerActive;

    /**
     * Values that activateRow cycles through for row 5, where 0 means off. For example 50 goes to
     * 70, and 70 wraps back to 0.
     */
    private static final int[] hpSteps = { 0, 30, 50, 70 };
    /**
     * Same cycle for row 6: 0, 20, 30, 50, then back to 0.
     */
    private static final int[] ppSteps = { 0, 20, 30, 50 };

    // touch hỏng -> tắt vẽ wide, tự về lối cũ
    static boolean touchFailed;

    // vung thanh truot cua tung hang
    private static final int[] hpBounds = new int[4];
    /**
     * Each of these arrays holds x, y, width and height, rewritten by drawOptionRow on every wide
     * frame for the matching slider kind.
     */
    private static final int[] ppBounds = new int[4];
    private static final int[] vungBounds = new int[4];

    /**
     * HelpOverlay.prepareOpen and afterOpen wrap the reset. The cursor and scroll return to the
     * top on each open.
     */
    static void start() {
        HelpOverlay.prepareOpen();
        // The selection is released only when it is some other object, never when it is the player
        // itself.
        if (Game.selected != null && Game.player != Game.selected)
            Game.selected.release();
        Game.overlay.visible = false;
        QuickPanel.open = false;
        autoActive = true;
        cursor = 0;
        scrollRow = 0;
        // With touch-only input, the cursor outline stays hidden until the first key press sets
        // pointerActive.
        pointerActive = !InputMode.isTouchOnly();
        HelpOverlay.afterOpen();
        ScreenManager.signal(3);
    }

    // --- cho man nay ---

    // trang thai chieu cua nhan vat dang chon
    private static PlayerState getCurrentSkills() {
        // Returns null when nothing is selected, so every caller checks before using classId.
        return Game.selected == null ? null : Game.selected.state;
    }

    // ten chieu, hoac ten mac dinh khi khong tra duoc
    private static String getSkillName(int slot) {
        PlayerState skills = getCurrentSkills();
        // A negative slot is an empty slot, which is what cycleSlot writes after the last skill.
        // It gets the "Tự chọn" label without any lookup.
        if (slot < 0)
            return "Tự chọn";
        String n = skills == null ? null : FallbackLookup.getSkillName(skills.classId, slot);
        // Falls back to a 1-based number when the lookup gives null or nothing is selected. For
        // example slot 2 becomes "chiêu 3".
        return n == null ? "chiêu " + (slot + 1) : n;
    }

    // label hang text
    private static String getRowLabel(int row) {
        // Rows 5 and 6 show the server-off text first, so a saved percent is hidden while potions
        // are disabled.
        switch (row) {
        case 0:
            return (HelpOverlay.running || HelpOverlay.pending) ? "Dừng tự động" : "Bắt đầu";
        case 5:
            if (!HelpOverlay.potionsEnabled())
                return "Thuốc: máy chủ tắt";
            return HelpOverlay.hpPercent <= 0 ? "Thuốc HP: tắt" : "Thuốc HP < " + HelpOverlay.hpPercent + "%";
        case 6:
            if (!HelpOverlay.potionsEnabled())
                return "Thuốc PP: máy chủ tắt";
            return HelpOverlay.ppPercent <= 0 ? "Thuốc PP: tắt" : "Thuốc PP < " + HelpOverlay.ppPercent + "%";
        case 7:
            // pickupMode indexes pickupNames, and activateRow keeps it below the array length with
            // a modulo.
            return "Nhặt: " + HelpOverlay.pickupNames[HelpOverlay.pickupMode];
        case 8:
            return HelpOverlay.returnToHeal ? "Về hồi phục: bật" : "Về hồi phục: tắt";
        case 9:
            // The pixel range becomes tiles by integer division by 16. For example 56 px shows as
            // 3 ô.
            return "Vùng: " + (HelpOverlay.getRangePixels() / 16) + " ô";
        case 10:
            if (!HelpOverlay.autoRevive)
                return "Tự hồi sinh: tắt";
            return HelpOverlay.reviveUsePremium ? "Tự hồi sinh: cả đồ lượng" : "Tự hồi sinh: thuốc thường";
        case 11:
            return "Trang chiêu: " + HelpOverlay.getSkillPageName();
        // Rows 1–4 show their own number and the skill in skillOrder[row - 1]. For example row 3
        // shows "3. " plus the name of slot 2.
        default:
            // slot 0-3 la text chieu; o on thi ve them o sprite
            return (row - 1 + 1) + ". " + getSkillName(HelpOverlay.skillOrder[row - 1]);
        }
    }

    // 1 = bat, 0 = tat, -2 = dang chay, -1 = khong co trang thai - de chon mau
    private static int getRowState(int row) {
        // draw turns the result into colors. Rows without an on/off meaning (the skill slots,
        // range and skill page) return -1.
        switch (row) {
        case 0:
            return (HelpOverlay.running || HelpOverlay.pending) ? -2 : 1;
        case 5:  // thuoc nay can may chu mo
            // A potion row counts as on only when the server allows potions and the percent is
            // above 0.
            return (HelpOverlay.potionsEnabled() && HelpOverlay.hpPercent > 0) ? 1 : 0;
        case 6:
            return (HelpOverlay.potionsEnabled() && HelpOverlay.ppPercent > 0) ? 1 : 0;
        case 7:
            return HelpOverlay.pickupMode > 0 ? 1 : 0;
        case 8:
            return HelpOverlay.returnToHeal ? 1 : 0;
        case 10:
            return HelpOverlay.autoRevive ? 1 : 0;
        default:
            return -1;
        }
    }

    // gia tri ke tiep trong day, quay vong; khong co thi ve dau day
    private static int nextStep(int[] steps, int value) {
        // Finds the value's position and returns the next entry, wrapping at the end. For hpSteps,
        // 30 gives 50. A value that is not in the array, such as 40, restarts at steps[0].
        for (int i = 0; i < steps.length; i++)
            if (steps[i] == value)
                return steps[(i + 1) % steps.length];
        return steps[0];
    }

    // chuyen o sang chieu ke tiep chua dung o o khac
    private static void cycleSlot(int slot) {
        // idx ends at the last list position equal to the slot's current skill. If the skill is
        // not in the list, for example -1, idx stays -1 and the search starts at the first skill.
        byte[] list = HelpOverlay.getSkills(getCurrentSkills());
        byte cur = HelpOverlay.skillOrder[slot];
        int idx = -1;
        for (int i = 0; i < list.length; i++)
            if (list[i] == cur)
                idx = i;

        // mon tiep theo chua dang nằm o slot khac
        for (int i = idx + 1; i <= list.length; i++) {
            if (i == list.length) {      // het danh sach -> tat
                HelpOverlay.skillOrder[slot] = -1;
                return;
            }
            boolean used = false;
            for (int j = 0; j < HelpOverlay.skillOrder.length; j++)
                used |= j != slot && HelpOverlay.skillOrder[j] == list[i];
            if (used)
                continue;
            HelpOverlay.skillOrder[slot] = list[i];
            return;
        }
        HelpOverlay.skillOrder[slot] = -1;
    }

    /**
     * Signals the screen manager first for every row. Row 0 returns early, so only the option and
     * skill rows reach commitSettings. Rows 5 and 6 still commit when potions are disabled, even
     * though nothing changed.
     */
    private static void activateRow(int row) {
        ScreenManager.signal(1);
        switch (row) {
        case 0:
            HelpOverlay.toggle();
            // The panel closes when toggling leaves the start request pending.
            if (HelpOverlay.pending)
                autoActive = false;
            return;
        case 5:
            if (HelpOverlay.potionsEnabled())
                HelpOverlay.hpPercent = nextStep(hpSteps, HelpOverlay.hpPercent);
            break;
        case 6:
            if (HelpOverlay.potionsEnabled())
                HelpOverlay.ppPercent = nextStep(ppSteps, HelpOverlay.ppPercent);
            break;
        case 7:
            HelpOverlay.pickupMode = (HelpOverlay.pickupMode + 1) % HelpOverlay.pickupNames.length;
            break;
        case 8:
            HelpOverlay.returnToHeal = !HelpOverlay.returnToHeal;
            break;
        case 9:
            // The cap is in tiles, and a maxRangePixels of 0 or less means a cap of 99. For
            // example 80 px gives a cap of 5, so a next step of 6 wraps to rangeSteps[0].
            int cap = HelpOverlay.maxRangePixels > 0 ? HelpOverlay.maxRangePixels / 16 : 99;
            int next = nextStep(HelpOverlay.rangeSteps, HelpOverlay.rangeTiles);
            HelpOverlay.rangeTiles = next > cap ? HelpOverlay.rangeSteps[0] : next;
            break;
        case 10:
            // Three-way cycle: off, then on with normal revive items, then on with premium items
            // too, then both flags cleared.
            if (!HelpOverlay.autoRevive)
                HelpOverlay.autoRevive = true;
            else if (!HelpOverlay.reviveUsePremium)
                HelpOverlay.reviveUsePremium = true;
            else
                HelpOverlay.autoRevive = HelpOverlay.reviveUsePremium = false;
            break;
        case 11:
            HelpOverlay.nextSkillPage();
            break;
        default:
            // Rows 1–4 map to skillOrder slots 0–3.
            cycleSlot(row - 1);
            break;
        }
        HelpOverlay.commitSettings();
    }

    // --- bo cuc luoi dong ---
    private static int getColumns() {
        // Screens at least 200 px wide get two columns of entries under the full-width entry 0.
        return Game.width >= 200 ? 2 : 1;
    }

    /**
     * Once touchFailed is set, this stays false whatever the device supports, so drawing and
     * pointer handling both use the grid.
     */
    private static boolean hasTouch() {
        return !touchFailed && (TextRenderer.instance != null || Game.canvas != null && Game.canvas.hasPointerEvents());
    }

    private static int getSpacing() {
        // In touch mode the gap comes from HitRegions.hoverId, never less than 4. Without touch it
        // is 3.
        return hasTouch() ? Math.max(4, HitRegions.hoverId) : 3;
    }

    private static int getPanelWidth() {
        int w = Game.width - 12;
        // The width is the screen less 12, capped at 340 with touch or 260 without. For example a
        // 400 px screen without touch gives 260.
        return w > (hasTouch() ? 340 : 260) ? (hasTouch() ? 340 : 260) : w;
    }

    private static int getCellWidth() {
        int cols = getColumns();
        // Splits the inner width (panel minus 12) into columns, with a gap of at least 4 between
        // them. For example a 260 px panel with 2 columns and spacing 3 gives (260 - 12 - 4) / 2 =
        // 122.
        return (getPanelWidth() - 12 - (cols - 1) * Math.max(4, getSpacing())) / cols;
    }

    private static int getRowHeight() {
        int h = FontInfo.small.getHeight() + 5;
        // With touch, rows grow to HitRegions.minRegion when that is taller than the small font
        // plus 5.
        return hasTouch() && HitRegions.minRegion > h ? HitRegions.minRegion : h;
    }

    private static int getRowOf(int entry) {
        // Entry 0 has its own row, and entries from 1 on fill rows of getColumns(). With 2
        // columns, entries 1–2 are on row 1 and entry 11 is on row 6.
        return entry == 0 ? 0 : 1 + (entry - 1) / getColumns();
    }

    private static int getLineHeight() {
        return FontInfo.regular.getHeight() + 1;
    }

    private static int getRowCount() {
        // Entry 11 is the last entry, so this gives 7 rows with two columns and 12 with one.
        return getRowOf(11) + 1;
    }

    private static int getTopHeight() {
        return (hasTouch() ? GraphicsText.getDefaultLineHeight() + 4 : 24) + 2 * getLineHeight() + 4;
    }

    private static int getVisibleRows() {
        // The free height between the title block and the softkeys is divided by the row pitch.
        // The result is clamped to at least 2 rows and at most the row count.
        int h = (Game.height - BaseScreen.softkeyHeight - 8 - getTopHeight() - 6) / (getRowHeight() + getSpacing());
        if (h < 2)
            h = 2;
        if (h > getRowCount())
            h = getRowCount();
        return h;
    }

    private static int getPanelHeight() {
        return getTopHeight() + getVisibleRows() * (getRowHeight() + getSpacing()) + 4;
    }

    private static int getPanelX() {
        return (Game.width - getPanelWidth()) / 2;
    }

    private static int getPanelY() {
        // The panel is centered vertically in the area above the softkeys, but never placed above
        // y = 2.
        int y = (Game.height - BaseScreen.softkeyHeight - getPanelHeight()) / 2;
        return y < 2 ? 2 : y;
    }

    // entry 0 la nut bat dau, rong het khung
    private static int getSlotX(int entry) {
        if (entry == 0)
            return getPanelX() + 6;
        // Modulo binds before the multiplication, so the column index (entry - 1) % columns is
        // what gets scaled by the cell pitch.
        return getPanelX() + 6 + (entry - 1) % getColumns()
                * (getCellWidth() + Math.max(4, getSpacing()));
    }

    private static int getSlotWidth(int entry) {
        return entry == 0 ? getPanelWidth() - 12 : getCellWidth();
    }

    private static int getSlotY(int entry) {
        // Rows above scrollRow get negative offsets, so callers check isSlotVisible before drawing
        // or hit-testing.
        return getPanelY() + getTopHeight() + (getRowOf(entry) - scrollRow)
                * (getRowHeight() + getSpacing());
    }

    private static boolean isSlotVisible(int entry) {
        int r = getRowOf(entry) - scrollRow;
        return r >= 0 && r < getVisibleRows();
    }

    // cuon danh sach de thay entry
    private static void scrollToSlot(int entry) {
        // Scrolls the least amount needed. An entry above the window becomes the first row, and
        // one below becomes the last row.
        int r = getRowOf(entry);
        if (r < scrollRow)
            scrollRow = r;
        if (r >= scrollRow + getVisibleRows())
            scrollRow = r - getVisibleRows() + 1;
    }

    private static boolean inRect(int px, int py, int x, int y, int w, int h) {
        // The left and top edges are inside and the right and bottom edges are outside, so
        // neighboring rectangles never share a pixel.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    // --- ve ---
    static void draw(Graphics g) {
        // When drawWide throws, touchFailed is set and the error is logged. The graphics state is
        // reset and the grid is drawn in the same frame, and later frames go straight to the grid
        // because hasTouch() is then false.
        Game.resetGraphics(g);
        if (hasTouch()) {
            try {
                drawWide(g);
                return;
            } catch (Throwable error) {
                touchFailed = true;
                Watchdog.logError("ve BangTuDong", error);
                Game.resetGraphics(g);
                // roi rut ve lai khung cu ben duoi
            }
        }
        int x = getPanelX(), y = getPanelY(), w = getPanelWidth(), h = getPanelHeight();
        PanelRenderer.drawFrame(g, x, y, w, h);
        PanelRenderer.drawTitleBar(g, x + 4, y + 4, w - 8, 17, "Tự động đánh");
        // nut dong
        int closeAt = x + w - 20;
        PanelRenderer.fillRoundRect(g, closeAt, y + 6, 13, 13, 6,
                0x26323C);
        PanelRenderer.fillRoundRect(g, closeAt + 1, y + 7, 11, 11, 5,
                0xFFFFFF);
        g.setColor(0xE8312B);
        g.drawLine(closeAt + 4, y + 10, closeAt + 8, y + 14);
        g.drawLine(closeAt + 8, y + 10, closeAt + 4, y + 14);
        g.drawLine(closeAt + 5, y + 10, closeAt + 9, y + 14);
        g.drawLine(closeAt + 9, y + 10, closeAt + 5, y + 14);

        String title;
        // The title depends on the state. Without server support it shows loading for the first
        // 5000 ms after requestTime, then the unsupported message. It shows the locked text when
        // bit 0 of serverFlags is clear, and otherwise the remaining daily time.
        if (!HelpOverlay.supported)
            title = System.currentTimeMillis() - HelpOverlay.requestTime > 5000
                    ? "Máy chủ chưa hỗ trợ Tự động đánh" : "Đang tải...";
        else if ((HelpOverlay.serverFlags & 1) == 0)
            title = "Máy chủ đang tạm khoá";
        else
            title = "Hôm nay còn " + HelpOverlay.formatDuration(HelpOverlay.getRemainingSeconds())
                    + " / " + HelpOverlay.formatDuration(HelpOverlay.dailyLimit);

        // While running, the note is the run info. Otherwise it is the server note, and the
        // default line replaces a null or empty result.
        String note = HelpOverlay.running
                ? "Đang chạy: " + HelpOverlay.runningInfo : HelpOverlay.serverNote;
        if (note == null || note.length() == 0)
            note = "Chỉ khi online - EXP theo năng lượng";
        int ty = y + 24;
        FontInfo.regular.drawString(g, PanelRenderer.ellipsize(FontInfo.regular, title, w - 12),
                        x + w / 2, ty, 2);
        FontInfo.small.drawString(g,
                PanelRenderer.ellipsize(FontInfo.small, note, w - 12),
                        x + w / 2, ty + getLineHeight(), 2);

        int rh = getRowHeight();
        // Only the rows inside the scroll window are drawn.
        for (int entry = 0; entry < 12; entry++) {
            if (!isSlotVisible(entry))
                continue;
            int state = getRowState(entry);
            // The outline around the cursor entry is drawn under the button, 2 px wider on each
            // side.
            int bx = getSlotX(entry), by = getSlotY(entry);
            int bw = getSlotWidth(entry);
            // con tro: vien sang quanh o dang chon
            if (entry == cursor && (pointerActive || !InputMode.isTouchOnly()))
                PanelRenderer.fillRoundRect(g, bx - 2, by - 2, bw + 4, rh + 4, rh / 2 + 2,
                        0xFFC824);
            // The colors follow getRowState: one pair each for on, off and running, and one
            // neutral pair for rows without a state.
            int edge =
                    state == 1 ? 0x3E8A30 : state == 0 ? 0xD8DEE8 : state == -2 ? 0xE8312B : 0x2F66C4;
            int fill =
                    state == 1 ? 0x78C850 : state == 0 ? 0xFFFFFF : state == -2 ? 0xFF6A4D : 0x5A94EA;
            if (entry == 0 && state == 1) {
                edge = 0x3E8A30;
                fill = 0x78C850;
            }
            PanelRenderer.fillRoundRect(g, bx, by, bw, rh, rh / 2, 0x26323C);      // vien tron
            PanelRenderer.fillRoundRectGradient(g, bx + 1, by + 1, bw - 2, rh - 2, rh / 2 - 1,
                    fill, edge);

            // Rows that are off use the small font, so they look weaker than active rows.
            FontInfo f = state == 0 ? FontInfo.small : FontInfo.regular;
            // iw holds the skill icon width plus 2, and it is nonzero only for skill rows 1–4 that
            // have a skill assigned, a selection and a text renderer. It moves the label right and
            // narrows the width used for ellipsizing.
            int iw = 0;
            // sprite chieu ben trai, day chu sang phai
            if (entry >= 1 && entry < 5 && HelpOverlay.skillOrder[entry - 1] >= 0
                    && getCurrentSkills() != null && TextRenderer.instance != null) {
                iw = rh - 4;
                ColorUtil.drawSkillIcon(g, bx + rh / 2 - 2, by + 2, iw, iw,
                        getCurrentSkills().classId, HelpOverlay.skillOrder[entry - 1], false);
                iw += 2;
            }
            // The label is centered in the space right of the icon and ellipsized to the button
            // width less 10 and the icon space.
            f.drawString(g, PanelRenderer.ellipsize(f, getRowLabel(entry), bw - 10 - iw),
                    bx + iw + (bw - iw) / 2, by + (rh - f.getHeight()) / 2 + 1, 2);
        }
        // mui ten cuon
        if (scrollRow > 0 || scrollRow + getVisibleRows() < getRowCount()) {
            // Arrows appear at the top of the list when rows are hidden above and at the panel
            // bottom when rows are hidden below. handlePointer tests matching rectangles to scroll
            // by one row.
            g.setColor(0x26323C);
            int ax = x + w - 10;
            if (scrollRow > 0)
                g.fillTriangle(ax, y + getTopHeight() - 6, ax - 4, y + getTopHeight() - 1,
                        ax + 4, y + getTopHeight() - 1);
            if (scrollRow + getVisibleRows() < getRowCount())
                g.fillTriangle(ax, y + h - 1, ax - 4, y + h - 6,
                        ax + 4, y + h - 6);
        }
        Game.resetGraphics(g);

        g.drawImage(GameData.bottomBar, 0, Game.height + 3, 36);
        // "Chọn" is shown only when keys drive the cursor, matching the rule for the cursor
        // outline. "Đóng" is always drawn.
        if (pointerActive || !InputMode.isTouchOnly())
            FontInfo.regular.drawString(g, "Chọn", 5,
                    Game.height - BaseScreen.softkeyHeight, 0);
        FontInfo.regular.drawString(g, "Đóng", Game.width - 5,
                Game.height - BaseScreen.softkeyHeight, 1);
    }

    /**
     * So giay -> "h:mm" hoac "m phút".
     */
    static String formatTime(int v) {
        // For example 3725 s gives h = 1 and m = 2, so "1:02". 125 s gives "2 phút". Anything
        // under a minute shows "0 phút".
        int h = v / 3600, m = v % 3600 / 60;
        if (h > 0)
            return h + ":" + (m < 10 ? "0" : "") + m;
        return m + " phút";
    }

    // chu trang thai ngan
    static String getStatusText() {
        // The remaining time is added only when the server supports auto battle. Pending without
        // running shows the starting text.
        if (HelpOverlay.running)
            return HelpOverlay.supported ? "Đang đánh · " + formatTime(HelpOverlay.getRemainingSeconds()) : "Đang đánh";
        return HelpOverlay.pending ? "Đang bật..." : "Chưa bật";
    }

    /**
     * The left column holds the status panel, the skill list and the skill-page row. The right
     * column holds six option rows. With a side column the height is the taller of the two;
     * otherwise the columns are stacked with a gap between them. drawWide reads the result as x,
     * y, width and height.
     */
    private static int[] getLayout() {
        int gap = UiWidgets.spacing();
        int sideW = getSideWidth();
        int leftH = getStatusHeight() + gap + getListHeight() + gap + UiWidgets.smallButtonSize();
        int rightH = 6 * (UiWidgets.smallButtonSize() + gap) - gap;
        int totalH = sideW > 0 ? Math.max(leftH, rightH) : leftH + gap + rightH;
        return UiWidgets.computeLayoutBox(0, UiWidgets.computeSectionHeight(false) + totalH + 2);
    }

    private static int getStatusHeight() {
        return 8 + GraphicsText.getLineHeight(0) + GraphicsText.getLineHeight(3) + 10
                + UiWidgets.clampToMinWidth(26) + 8;
    }

    private static int getIconSize() {
        // The icon radius is at least half of minRegion plus 1, and larger screens get 21 instead
        // of 17.
        return Math.max(HitRegions.minRegion / 2 + 1, GraphicsText.isLargeScreen() ? 21 : 17);
    }

    private static int getListHeight() {
        // Height of the list panel: a title line, a padded row of icon circles with diameter 2 *
        // getIconSize(), and a line for the skill names.
        return GraphicsText.getLineHeight(1) + 8 + 2 * getIconSize() + 6
                + GraphicsText.getLineHeight(3) + 8;
    }

    private static int getSideWidth() {
        int full = UiWidgets.getContentWidth() - 16;
        // A side column appears only when the content width less 16 is at least 360. For example
        // 400 with a gap of 8 gives (400 - 8) / 2 = 196.
        return full >= 360 ? (full - UiWidgets.spacing()) / 2 : 0;
    }

    private static void drawWide(Graphics g) {
        int gap = UiWidgets.spacing();
        // Dims the whole screen, then adds a full-screen hit region, a region for the panel box
        // and the dialog. The dialog returns the content rectangle in c.
        ColorUtil.fillTranslucent(g, 0, 0, Game.width, Game.height, 0x7A120804);
        HitRegions.addRegion(g, 0, 0, Game.width, Game.height, new OuterAreaListener(), "nen-ngoai");
        int[] box = getLayout();
        HitRegions.addRegion(g, box[0], box[1], box[2], box[3], new PanelAreaListener(), "nen-tam");
        int[] c = UiWidgets.layoutDialogAt(g, box[2], box[3], "Tự động đánh", null, 0, null,
                new DialogCloseListener());
        int cx = c[0], cy = c[1], cw = c[2];
        int sideW = getSideWidth();
        // In the two-column layout the left column gets what remains after the side column and one
        // gap.
        int mainW = sideW > 0 ? cw - sideW - gap : cw;
        int y = cy;
        int statusH = getStatusHeight();
        UiWidgets.drawPanel(g, cx, y, mainW, statusH);
        // Pending counts as running for the button, so a start request can be stopped before it is
        // confirmed.
        boolean running = HelpOverlay.running || HelpOverlay.pending;
        int sy = y + 6;
        GraphicsText.drawText(g,
                GraphicsText.truncateText(getStatusText(), 0, mainW - 20),
                        cx + mainW / 2, sy, 0,
                HelpOverlay.running ? 0xA04A08 : 0x3A2412, 2);
        sy += GraphicsText.getLineHeight(0) + 1;
        int noteH = GraphicsText.getLineHeight(3) + 6;
        if (!HelpOverlay.supported) {
            // chi hieu la chua nhan ACK khi da ngoai 5 giay
            if (System.currentTimeMillis() - HelpOverlay.requestTime > 5000)
                GraphicsText.drawTextCentered(g,
                        GraphicsText.truncateText("Máy chủ chưa hỗ trợ Tự động đánh", 3,
                                mainW - 16), cx + mainW / 2, sy, noteH, 3,
                        0x7A5634, 2);
            else
                UiWidgets.drawCenteredBadge(g, cx + mainW / 2, sy, "Đang tải");
        } else {
            String note;
            // The note is chosen in this order: the locked text, then the run info while running,
            // then the server note, then the remaining-time line.
            if ((HelpOverlay.serverFlags & 1) == 0)
                note = "Máy chủ đang tạm khoá";
            else if (HelpOverlay.running && HelpOverlay.runningInfo != null && HelpOverlay.runningInfo.length() > 0)
                note = HelpOverlay.runningInfo;
            else if (HelpOverlay.serverNote != null && HelpOverlay.serverNote.length() > 0)
                note = HelpOverlay.serverNote;
            else
                note = "Hôm nay còn " + formatTime(HelpOverlay.getRemainingSeconds())
                        + " / " + formatTime(HelpOverlay.dailyLimit)
                        + " · chỉ khi online";
            GraphicsText.drawTextCentered(g,
                    GraphicsText.truncateText(note, 3, mainW - 16), cx + mainW / 2, sy, noteH, 3, 0x7A5634, 2);
        }
        int bh = UiWidgets.clampToMinWidth(26);
        int bw = Math.min(mainW - 24, GraphicsText.isLargeScreen() ? 240 : 200);
        // The button sits centered at the bottom of the status panel, at most 240 or 200 px wide,
        // and uses the listener for entry 0, the number activateRow uses for start/stop.
        UiWidgets.drawStatusItem(g, cx + (mainW - bw) / 2,
                y + statusH - bh - 8, bw, bh,
                running ? "Dừng" : "Bắt đầu", running ? 5 : 1,
                createListener(0), "td-bat");

        y += statusH + gap;
        int listH = getListHeight();
        UiWidgets.drawPanel(g, cx, y, mainW, listH);
        GraphicsText.drawText(g, "Thứ tự chiêu", cx + 10, y + 4, 1, 0x3A2412, 0);
        int icon = getIconSize();
        // Each of the four skill slots takes a quarter of the panel width less 20. iy is the
        // shared center height of the icons, placed below the title line.
        int cellW = (mainW - 20) / 4;
        int iy = y + 8 + GraphicsText.getLineHeight(1) + icon;
        PlayerState skills = getCurrentSkills();
        for (int i = 0; i < 4; i++) {
            int ix = cx + 10 + cellW * i + cellW / 2;
            byte skill = HelpOverlay.skillOrder[i];
            boolean on = UiWidgets.isPointerInCircle(g, ix, iy, icon);
            // thu nho khi tro dang o tren
            int r = on ? icon * 24 / 25 : icon;
            if (skill >= 0 && skills != null) {
                int tone = ColorUtil.colorForType(FallbackLookup.getSkillType(skills.classId, skill));
                UiWidgets.drawRadioButton(g, ix - r - 2, iy - r - 2,
                        2 * r + 4, true, false, null, null);
                // khong co anh thi ve hinh tron va sprite thay the
                int png = SkillImages.getImageId(skills.classId, skill);
                // When there is no image id, no text renderer, or tryDrawBox returns false, it
                // fills a circle in the skill-type color and draws the sprite instead.
                if (png < 0 || TextRenderer.instance == null
                        || !TextRenderer.instance.tryDrawBox(g, png, false,
                                ix - r + 3, iy - r + 3, 2 * r - 6, false)) {
                    PanelRenderer.fillRoundRect(g, ix - r, iy - r, 2 * r, 2 * r,
                            r, tone);
                    ColorUtil.drawSkillIcon(g, ix - r * 7 / 10, iy - r * 7 / 10, r * 7 / 5, r * 7 / 5, skills.classId, skill, false);
                }
            } else {
                // An empty slot gets an outlined circle with a placeholder icon.
                UiWidgets.drawCircleFrame(g, ix, iy, r, on);
                IconSheet.drawIcon(g, 56, ix - 8, iy - 8, 16, 0, 0);
            }
            // so thu tu, lon theo man
            int nr = GraphicsText.isLargeScreen() ? 7 : 6;
            // The order badge sits at about 0.7 r up and right of the circle center, and is 12 or
            // 14 px across depending on screen size.
            PanelRenderer.drawButtonBase(g, ix + r * 7 / 10 - nr,
                    iy - r * 7 / 10 - nr, 2 * nr, 2 * nr, 0xE8861E);
            GraphicsText.drawTextVerticallyCentered(g, String.valueOf(i + 1),
                    ix + r * 7 / 10, iy - r * 7 / 10 - nr, 2 * nr,
                    5, 0xFFFFFF, 0x1B0E06, 2);
            // ten chieu, cat cho vua o
            GraphicsText.drawText(g,
                    GraphicsText.truncateText(getSkillName(skill), 3, cellW - 4),
                    ix, iy + icon + 4, 3, skill >= 0 ? 0x3A2412 : 0x7A5634, 2);
            // The hit region covers the whole cell, icon and name together, less half a gap on
            // each side, and maps slot i to entry 1 + i.
            HitRegions.addRegion(g, ix - cellW / 2 + gap / 2, iy - icon, cellW - gap,
                    2 * icon + 4 + GraphicsText.getLineHeight(3),
                    createListener(1 + i), "td-chieu-" + i);
        }

        // With a side column the option rows start at the top of the content area. Otherwise they
        // start below the skill-page row.
        int rx = sideW > 0 ? cx + mainW + gap : cx;
        int rw = sideW > 0 ? sideW : cw;
        int rh = UiWidgets.smallButtonSize();
        int bagY = y + listH + gap;
        y = sideW > 0 ? cy : bagY + rh + gap;

        drawBagRow(g, cx, bagY, mainW, rh);

        boolean on = HelpOverlay.potionsEnabled();
        // The potion rows are enabled only when the server allows potions. The range row is always
        // enabled.
        drawOptionRow(g, rx, sideW > 0 ? cy : y, rw, rh, "Thuốc HP", 0, on);
        int ry = (sideW > 0 ? cy : y) + rh + gap;
        drawOptionRow(g, rx, ry, rw, rh, "Thuốc PP", 1, on);
        ry += rh + gap;
        drawOptionRow(g, rx, ry, rw, rh, "Vùng đánh", 2, true);
        ry += rh + gap;
        // This toggle button is drawn with no listener, as a background only. The labeled row
        // drawn over it holds the entry 8 listener.
        UiWidgets.drawToggleButton(g, rx, ry, rw, rh, 0, false, null, null);
        UiWidgets.drawLabeledRow(g, rx, ry, rw, rh,
                "Về hồi phục khi hết thuốc", null, HelpOverlay.returnToHeal, false,
                createListener(8), "td-hoi");
        ry += rh + gap;
        UiWidgets.drawToggleButton(g, rx, ry, rw, rh, 0, false, null, null);
        UiWidgets.drawLabeledRow(g, rx, ry, rw, rh, "Tự hồi sinh",
                !HelpOverlay.autoRevive ? null
                        : HelpOverlay.reviveUsePremium ? "Dùng cả vật phẩm lượng"
                                : "Thuốc hồi sinh thường",
                        HelpOverlay.autoRevive, false,
                        createListener(10), "td-hoi-sinh");
        ry += rh + gap;
        // Here the toggle button itself holds the listener for entry 7, and the label and pill are
        // drawn over it.
        UiWidgets.drawToggleButton(g, rx, ry, rw, rh, 0, false,
                createListener(7), "td-nhat");
        GraphicsText.drawTextCentered(g, "Nhặt đồ", rx + 8, ry, rh, 1,
                0x3A2412, 0);
        String pick = HelpOverlay.pickupNames[HelpOverlay.pickupMode];
        // The pill is as wide as the name plus 18, and at most 8 px shorter than the row.
        int pw = GraphicsText.getTextWidth(pick, 1) + 18;
        int ph = Math.min(rh - 8, UiWidgets.clampToMinWidth(18));
        int px = rx + rw - 8 - pw;
        PanelRenderer.fillRoundRect(g, px, ry + (rh - ph) / 2, pw, ph,
                ph / 2, HelpOverlay.pickupMode > 0 ? 0xFBE3B4 : 0xE2C994);
        GraphicsText.drawTextCentered(g, pick, px + pw / 2, ry + (rh - ph) / 2,
                ph, 1, HelpOverlay.pickupMode > 0 ? 0xA04A08 : 0x7A5634, 2);
    }

    /**
     * The page name is drawn in a pill no wider than half the row, aligned right. The label on the
     * left is truncated to the width that remains.
     */
    private static void drawBagRow(Graphics g, int x, int y, int w, int h) {
        UiWidgets.drawToggleButton(g, x, y, w, h, 0, false,
                createListener(11), "td-trang");
        String label = "Trang chiêu dùng";
        String name = HelpOverlay.getSkillPageName();
        int ph = Math.min(h - 8, UiWidgets.clampToMinWidth(18));
        // o ten trang toi da nua hang
        int targetW = Math.min(w / 2, GraphicsText.getTextWidth(name, 1) + 18);
        name = GraphicsText.truncateText(name, 1, targetW - 10);
        GraphicsText.drawTextCentered(g,
                GraphicsText.truncateText(label, 1, w - targetW - 24), x + 8, y, h,
                1, 0x3A2412, 0);
        int px = x + w - 8 - targetW;
        PanelRenderer.fillRoundRect(g, px, y + (h - ph) / 2, targetW, ph,
                ph / 2, 0xFBE3B4);
        GraphicsText.drawTextCentered(g, name, px + targetW / 2, y + (h - ph) / 2, ph,
                1, 0xA04A08, 2);
    }

    private static int getStepCount() {
        // Counts the range steps usable under the cap, and the first step always counts. For
        // example with steps {1,3,5,8} and a cap of 5 the result is 3.
        int cap = HelpOverlay.maxRangePixels > 0 ? HelpOverlay.maxRangePixels / 16 : 99;
        int n = 1;
        for (int i = 1; i < HelpOverlay.rangeSteps.length; i++)
            if (HelpOverlay.rangeSteps[i] <= cap)
                n = i + 1;
        return n;
    }

    /**
     * Returns the index of rangeTiles, limited to the last usable step. A value that is not in
     * rangeSteps gives 0.
     */
    private static int getCurrentStep() {
        for (int i = 0; i < HelpOverlay.rangeSteps.length; i++)
            if (HelpOverlay.rangeSteps[i] == HelpOverlay.rangeTiles)
                return Math.min(i, getStepCount() - 1);
        return 0;
    }

    // hang co thanh truot: 0 = thuoc HP, 1 = thuoc PP, 2 = vung danh
    private static void drawOptionRow(Graphics g, int x, int y, int w, int h,
                                      String label, int kind, boolean on) {
        UiWidgets.drawToggleButton(g, x, y, w, h, 0, false, null, null);
        // cot nhan va cot gia tri chot theo chu rong nhat
        int labelW = Math.max(GraphicsText.getTextWidth(("Vùng đánh"), 1),
                GraphicsText.getTextWidth(label, 1)) + 14;
        // The value column is as wide as the server-off text plus 12, so every value fits on the
        // right.
        int valueW = GraphicsText.getTextWidth(("Máy chủ tắt"), 4) + 12;
        GraphicsText.drawTextCentered(g, label, x + 8, y, h, 1,
                on ? 0x3A2412 : 0xA88A66, 0);
        int[] b = kind == 0 ? hpBounds : kind == 1 ? ppBounds : vungBounds;
        // The slider fills the space between the two columns and is inset 2 px from the top and
        // bottom of the row.
        b[0] = x + labelW;
        b[1] = y + 2;
        b[2] = w - labelW - valueW;
        b[3] = h - 4;
        // The potion sliders run from 0 to 90 in steps of 10. The range slider moves over step
        // indexes from 0 to getStepCount() - 1.
        int max = kind == 2 ? getStepCount() - 1 : 90;
        int step = kind == 2 ? 1 : 10;
        int cur = kind == 0 ? HelpOverlay.hpPercent
                : kind == 1 ? HelpOverlay.ppPercent : getCurrentStep();
        // The slider is disabled when not on. The value it returns, not the stored setting, is
        // what the label shows this frame.
        int val = UiWidgets.drawSlider(g, b[0], b[1], b[2], b[3], cur, 0,
                max, step, !on, new OptionSliderListener(kind),
                kind == 0 ? "td-thuoc-hp" : kind == 1 ? "td-thuoc-pp" : "td-vung");
        GraphicsText.drawTextCentered(g,
                !on ? "Máy chủ tắt"
                        : kind == 2 ? (HelpOverlay.rangeSteps[Math.max(0, Math.min(HelpOverlay.rangeSteps.length - 1, val))] + " ô")
                        : val <= 0 ? "Tắt" : ("< " + val + "%"),
                        x + w - 8, y, h, 4,
                on && (kind == 2 || val > 0) ? 0xA04A08 : 0x7A5634, 1);
    }

    private static ButtonListener createListener(final int entry) {
        return new RowButtonListener(entry);
    }

    // --- thao tac ---
    static void handlePointer() {
        // The release flag is kept before both pointer flags are cleared, and any pointer press or
        // release hides the key cursor. In touch mode the flags are cleared and nothing else
        // happens here.
        boolean pressed = Game.pointerReleased;
        if (pressed || Game.pointerPressed)
            pointerActive = false;
        if (hasTouch()) {
            Game.pointerPressed = false;
            Game.pointerReleased = false;
            return;
        }
        Game.pointerPressed = false;
        Game.pointerReleased = false;
        if (!pressed)
            return;
        int x = getPanelX(), y = getPanelY(), w = getPanelWidth(), h = getPanelHeight();
        // By this point hasTouch() is false, so the close area is a 24 px square at the top right,
        // covering the drawn close button.
        int close = hasTouch() ? GraphicsText.getDefaultLineHeight() + 2 : 24;
        // A release outside the panel or on the close square closes the panel.
        if (!inRect(Game.pointerX, Game.pointerY, x, y, w, h)
                || inRect(Game.pointerX, Game.pointerY, x + w - close, y, close, close)) {
            autoActive = false;
            return;
        }
        // These strips around the scroll arrows move the list one row, and only when rows are
        // hidden on that side.
        if (scrollRow > 0 && inRect(Game.pointerX, Game.pointerY, x + w - 18,
                y + getTopHeight() - 10, 18, 12)) {
            scrollRow--;
            return;
        }
        if (scrollRow + getVisibleRows() < getRowCount() && inRect(Game.pointerX, Game.pointerY, x + w - 18,
                y + h - 10, 18, 10)) {
            scrollRow++;
            return;
        }
        for (int entry = 0; entry < 12; entry++) {
            if (!isSlotVisible(entry))
                continue;
            int bx = getSlotX(entry), by = getSlotY(entry);
            // diem tha va diem an deu phai nam tren nut
            if (inRect(Game.pointerX, Game.pointerY, bx, by, getSlotWidth(entry), getRowHeight())
                    && inRect(Game.pressX, Game.pressY, bx - 4, by - 4,
                    getSlotWidth(entry) + 8, getRowHeight() + 8)) {
                cursor = entry;
                activateRow(entry);
                // One tap activates at most one entry.
                break;
            }
        }
    }

    /**
     * Every key turns the cursor back on, and true is always returned. The listed soft and symbol
     * keys close the panel, and the select codes activate the cursor entry.
     */
    static boolean handleKey(int code) {
        pointerActive = true;
        if (code == -7 || code == -22 || code == '#' || code == '*') {
            autoActive = false;
            return true;
        }
        if (code == -5 || code == '5' || code == '\n' || code == -6 || code == -21) {
            activateRow(cursor);
            return true;
        }
        int action = 0;
        try {
            // If getGameAction throws, action stays 0, so only the digit keys move the cursor.
            action = Game.canvas.getGameAction(code);
        } catch (Throwable ignored) {
        }
        // Up from entry 0 wraps to 11, and up from the first grid row goes to 0. Down from 0 goes
        // to 1, and moving past 11 goes to 0. With 2 columns, 3 goes up to 1, 2 goes up to 0, and
        // 10 goes down to 0. Left and right step through all 12 entries with wrapping.
        int cols = getColumns();
        if (code == '2' || action == Canvas.UP)
            cursor = cursor == 0 ? 11
                    : cursor - cols < 1 ? 0
                    : cursor - cols;
        else if (code == '8' || action == Canvas.DOWN)
            cursor = cursor == 0 ? 1
                    : cursor + cols >= 12 ? 0
                    : cursor + cols;
        else if (code == '4' || action == Canvas.LEFT)
            cursor = (cursor - 1 + 12) % 12;
        else if (code == '6' || action == Canvas.RIGHT)
            cursor = (cursor + 1) % 12;
        else if (action == Canvas.FIRE)
            activateRow(cursor);
        // Runs after every key that reaches here, so the cursor entry always ends inside the
        // scroll window.
        scrollToSlot(cursor);
        return true;
    }

    /**
     * Stores the value as given and returns it.
     */
    static int setCursor(int cursor) {
        return AutoBattlePanel.cursor = cursor;
    }

    /**
     * Applies the same effects as activating the entry from a key, including the signal and the
     * commit.
     */
    static void triggerRow(int row) {
        activateRow(row);
    }
}

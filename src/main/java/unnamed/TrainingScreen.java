/*
 * Implements the training-point dialog as a singleton screen. Players stage point allocations per
 * skill slot in allocated, and confirm sends them through SkillData. syncSlots must run before
 * anything touches allocated, because the slot count comes from SkillData and can change; paint,
 * resetAll and clearAllocations call it first. paint picks a grid layout that fits the dialog
 * height, draws each slot with its minus and plus buttons and a cost text, then the close, reset
 * and confirm buttons. Every button is an Action object that calls back into this screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrainingScreen extends BaseScreen2 {
    static TrainingScreen instance;

    /**
     * Pending points per slot, not yet sent; remainingPoints subtracts their sum from SkillData's
     * available points.
     */
    int[] allocated = new int[0];
    final Action closeButton;
    final Action confirmButton;
    final Action resetButton;
    /**
     * The order close, reset, confirm must match buttonAlign, buttonNames and the label array
     * built in paint.
     */
    final Action[] buttons = new Action[3];

    // D: [0]="Đóng" [1]=reset/timer label [2]="Xác nhận" -- close, reset, confirm
    static final int[] buttonAlign = new int[] {4, 4, 1};

    // D: button ids hl-dong, hl-tay, hl-xac-nhan (close/reset/confirm)
    static final String[] buttonNames = new String[] {
            "hl-dong", "hl-tay", "hl-xac-nhan"};

    /**
     * One minus and one plus action per slot, rebuilt together with allocated whenever the slot
     * count changes.
     */
    Action[] decreaseButtons = new Action[0];
    Action[] increaseButtons = new Action[0];

    // D: set by paint after layout; [0..3] = dialog frame x/y/width/height
    public static final int[] buttonBounds = new int[4];
    // D: y coordinate where the stat grid ends
    public static int gridBottom;
    // D: y coordinate of button row
    public static int buttonY;

    private TrainingScreen() {
        this.closeButton = new CloseAction(this);
        this.confirmButton = new ConfirmAction(this);
        this.resetButton = new ResetAction(this);
        this.buttons[0] = this.closeButton;
        this.buttons[1] = this.resetButton;
        this.buttons[2] = this.confirmButton;
        // The dialog is marked not cancelable, so it is closed through the close button or the key
        // handler.
        this.cancelable = false;
    }

    public static TrainingScreen getInstance() {
        if (instance == null) instance = new TrainingScreen();
        return instance;
    }

    /**
     * D: open the training screen with no pending allocations.
     */
    public static void resetAll() {
        TrainingScreen screen = getInstance();
        // syncSlots runs before the loop so that it clears an array sized for the current slot
        // count.
        screen.syncSlots();
        for (int i = 0; i < screen.allocated.length; i++)
            screen.allocated[i] = 0;

        // Skill data is refreshed and an effect is fired before the screen is shown.
        SkillData.requestIfDue();
        EnvironmentController.fireFx(3);
        screen.show();
    }

    // D: clear pending allocations if the screen exists
    static void clearAllocations() {
        // Does nothing before the screen has been created, so it never builds the singleton.
        if (instance == null) return;
        instance.syncSlots();
        for (int i = 0; i < instance.allocated.length; i++)
            instance.allocated[i] = 0;
    }

    void syncSlots() {
        int slotCount = SkillData.slotCount;
        // An unchanged slot count keeps the existing array and its pending values; any change
        // discards them all.
        if (this.allocated.length == slotCount) return;
        this.allocated = new int[slotCount];
        this.decreaseButtons = new Action[slotCount];
        this.increaseButtons = new Action[slotCount];
        for (int i = 0; i < slotCount; i++) {
            int idx = i;
            this.decreaseButtons[i] = new DecreaseAction(this, idx);
            this.increaseButtons[i] = new IncreaseAction(this, idx);
        }
    }

    /**
     * Needs a free point and a slot whose current power plus pending points stays below its cap;
     * with power 3, pending 2 and cap 5, the sum 5 is not below 5, so the slot is refused.
     */
    boolean canAllocate(int idx) {
        return this.remainingPoints() > 0
                && idx < SkillData.slotCount
                && SkillData.powers[idx] + this.allocated[idx] < SkillData.ppValues[idx];
    }

    int allocatedTotal() {
        int total = 0;
        for (int i = 0; i < this.allocated.length; i++)
            total += this.allocated[i];
        return total;
    }

    int remainingPoints() {
        return SkillData.remainingPoints() - this.allocatedTotal();
    }

    void confirm() {
        // With nothing staged the dialog just closes and nothing is sent.
        if (this.allocatedTotal() <= 0) {
            this.closeButton.run();
            return;
        }
        SkillData.sendLevels(this.allocated);
        // Pending values are cleared after sending so that reopening does not stage them again.
        for (int i = 0; i < this.allocated.length; i++)
            this.allocated[i] = 0;
        this.closeButton.run();
    }

    /**
     * Minutes are rounded up and padded to two digits, e.g. 3601 s gives 61 min and "Chờ 1h01".
     * With no wait, the label follows the same price test as resetPoints (a reset price of 0 is
     * free), so keep the two in step.
     */
    static String formatTimeLeft() {
        int secs = SkillData.remainingSeconds();
        if (secs > 0) {
            int mins = (secs + 59) / 60;
            return "Chờ " + (mins / 60) + "h" + (mins % 60 < 10 ? "0" : "") + (mins % 60);
        }
        return SkillData.resetPrice > 0L ? "Tẩy điểm" : "Tẩy (miễn phí)";
    }

    // D: ask to reset the used points; refused when none are used or while the cooldown runs
    void resetPoints() {
        if (SkillData.pointsUsed <= 0) {
            Game.showMessage("Chưa phân bổ điểm nào để tẩy.");
            return;
        }
        int remaining = SkillData.remainingSeconds();
        if (remaining > 0) {
            // Seconds are rounded up to whole minutes just as in formatTimeLeft, so 61 seconds
            // shows 0 hours 2 minutes.
            int mins = (remaining + 59) / 60;
            Game.showMessage("Tẩy điểm lại sau " + (mins / 60) + " giờ " + (mins % 60) + " phút.");
        } else {
            // The confirm action only asks SkillData for fresh data; the reset itself goes through
            // the dialog shown here.
            ResetConfirmAction action = new ResetConfirmAction(this);
            String msg = "Trả lại " + SkillData.pointsUsed + " Điểm huấn luyện để phân bổ lại.";
            // Same condition as formatTimeLeft. The paid form shows the price, and the free one
            // appends the first-time-free note.
            if (SkillData.resetPrice > 0L)
                DialogScreen2.show("Tẩy điểm", msg, "Tẩy điểm", 0, SkillData.resetPrice, action);
            else
                DialogScreen2.show("Tẩy điểm", msg + " Lần đầu miễn phí.", "Tẩy điểm",
                        action, null);
        }
    }

    static String separator() {
        // The middle dot is used only when a TextRenderer instance exists, otherwise a plain
        // hyphen.
        return TextRenderer.instance != null ? " · " : " - ";
    }

    public void paint(Graphics g) {
        // The slot arrays are re-synced every frame, before any per-slot index is read below.
        this.syncSlots();
        int slotCount = SkillData.slotCount;
        int fontHeight = MessageDialog.getButtonRowHeight();
        int unitSpacing = UiWidgets.spacing();
        int rowSpacing = MessageDialog.getBorderWidth();
        int titleHeight = GraphicsText.getLineHeight(2) + 6;
        int screenWidth = UiWidgets.getContentRight() - UiWidgets.getContentLeft();
        // The panel uses the smaller of the width minus 16 and 78% of the width; at 400 wide that
        // is min(384, 312) = 312.
        int maxPanelWidth = Math.min(screenWidth - 16, screenWidth * 78 / 100);
        // The grid's height budget is the dialog's maximum height minus half a screen-size margin
        // (15 or 11), the header, the summary line, the button row, three border widths and 4
        // pixels.
        int availableHeight = MessageDialog.getMaxDialogHeight() - (GraphicsText.isLargeScreen() ? 30 : 22) / 2
                - MessageDialog.getHeaderHeight() - titleHeight - fontHeight - 3 * rowSpacing - 4;

        // D: find columns + row height that fit; prefer detailed 1-column, then compact
        // D: 1-column, then 2 columns (detailed if that fits, else compact)
        int labelHeight = Math.max(HitRegions.minRegion, GraphicsText.getLineHeight(1) + 6);
        int detailHeight = Math.max(HitRegions.minRegion,
                GraphicsText.getLineHeight(1) + GraphicsText.getLineHeight(3) + 6);
        int cellHeight = detailHeight;
        int columns = 1;
        boolean detailed = true;
        // For example, with a budget of 200, detail rows 40, label rows 24 and spacing 4, six
        // slots need 264 and fall back to compact, which needs 168 and fits in one column; ten
        // slots still need 280 compact, so two columns of 5 rows are used, and those stay compact
        // because 5 × 44 = 220 exceeds 200.
        if (slotCount * (cellHeight + unitSpacing) > availableHeight) {
            detailed = false;
            cellHeight = labelHeight;
            if (slotCount * (cellHeight + unitSpacing) > availableHeight && slotCount > 1) {
                columns = 2;
                int rows2 = (slotCount + 1) / 2;
                if (rows2 * (detailHeight + unitSpacing) <= availableHeight) {
                    detailed = true;
                    cellHeight = detailHeight;
                }
            }
        }

        // D: rows for the chosen layout; shrink the rows if they still don't fit
        int gridRows = (slotCount + columns - 1) / columns;
        // The shrunk height is the budget split over the rows minus the spacing, but never less
        // than one line plus 4, so very many rows can still overflow.
        if (gridRows * (cellHeight + unitSpacing) > availableHeight) {
            cellHeight = Math.max(GraphicsText.getLineHeight(1) + 4,
                    (availableHeight / Math.max(1, gridRows)) - unitSpacing);
        }

        // Two columns get a wider dialog, still capped by the panel width computed above.
        int dialogWidth = Math.min(maxPanelWidth,
                columns == 2 ? (GraphicsText.isLargeScreen() ? 760 : 560)
                             : (GraphicsText.isLargeScreen() ? 380 : 300));
        MessageDialog.setIcon(12, 15238686, false);
        // The height passed to drawDialog covers the summary line, every grid row with its
        // spacing, and the button row.
        int gridHeight = titleHeight + gridRows * (cellHeight + unitSpacing) + fontHeight + rowSpacing;
        int[] frame = MessageDialog.drawDialog(g, dialogWidth, gridHeight,
                "Điểm huấn luyện", this.closeButton, false);

        // Frame indices 0 to 3 give the dialog box, and indices 4, 5 and 6 give the content y, x
        // and width used below.
        buttonBounds[0] = frame[0];
        buttonBounds[1] = frame[1];
        buttonBounds[2] = frame[2];
        buttonBounds[3] = frame[3];
        int statX = frame[5];
        int statY = frame[4];
        int statWidth = frame[6];
        int remaining = this.remainingPoints();
        // The badge term appears only when modeB is positive, for example "tổng 12 (2 / cấp + 1
        // huy hiệu)".
        String summary = "Còn " + remaining + " điểm" + separator() + "tổng "
                + SkillData.pointsTotal + " ("
                + SkillData.modeA + " / cấp"
                + (SkillData.modeB > 0 ? " + " + SkillData.modeB + " huy hiệu" : "")
                + ")";
        GraphicsText.drawTextCentered(g,
                GraphicsText.truncateText(summary, 2, statWidth),
                statX + statWidth / 2, statY, titleHeight, 2,
                remaining > 0 ? 13120032 : 8017460, 2);
        int y2 = statY + titleHeight;
        // The two columns share the width minus one gap.
        int colWidth = columns == 2 ? (statWidth - unitSpacing) / 2 : statWidth;
        // Buttons are square, at most 4 pixels shorter than the cell, and otherwise one line plus
        // 4 with the hit-region minimum as a floor.
        int buttonSize = Math.min(cellHeight - 4, Math.max(HitRegions.minRegion, GraphicsText.getLineHeight(1) + 4));
        for (int s = 0; s < slotCount; s++) {
            int colIndex = s % columns;
            int rowIndex = s / columns;
            int cx = statX + colIndex * (colWidth + unitSpacing);
            int cy = y2 + rowIndex * (cellHeight + unitSpacing);
            // The shown value is the stored power plus pending points, so staged points count
            // toward the cap and the cost.
            int displayed = SkillData.powers[s] + this.allocated[s];
            UiWidgets.drawToggleButton(g, cx, cy, colWidth, cellHeight, s,
                    this.allocated[s] > 0, null, null);

            // D: from the right: [+] button, value text, [-] button; the sample value
            // D: keeps the value band at least as wide as "80/80 +99"
            int ibY = cy + (cellHeight - buttonSize) / 2;
            // The plus button sits 4 pixels in from the cell's right edge; it uses style 1 when
            // allowed and 3 when refused.
            int incX = cx + colWidth - 4 - buttonSize;
            UiWidgets.drawStatusItem(g, incX, ibY, buttonSize, buttonSize, "+",
                    this.canAllocate(s) ? 1 : 3, this.increaseButtons[s], "hl-cong-" + s);

            String valueText = displayed + "/" + SkillData.ppValues[s]
                    + (this.allocated[s] > 0 ? " +" + this.allocated[s] : "");
            // A fixed sample sets the minimum band width so the minus button stays put while the
            // value text changes, widening only for longer text.
            int maxValWidth = Math.max(GraphicsText.getTextWidth("80/80 +99", 4), GraphicsText.getTextWidth(valueText, 4)) + 8;
            int valCx = incX - unitSpacing - maxValWidth / 2;
            GraphicsText.drawTextCentered(g, valueText,
                    valCx, cy, cellHeight, 4,
                    this.allocated[s] > 0 ? 1993250 : 3810322, 2);

            // The minus button is placed left of the value band with one spacing gap on each side.
            int decX = incX - unitSpacing - maxValWidth - unitSpacing - buttonSize;
            UiWidgets.drawStatusItem(g, decX, ibY, buttonSize, buttonSize, "-",
                    this.allocated[s] > 0 ? 4 : 3, this.decreaseButtons[s], "hl-tru-" + s);

            // D: label area ends before the [-] button
            int labelWidth = decX - cx - 12;
            // The cost line shows the total effect at the current value; the next line shows the
            // increment one more point would add, or a max label once the cap is reached.
            String costLine = "+" + SkillData.formatPercent(SkillData.cost(s, displayed));
            String nextLine = (displayed >= SkillData.ppValues[s]) ? "tối đa"
                    : "điểm kế +" + SkillData.formatPercent(
                            SkillData.cost(s, displayed + 1) - SkillData.cost(s, displayed));
            // The detailed layout uses two lines and the compact one only the first, vertically
            // centred.
            if (detailed) {
                GraphicsText.drawText(g,
                        GraphicsText.truncateText(SkillData.labels[s] + " " + costLine, 1, labelWidth),
                        cx + 8, cy + 3, 1, 3810322, 0);
                GraphicsText.drawText(g,
                        GraphicsText.truncateText(nextLine + separator() + SkillData.tags[s], 3, labelWidth),
                        cx + 8, cy + 3 + GraphicsText.getLineHeight(1), 3, 8017460, 0);
            } else {
                GraphicsText.drawTextCentered(g,
                        GraphicsText.truncateText(SkillData.labels[s] + " " + costLine, 1, labelWidth),
                        cx + 8, cy, cellHeight, 1, 3810322, 0);
            }
        }
        String[] buttonLabels = new String[] {
                "Đóng", formatTimeLeft(), "Xác nhận"};
        MessageDialog.drawButtons(g, frame[0], frame[1] + frame[3] - rowSpacing - fontHeight,
                frame[2], buttonLabels, buttonAlign, this.buttons, buttonNames);
        // D: grid end and button row y
        gridBottom = y2 + gridRows * (cellHeight + unitSpacing) - unitSpacing;
        // Repeats the y passed to drawButtons so other code can find the button row.
        buttonY = frame[1] + frame[3] - rowSpacing - fontHeight;
    }

    public void handleKey(int keyCode) {
        // One group of key codes confirms, which just closes when nothing is staged; a second
        // group closes, and all other keys are ignored.
        if (keyCode == -5 || keyCode == 10 || keyCode == 13) {
            this.confirm();
        } else if (keyCode == -7 || keyCode == -6 || keyCode == 27) {
            this.closeButton.run();
        }
    }

    public void onHide() {
    }
}

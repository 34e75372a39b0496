/*
 * A dialog for spending potential points on five stats. Buttons change pendingPoints, and
 * remaining() subtracts the pending total from the player's points. confirm then sends one
 * allocation per stat that has points, clears it and closes the panel. handleStats updates the
 * player's stats from the server. openPanel reuses one instance and clears every pending count
 * before showing it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PotentialPanel extends BaseScreen2 {
    static final String[] statNames = { "Sức mạnh", "Khéo léo", "Tinh thần", "Sức khoẻ", "May mắn" };
    static final String[] statHints = { "tăng tấn công", "tăng né / chính xác", "tăng PP, sức chiêu", "tăng HP, phòng thủ", "tăng chí mạng" };

    static PotentialPanel instance;

    /**
     * Points chosen but not yet sent, indexed in statNames order; nothing reaches the server until
     * confirm.
     */
    final int[] pendingPoints = new int[5];
    /**
     * The button actions are made once and reused each paint, each tied to its stat index.
     */
    final Action[] decreaseButtons = new Action[5];
    final Action[] increaseButtons = new Action[5];
    final Action closeAction;
    final Action confirmAction;
    /**
     * The order is close then confirm, matching the two labels and ids passed to drawButtons.
     */
    final Action[] buttons = new Action[2];

    /**
     * Private because openPanel() creates and reuses the single instance.
     */
    private PotentialPanel() {
        for (int i = 0; i < 5; i++) {
            final int stat = i;
            decreaseButtons[i] = new DecreaseButton(this, stat);
            increaseButtons[i] = new IncreaseButton(this, stat);
        }
        closeAction = new CloseAction(this);
        confirmAction = new PotentialConfirmAction(this);
        buttons[0] = closeAction;
        buttons[1] = confirmAction;
    }

    /**
     * Returns silently when there is no player, since the panel has nothing to show.
     */
    public static void openPanel() {
        if (Game.world == null || Game.world.player == null) {
            return;
        }
        if (instance == null) {
            instance = new PotentialPanel();
        }
        // Clears any leftover choices so that reopening never sends stale points.
        for (int i = 0; i < 5; i++) {
            instance.pendingPoints[i] = 0;
        }
        EnvironmentController.fireFx(3);
        instance.show();
    }

    /** Message 53 (GameClient.ALLOCATE): the five stats in statNames order, then the points left. */
    public static boolean handleStats(CacheEntry2 packet) {
        // All six shorts are read in order; if reading fails, the fields already read keep their
        // new values, and the method still returns true.
        try {
            java.io.DataInputStream in = packet.getInput();
            PlayerState p = Game.world.player;
            p.strength = in.readShort();
            p.agility = in.readShort();
            p.spirit = in.readShort();
            p.vitality = in.readShort();
            p.luck = in.readShort();
            p.potentialPoints = in.readShort();
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Gives 0 when there is no world or player, and clamps a negative count to 0.
     */
    public static int getAvailablePoints() {
        PlayerState p = Game.world == null ? null : Game.world.player;
        return p == null ? 0 : Math.max(0, p.potentialPoints);
    }

    /**
     * Draws a dot 4 pixels in from the top-right of the button, only while points can be spent.
     */
    public static void drawIndicator(Graphics g, int btnX, int btnY, int btnSize) {
        if (getAvailablePoints() <= 0) {
            return;
        }
        UiHelper.drawDotMarker(g, btnX + btnSize - 4, btnY + 4);
    }

    int allocatedTotal() {
        int t = 0;
        for (int i = 0; i < 5; i++) {
            t += pendingPoints[i];
        }
        return t;
    }

    /**
     * Can go negative if the server lowers the points after a choice; IncreaseButton then refuses
     * to add more.
     */
    int remaining() {
        return getAvailablePoints() - allocatedTotal();
    }

    /**
     * For example, pending {2, 0, 1, 0, 0} sends (0, 2) and then (2, 1), in stat order, and
     * reports 3.
     */
    void confirm() {
        int total = allocatedTotal();
        // With nothing allocated, confirm just closes the panel.
        if (total <= 0) {
            closeAction.run();
            return;
        }
        for (int i = 0; i < 5; i++) {
            if (pendingPoints[i] > 0) {
                GameClient.getInstance().sendAllocation(i, pendingPoints[i]);
                pendingPoints[i] = 0;
            }
        }
        closeAction.run();
        NoticeHud.showInfo("Đã cộng " + total + " điểm tiềm năng.");
    }

    /**
     * Any index other than 0–3 reads luck.
     */
    static int statValue(PlayerState p, int stat) {
        switch (stat) {
            case 0:
                return p.strength;
            case 1:
                return p.agility;
            case 2:
                return p.spirit;
            case 3:
                return p.vitality;
            default:
                return p.luck;
        }
    }

    @Override
    public void paint(Graphics g) {
        PlayerState p = Game.world == null ? null : Game.world.player;
        if (p == null) {
            return;
        }
        int buttonHeight = MessageDialog.getButtonRowHeight();
        int gap = WidgetDraw.gapSize();
        int headerHeight = UiHelper.getFontHeight(2) + 6;
        // Each row is tall enough for a name line plus a hint line and never shorter than the
        // minimum touch size.
        int vertical = Math.max(TouchRegions.minTouchSize, UiHelper.getFontHeight(1) + UiHelper.getFontHeight(3) + 6);
        // Roomy when the whole dialog fits the largest dialog height with 16 pixels to spare; only
        // then are the hints shown.
        boolean roomy = headerHeight + 5 * (vertical + gap) + buttonHeight + MessageDialog.getHeaderHeight() + 2 * MessageDialog.getBorderWidth() <= MessageDialog.getMaxDialogHeight() - 16;
        if (!roomy) {
            vertical = Math.max(TouchRegions.minTouchSize, UiHelper.getFontHeight(1) + 6);
            // Last resort: the rows shrink until all five fit the tallest dialog, never below a line.
            int room = MessageDialog.getMaxDialogHeight() - MessageDialog.getIconBoxSize() / 2 - MessageDialog.getHeaderHeight()
                    - 2 * MessageDialog.getBorderWidth() - headerHeight - buttonHeight;
            if (5 * (vertical + gap) > room) vertical = Math.max(UiHelper.getFontHeight(1) + 4, room / 5 - gap);
        }
        // Width is the content area less 16, capped at 360 on large screens and 280 otherwise.
        int panelWidth = Math.min(WidgetDraw.contentRight() - WidgetDraw.contentLeft() - 16, UiHelper.isLargeScreen() ? 360 : 280);
        MessageDialog.setIcon(12, 0x2D8FD6, false);
        int[] frame = MessageDialog.drawDialog(g, panelWidth, headerHeight + 5 * (vertical + gap) + buttonHeight + MessageDialog.getBorderWidth(), "Điểm tiềm năng", closeAction, false);
        // frame[4..6] give the content's y, x and width, while frame[0..3] give the outer box that
        // places the button row.
        int x = frame[5];
        int y = frame[4];
        int width = frame[6];
        int remaining = remaining();
        // The count turns red while points remain, and a suffix is added when the player has no
        // points at all.
        UiHelper.drawTextCentered(g, "Còn " + remaining + " điểm" + (getAvailablePoints() == 0 ? " · lên cấp để nhận thêm" : ""), x + width / 2, y, headerHeight, 2, remaining > 0 ? 0x00E8412C : 0x00687887, 2);
        y += headerHeight;
        int rowSize = vertical - 4;
        for (int i = 0; i < 5; i++) {
            UiWidgets.drawToggleButton(g, x, y, width, vertical, i, pendingPoints[i] > 0, null, null);
            if (roomy) {
                UiHelper.drawText(g, statNames[i], x + 8, y + 3, 1, 0x0024323F, 0);
                UiHelper.drawText(g, statHints[i], x + 8, y + 3 + UiHelper.getFontHeight(1), 3, 0x00687887, 0);
            } else {
                UiHelper.drawTextCentered(g, statNames[i], x + 8, y, vertical, 1, 0x0024323F, 0);
            }
            // The plus button sits at the right edge with a 4-pixel margin, and its square is 4
            // pixels shorter than the row.
            int plusX = x + width - 4 - rowSize;
            // Style 3 is used when a press would change nothing.
            WidgetDraw.drawLabeledItem(g, plusX, y + 2, rowSize, rowSize, "+", remaining > 0 ? 1 : 3, increaseButtons[i], "tn-cong-" + i);
            String value = String.valueOf(statValue(p, i)) +
                (pendingPoints[i] > 0 ? " +" + pendingPoints[i] : "");
            // The value box is at least as wide as "999 +99", so the minus buttons line up across
            // rows.
            int valueWidth = Math.max(UiHelper.measureText("999 +99", 4), UiHelper.measureText(value, 4)) + 8;
            UiHelper.drawTextCentered(g, value, plusX - gap - valueWidth / 2, y, vertical, 4, pendingPoints[i] > 0 ? 0x002F8F45 : 0x0024323F, 2);
            WidgetDraw.drawLabeledItem(g, plusX - gap - valueWidth - gap - rowSize, y + 2, rowSize, rowSize, "−", pendingPoints[i] > 0 ? 4 : 3, decreaseButtons[i], "tn-tru-" + i);
            y += vertical + gap;
        }
        // The button row sits against the bottom border of the outer frame.
        MessageDialog.drawButtons(g, frame[0], frame[1] + frame[3] - MessageDialog.getBorderWidth() - buttonHeight, frame[2], new String[] { "Đóng", "Xác nhận" }, new int[] { 4, 1 }, buttons, new String[] { "tn-dong", "tn-xac-nhan" });
    }

    public void handleKey(int keyCode) {
        // These codes confirm and those in the next branch close; any other key is ignored.
        if (keyCode == -5 || keyCode == 10 || keyCode == 13) {
            confirm();
        } else if (keyCode == -7 || keyCode == -6 || keyCode == 27) {
            closeAction.run();
        }
    }

    /**
     * Nothing updates per frame: paint and the button actions handle all changes.
     */
    public void update() {}
}

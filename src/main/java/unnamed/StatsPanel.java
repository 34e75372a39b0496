/*
 * Draws a panel of currency rows (coins, gems and, when isActive holds, tokens) for the world's
 * player, each row an icon plus a grouped number with a tooltip. countColumns groups consecutive
 * rows into bands stacked vertically, greedily starting a new band when columnsFit rejects one
 * more row. drawColumns calls it once to split the height among bands and again, with the final
 * icon size, to fill the band assignment. Inside a band, rows sit side by side in equal slots when
 * all fit, otherwise each gets its own width plus an equal share of the leftover.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatsPanel {

    static boolean disabled = false;

    static boolean isActive(PlayerState player) {
        return !disabled && player != null && player.tokens >= 0;
    }

    /**
     * Returns icon, 3 px gap and text width, the same sum as measureRow, so measured layout and
     * drawing agree.
     */
    static int drawRow(Graphics g, int iconId, long value, int x, int y, int rowHeight, int iconSize, int fontSize, int color, boolean self) {
        CurrencyHelper.drawIcon(g, iconId, x, y + (rowHeight - iconSize) / 2, iconSize);
        String text = CurrencyHelper.formatGrouped(value);
        int textX = x + iconSize + 3;
        if (self) {
            GraphicsText.drawTextVerticallyCentered(g, text, textX, y, rowHeight, fontSize, color, 0x1b0e06, 0);
        } else {
            GraphicsText.drawTextCentered(g, text, textX, y, rowHeight, fontSize, color, 0);
        }
        return iconSize + 3 + GraphicsText.getTextWidth(text, fontSize);
    }

    static int measureRow(int iconId, long value, int iconSize, int fontSize) {
        return iconSize + 3 + GraphicsText.getTextWidth(CurrencyHelper.formatGrouped(value), fontSize);
    }

    public static int getRowHeight() {
        return UiWidgets.clampToMinWidth(GraphicsText.isLargeScreen() ? 24 : 20);
    }

    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        PlayerState player = Game.world == null ? null : Game.world.player;
        // A plain rounded fill stands in when UiDraw.drawPanel draws nothing; the background is
        // drawn even without a player.
        if (!UiDraw.drawPanel(g, 4, x, y, width, height)) {
            PanelRenderer.fillRoundRect(g, x, y, width, height, 3, 0x2a1c12);
        }
        if (player == null) {
            return;
        }
        // Restored in finally so an exception while drawing cannot leave shadows off.
        boolean previous = Fonts.shadowEnabled;
        Fonts.shadowEnabled = false;
        try {
            drawColumns(g, x, y, width, height, player);
        } finally {
            Fonts.shadowEnabled = previous;
        }
    }

    public static int getPanelWidth(int rowHeight) {
        PlayerState player = Game.world == null ? null : Game.world.player;
        // Gives the band count from countColumns with font size 4, or 1 when there is no player.
        return player == null ? 1 : countColumns(player, rowHeight, columnsFor(player, rowHeight), 4, null);
    }

    /**
     * Returns an icon size, and rowHeight is passed on as the width limit. It picks 12 only when
     * the larger icon exceeds 12, needs more than one band, and 12 fits in one. A row height of 24
     * gives 16, and 12 is chosen if 16 needs two bands.
     */
    static int columnsFor(PlayerState player, int rowHeight) {
        int iconSize = Math.min(16, getRowHeight() - 6);
        return (iconSize <= 12 || countColumns(player, rowHeight, iconSize, 4, null) <= 1 || countColumns(player, rowHeight, 12, 4, null) != 1) ? iconSize : 12;
    }

    /**
     * With widths 40, 50, 45 and a limit of 100, rows 0 and 1 share a band, while row 2 fails and
     * starts another: result 2, assignment [0, 0, 1].
     */
    static int countColumns(PlayerState player, int rowHeight, int iconSize, int fontSize, int[] assignment) {
        boolean self = isActive(player);
        int availableRows = self ? 3 : 2;
        int iconsToDraw[] = new int[]{0, 1, 2};
        long values[] = new long[]{player.coins, player.gems, player.tokens};
        int widths[] = new int[3];
        for (int i = 0; i < availableRows; i++) {
            widths[i] = measureRow(iconsToDraw[i], values[i], iconSize, fontSize);
        }
        int columns = 0;
        int columnStart = 0;
        for (int i = 0; i < availableRows; i++) {
            if (i > columnStart && !columnsFit(widths, columnStart, i - columnStart + 1, rowHeight - 8)) {
                columnStart = i;
                columns++;
            }
            if (assignment != null) {
                assignment[i] = columns;
            }
        }
        return columns + 1;
    }

    /**
     * Passes when every width fits an equal share minus 2, or when the leftover split over the
     * rows is at least 4 each; 40 and 50 in 100 fail the first test but leave 5 each.
     */
    static boolean columnsFit(int widths[], int startIndex, int columns, int availableWidth) {
        int fits = 1;
        int totalWidth = 0;
        for (int i = startIndex; i < startIndex + columns; i++) {
            fits &= (widths[i] <= availableWidth / columns - 2) ? 1 : 0;
            totalWidth += widths[i];
        }
        return fits != 0 || (availableWidth - totalWidth) / columns >= 4;
    }

    static void drawColumns(Graphics g, int x, int y, int width, int height, PlayerState player) {
        boolean self = isActive(player);
        int availableRows = self ? 3 : 2;
        int iconsToDraw[] = new int[]{0, 1, 2};
        long values[] = new long[]{player.coins, player.gems, player.tokens};
        int rowColors[] = new int[]{0xffe89a, 0xc8e4ff, 0xd8d8de};
        int fontSize = 4;
        int iconSize = columnsFor(player, width);
        int columns = countColumns(player, width, iconSize, fontSize, null);
        int gap = UiWidgets.spacing();
        // Height 50, two bands and gap 4 give rows of 23 px, and the icon then shrinks to at most
        // 17.
        int rowHeight = (height - (columns - 1) * gap) / columns;
        iconSize = Math.min(iconSize, rowHeight - 6);
        int assignment[] = new int[3];
        // The second grouping uses the shrunk icon and may need fewer bands, so bands with no rows
        // are skipped below.
        countColumns(player, width, iconSize, fontSize, assignment);
        int margin = 4;
        int innerGap = UiWidgets.spacing();
        int innerLeft = x + margin;
        int innerRight = x + margin + width - margin - margin;
        for (int r = 0; r < columns; r++) {
            int rowY = y + r * (rowHeight + gap);
            int firstRow = -1;
            int rowsInColumn = 0;
            int contentWidth = 0;
            int rowWidths[] = new int[3];
            int fits = 1;
            for (int i = 0; i < availableRows; i++) {
                if (assignment[i] == r) {
                    if (firstRow < 0) {
                        firstRow = i;
                    }
                    rowsInColumn++;
                    rowWidths[i] = measureRow(iconsToDraw[i], values[i], iconSize, fontSize);
                    contentWidth += rowWidths[i];
                }
            }
            if (rowsInColumn == 0) {
                continue;
            }
            int slotWidth = (innerRight - innerLeft) / rowsInColumn;
            for (int i = firstRow; i < firstRow + rowsInColumn; i++) {
                fits &= (rowWidths[i] <= slotWidth - 2) ? 1 : 0;
            }
            int slotExtra = fits != 0 ? 0 : Math.max(0, innerRight - innerLeft - contentWidth) / rowsInColumn;
            int columnLeft = innerLeft;
            int columnRight = innerLeft + (innerRight - innerLeft) + 0;
            int cursor = columnLeft;
            int boundaries[] = new int[rowsInColumn + 1];
            boundaries[0] = columnLeft;
            for (int i = firstRow; i < firstRow + rowsInColumn; i++) {
                int local = i - firstRow;
                int slotW = fits != 0 ? slotWidth : rowWidths[i] + slotExtra;
                // The last slot takes all remaining width so integer division leaves no gap at the
                // right edge.
                if (local == rowsInColumn - 1 && fits == 0) {
                    slotW = columnRight - cursor;
                }
                // Centers the row in its slot with at least 2 px inset.
                int contentX = cursor + Math.max(2, (slotW - rowWidths[i]) / 2);
                drawRow(g, iconsToDraw[i], values[i], contentX, rowY, rowHeight, iconSize, fontSize, rowColors[i], false);
                cursor += slotW;
                boundaries[local + 1] = cursor;
            }
            int minSlotWidth = HitRegions.minRegion;
            // Clamps each inner boundary so every tooltip slot keeps at least minRegion plus the
            // gap; bands too narrow for that keep their drawn boundaries.
            for (int i = 1; i < rowsInColumn; i++) {
                int minBoundary = columnLeft + i * (minSlotWidth + innerGap);
                int maxBoundary = columnRight - (rowsInColumn - i) * (minSlotWidth + innerGap);
                if (minBoundary <= maxBoundary) {
                    boundaries[i] = Math.max(minBoundary, Math.min(maxBoundary, boundaries[i]));
                }
            }
            for (int i = firstRow; i < firstRow + rowsInColumn; i++) {
                int local = i - firstRow;
                // Tooltip areas are inset by half the gap on the left, except the first, and are
                // narrowed by the full gap.
                CurrencyHelper.showTooltip(g, iconsToDraw[i], values[i], boundaries[local] + (local == 0 ? 0 : innerGap / 2), rowY, boundaries[local + 1] - boundaries[local] - innerGap, rowHeight);
            }
        }
    }
}

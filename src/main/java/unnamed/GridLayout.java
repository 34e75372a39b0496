/*
 * Geometry helpers for a popup list panel. computeLayout packs the panel's geometry into a
 * nine-int array, and cellAt, scrollOffset, slotRect and containsPoint read it back by index, so
 * the index order must stay the same across all of them. findPlayableIndices filters unit slots.
 * The remaining methods are small array and formatting utilities.
 */
package unnamed;

public final class GridLayout {

    public static boolean isValidSlot(int equipSlot, int index) {
        // Slot 2 accepts indices 4 to 7, and every other slot accepts only 4 or 5.
        if (equipSlot == 2) {
            return index >= 4 && index <= 7;
        }
        return index == 4 || index == 5;
    }

    /**
     * Keeps each index whose unit count is positive, unless the index is a valid slot and its
     * choseUnit entry at i-4 is -1. Example: slot 0, units {1,0,3,2,5,1}, choseUnit[0]={-1,2}
     * gives {0,2,3,5}, because index 1 is empty and index 4 is locked.
     */
    public static int[] findPlayableIndices(int equipSlot, byte[] units, byte[][] choseUnit, int maxUnits) {
        if (units == null || equipSlot < 0) {
            return new int[0];
        }
        int count = Math.min(maxUnits, units.length);
        // Math.max guards against a negative maxUnits.
        int[] temp = new int[Math.max(0, count)];
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (units[i] <= 0) {
                continue;
            }
            // The bounds checks short-circuit, so a null or short choseUnit never locks a slot.
            boolean locked = isValidSlot(equipSlot, i)
                    && choseUnit != null
                    && equipSlot < choseUnit.length
                    && (i - 4) >= 0
                    && (i - 4) < choseUnit[equipSlot].length
                    && choseUnit[equipSlot][i - 4] == -1;
            if (!locked) {
                temp[n++] = i;
            }
        }
        int[] result = new int[n];
        System.arraycopy(temp, 0, result, 0, n);
        return result;
    }

    /**
     * Compute popup panel layout: [x, y, w, h, cols, visRows, cellH, startY, footerH].
     */
    public static int[] computeLayout(int screenW, int screenH, int count) {
        int avail = screenH - 28;
        int cols = screenW >= 400 ? 2 : 1;
        // Rows are rounded up. Example: 5 items in 2 columns gives 3 rows.
        int visRows = Math.max(1, (count + cols - 1) / cols);

        int cellH = avail >= 280 ? 30 : 24;
        int headerH = 26;
        int footerH = 30;

        // With pointer input, cells, header and footer grow so that each one is at least
        // HitRegions.minRegion tall and fits two text lines.
        if (Game.canvas.hasPointerEvents()) {
            cellH = Math.max(Math.max(34, HitRegions.minRegion + UiWidgets.spacing() + 2),
                    GraphicsText.getLineHeight(1) + GraphicsText.getLineHeight(3) + 6 + UiWidgets.spacing());
            headerH = GraphicsText.getDefaultLineHeight() + 8;
            footerH = Math.max(30, HitRegions.minRegion + 8);
        }

        // Example: screen 240x320, no pointer, 20 items. avail is 292 and cellH is 30, so maxVis
        // is (292-8-26-30-10)/30 = 7 and visRows drops from 20 to 7. That gives panelH 276, panelW
        // 232, x 4, y 8 and startY 38.
        int maxVis = Math.max(1, (avail - 8 - headerH - footerH - 10) / cellH);
        if (visRows > maxVis) {
            visRows = maxVis;
        }
        int panelW = Math.min(screenW - 8, cols == 2 ? 420 : 300);
        int panelH = headerH + visRows * cellH + footerH + 10;
        int panelX = (screenW - panelW) / 2;
        int panelY = Math.max(4, (avail - panelH) / 2);
        return new int[]{panelX, panelY, panelW, panelH, cols, visRows, cellH, panelY + headerH + 4, footerH};
    }

    /**
     * Index of the cell under the point, or -1 when the point hits no cell.
     */
    public static int cellAt(int[] layout, int count, int scroll, int x, int y) {
        int panelX = layout[0];
        int panelW = layout[2];
        int cols = layout[4];
        int visRows = layout[5];
        int cellH = layout[6];
        int startY = layout[7];
        // Cells are inset 6 px on each side. A point in the inset or outside the visible rows
        // returns -1.
        if (x < panelX + 6 || x >= panelX + panelW - 6 || y < startY || y >= startY + visRows * cellH) {
            return -1;
        }
        // Integer division of the width leaves spare pixels at the right edge, so the column index
        // is clamped to the last column.
        int col = Math.min(cols - 1, (x - panelX - 6) / ((panelW - 12) / cols));
        // scroll counts whole rows, so each scrolled row shifts the index by cols.
        int index = ((y - startY) / cellH + scroll) * cols + col;
        return index >= 0 && index < count ? index : -1;
    }

    public static int scrollOffset(int[] layout, int count) {
        // Gives the largest useful scroll in rows. Example: 20 items in 1 column with 7 visible
        // rows gives 13.
        return Math.max(0, ((count + layout[4] - 1) / layout[4]) - layout[5]);
    }

    /**
     * Compute footer button rect: [x, y, w, h] for column index in footer.
     */
    public static int[] slotRect(int[] layout, int slotIndex, int totalSlots) {
        int fx = layout[0] + 8;
        int fw = layout[2] - 16;
        int fy = layout[1] + layout[3] - layout[8] - 2;
        int fh = layout[8] - 6;
        int gap = UiWidgets.spacing();
        // Button widths share the footer width left over after totalSlots-1 gaps.
        int bw = (fw - gap * (totalSlots - 1)) / totalSlots;
        return new int[]{fx + slotIndex * (bw + gap), fy, bw, fh};
    }

    public static boolean containsPoint(int[] layout, int x, int y) {
        return x >= layout[0] && x < layout[0] + layout[2]
                && y >= layout[1] && y < layout[1] + layout[3];
    }

    public static void swapElements(Object[] array, int a, int b) {
        // Out-of-range or equal indices make the swap a silent no-op.
        if (array == null || a == b || a < 0 || b < 0 || a >= array.length || b >= array.length) {
            return;
        }
        Object temp = array[a];
        array[a] = array[b];
        array[b] = temp;
    }

    /**
     * Format milliseconds as a human-readable duration string.
     */
    public static String formatDuration(long millis) {
        if (millis <= 0) {
            return "0s";
        }
        // Below 10 s the value is rounded to the nearest tenth: 1234 gives "1.2s" and 9960 gives
        // "10.0s". At 10 s and above it is rounded to whole seconds: 12500 gives "13s".
        if (millis < 10000) {
            long tenth = (millis + 50) / 100;
            return "" + (tenth / 10) + "." + (tenth % 10) + "s";
        }
        return "" + ((millis + 500) / 1000) + "s";
    }
}

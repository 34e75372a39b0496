/*
 * Paints one row of the bag's item grid for the scroll list that BagScreen.drawContent sets up,
 * reading names, levels, quantities and the selection from the owning BagScreen through its static
 * accessors. For each column it turns row and column into an item index and stops at the item
 * total. For each item it draws a square button bound to a BagSlotAction for that index, then an
 * icon chosen by BagScreen.classifyName, a quantity badge and up to five level pips. Column count,
 * item total and slot size are fixed at construction, so drawContent builds a new renderer on
 * every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// vẽ một hàng ô của lưới túi: biểu tượng, số lượng và các sao bậc
class BagGridRenderer implements SkillPainter {
    final int columns;      // số cột lưới hiện tại
    /**
     * Item count when the renderer was built; cells at or past it stay blank, so the last row can
     * be partly filled.
     */
    final int itemTotal;
    /**
     * Side of each square slot in pixels; slots are spaced by this plus the widget gap.
     */
    final int slotSize;
    final BagScreen owner;

    BagGridRenderer(BagScreen owner, int columns, int itemTotal, int slotSize) {
        this.owner = owner;
        this.columns = columns;
        this.itemTotal = itemTotal;
        this.slotSize = slotSize;
    }

    public void paintCell(Graphics g, int row, int x, int y, int cellW, int cellH) {
        int gap = WidgetDraw.gapSize();
        for (int col = 0; col < this.columns; ++col) {
            // Row-major index: with 5 columns, row 2 and column 3 give item 13.
            int idx = row * this.columns + col;
            // Indexes only grow along the row, so the first one past the total ends the row.
            if (idx >= this.itemTotal) break;
            int cx = x + col * (this.slotSize + gap);
            WidgetDraw.drawSquareButton(g, cx, y, this.slotSize, true, idx == BagScreen.getSelected(this.owner), new BagSlotAction(this, idx), "tui-" + idx);
            int[] kind = BagScreen.classifyName(BagScreen.getNames(this.owner)[idx]);
            // The icon inset is one eighth of the slot but at least 3 pixels; a 40-pixel slot gets
            // 5, leaving a 30-pixel icon.
            int my = Math.max(3, this.slotSize / 8);
            ColorUtil.drawIcon(g, cx + my, y + my, this.slotSize - 2 * my, this.slotSize - 2 * my, kind[1], kind[0], false);
            ColorUtil.drawCountBadge(g, cx + this.slotSize - 2, y + this.slotSize - 2, ColorUtil.formatCount((long) BagScreen.getQuantities(this.owner)[idx]));
            // Each level draws a dark 4x4 square with a 2x2 gold centre, 4 pixels apart along the
            // top edge; levels above 5 still show only 5 pips.
            for (int st = 0; st < BagScreen.getLevels(this.owner)[idx] && st < 5; ++st) {
                g.setColor(0x26323C);
                g.fillRect(cx + 3 + st * 4, y + 2, 4, 4);
                g.setColor(0xFFC824);
                g.fillRect(cx + 4 + st * 4, y + 3, 2, 2);
            }
        }
    }
}

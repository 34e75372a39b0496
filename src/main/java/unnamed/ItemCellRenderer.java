/*
 * Feeds the filtered item array to the scrollable list: each row index passed to drawCell is
 * looked up in items and drawn by DecorManager.drawItemCell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class ItemCellRenderer implements ItemListRenderer {
    final DecorItem[] items;
    
    ItemCellRenderer(final DecorItem[] items) {
        super();
        this.items = items;
    }
    
    public void drawCell(final Graphics g, final int index, final int x, final int y, final int w, final int h) {
        DecorManager.drawItemCell(g, items[index], index, x, y, w, h);
    }
}

/*
 * Paints one row of the market listing grid per call. MarketScreen builds it on each paint with
 * the column count, the listing vector and the strip heights. For each column, the row and column
 * map to a listing index. Each cell gets a toggle-button background that receives the listing's
 * own flag, the Pokémon detail on top and the price strip at the bottom. A clickable region over
 * the cell opens the listing dialog.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Ve mot hang cua luoi Pokemon dang ban */
class ListingGridPainter implements ItemListRenderer {

    final int columns;
    final Vector items;
    final int infoHeight;
    final int gap;
    final MarketScreen screen;

    ListingGridPainter(MarketScreen screen, int columns, Vector items,
            int infoHeight, int gap) {
        this.screen = screen;
        this.columns = columns;
        this.items = items;
        this.infoHeight = infoHeight;
        this.gap = gap;
    }

    public void drawCell(Graphics g, int row, int contentX, int top, int listW, int rowSize) {
        int gapSize = UiWidgets.spacing();
        // Cell width is the list width minus the column gaps, split evenly; listW 300, 3 columns
        // and gap 6 give (300 - 12) / 3 = 96.
        int cellW = (listW - (columns - 1) * gapSize) / columns;
        for (int col = 0; col < columns; col++) {
            int index = row * columns + col;
            // The last row can be partial, so the loop stops once the index passes the end of the
            // vector.
            if (index >= items.size()) {
                break;
            }
            MarketListing item = (MarketListing) items.elementAt(index);
            int x = contentX + col * (cellW + gapSize);
            UiWidgets.drawToggleButton(g, x, top, cellW, rowSize, index, item.own,
                    null, null);
            //ve Pokemon bang ham cua Hop PC, dai thong tin nam ben duoi
            PcBoxScreen.drawDetail(g, item.pokemon, x, top, cellW, rowSize - infoHeight - gap - 6);
            // The strip ends 2 pixels above the cell bottom; paintItem also draws the rarity label
            // one small line above this y, in the space kept by the gap.
            MarketScreen.paintItem(g, item, x, top + rowSize - infoHeight - 2, cellW, infoHeight);
            // The click region is drawn last and covers the whole cell; its key is "tin-" plus the
            // index, one per cell.
            UiWidgets.drawClippedItem(g, x, top, cellW, rowSize, new ListingClickAction(this, item), "tin-" + index);
        }
    }
}

/*
 * Draws one item-grid row per call, mapping each column to a flat index that picks an item slot, a
 * key button or an empty placeholder. Each item slot is also recorded by absolute position, size
 * and object into BagPanel's shared slot arrays at its draw counter.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class ItemGridPainter implements ItemListRenderer {
  final int perRow, itemTotal, originX, cellWidth, itemCount, keyOffset, keyCount;
  final Vector items;
  final Object selected;
  final Callback listener;

  ItemGridPainter(int perRow, int itemTotal, int originX, int cellWidth,
      int itemCount, Vector items, Object selected, Callback listener, int keyOffset, int keyCount) {
    this.perRow = perRow;
    this.itemTotal = itemTotal;
    this.originX = originX;
    this.cellWidth = cellWidth;
    this.itemCount = itemCount;
    this.items = items;
    this.selected = selected;
    this.listener = listener;
    this.keyOffset = keyOffset;
    this.keyCount = keyCount;
  }

  public void drawCell(Graphics graphics, int scrollOrigin, int viewTop, int rowY, int width, int height) {
    for(int i = 0; i < perRow; ++i) {
      // The row number times perRow plus the column gives the index, e.g. row 3 with perRow 5
      // covers indexes 15 to 19.
      int index = scrollOrigin * perRow + i;
      if(index >= itemTotal) break;
      int cellX = originX + i * (cellWidth + UiWidgets.spacing());
      if(index < itemCount) {
        Object item = items.elementAt(index);
        BagPanel.drawItemSlot(graphics, item, cellX, rowY, cellWidth, item == selected, new ItemSelectAction(this, item), BagPanel.indexedLabel("tui-", BagPanel.getLabelCacheA(), index));
        // Slots are recorded only while the counter is below 160; any further slots are drawn but
        // not recorded.
        if(BagPanel.getDrawCounter() < 160) {
          // Adding the graphics translation stores absolute screen coordinates.
          BagPanel.getSlotXs()[BagPanel.getDrawCounter()] = cellX + graphics.getTranslateX();
          BagPanel.getSlotYs()[BagPanel.getDrawCounter()] = rowY + graphics.getTranslateY();
          BagPanel.getSlotSizes()[BagPanel.getDrawCounter()] = cellWidth;
          BagPanel.getSlotObjects()[BagPanel.getDrawCounter()] = item;
          BagPanel.nextDrawIndex();
        }
      } else if(index >= itemCount + keyOffset && index < itemCount + keyOffset + keyCount) {
        UiWidgets.drawNeutralButton(graphics, cellX, rowY, cellWidth, new GridCloseAction(this), BagPanel.indexedLabel("tui-khoa-", BagPanel.getLabelCacheB(), index));
      } else {
        UiWidgets.drawRadioButton(graphics, cellX, rowY, cellWidth, false, false, null, null);
      }
    }
  }
}

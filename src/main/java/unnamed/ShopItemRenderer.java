/*
 * Draws one row of the shop list. It draws a toggle button that is pressed when the row's item is
 * the shop's selection and that selects the item when run. ShopScreen.drawItemEntry then draws the
 * icon, text and price.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class ShopItemRenderer implements ItemListRenderer {
  final ShopScreen shop;
  final Vector items;

  ShopItemRenderer(ShopScreen shop, Vector items) {
    this.shop = shop;
    this.items = items;
  }

  public void drawCell(Graphics g, int index, int localX, int localY, int width, int height) {
    Object item = items.elementAt(index);
    // The comparison is by identity, so only the exact object held in selection marks its row.
    UiWidgets.drawToggleButton(g, localX, localY, width, height, index, item == shop.selection,
        new ShopSelectItemAction(this, item), "hang-" + index);
    shop.drawItemEntry(g, item, localX, localY, width, height);
  }
}

/*
 * Draws one cell of a storage-screen list as a toggle button, highlighted when the cell's item is
 * ItemActionPanel's current item, with the item drawn on top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class BagItemRenderer implements ItemListRenderer {

    final StorageScreen screen;
    final Vector items;
    final boolean inBag;

    BagItemRenderer(StorageScreen screen, Vector items, boolean inBag) {
        this.screen = screen;
        this.items = items;
        this.inBag = inBag;
    }

    public void drawCell(Graphics g, int index, int x, int y, int w, int h) {
        BagItem item = (BagItem)this.items.elementAt(index);
        // Tapping runs TransferItemTask, which deposits from the bag side and withdraws otherwise;
        // the prefix keeps the two sides' keys distinct, e.g. index 3 gives "kho-tui-3" or
        // "kho-kho-3".
        UiWidgets.drawToggleButton(g, x, y, w, h, index, ItemActionPanel.getItem() == item,
                new TransferItemTask(this, item), (this.inBag ? "kho-tui-" : "kho-kho-") + index);
        EquipmentScreen.drawItemCell(g, item, x, y, w, h, null);
    }
}

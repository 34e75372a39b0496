/*
 * Draws each row of EquipmentScreen's item list as a toggle button bound to a SlotItemAction for
 * its item, shown selected when ItemActionPanel holds that same item, with the item cell drawn on
 * top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** One row of EquipmentScreen's item list: tapping it shows the item's card. */
class EquipmentRowRenderer implements ItemListRenderer {
    final EquipmentScreen screen;
    final Vector items;

    EquipmentRowRenderer(EquipmentScreen screen, Vector items) {
        this.screen = screen;
        this.items = items;
    }

    public void drawCell(Graphics g, int index, int x, int y, int w, int h) {
        // The cast assumes every element of items is a BagItem.
        BagItem item = (BagItem) this.items.elementAt(index);
        UiWidgets.drawToggleButton(g, x, y, w, h, index, ItemActionPanel.getItem() == item,
                new SlotItemAction(this.screen, item), "xem-hang-" + index);
        // Drawn after the button so the item sits over its background.
        EquipmentScreen.drawItemCell(g, item, x, y, w, h, null);
    }
}

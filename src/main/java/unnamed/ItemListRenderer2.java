/*
 * Draws each cell of MedicineScreen's list. A BagItem is drawn by MenuPanel.drawItemCell, while an
 * Integer medicine id gets a toggle button, a slot, an icon, its name and its remaining count. Tap
 * actions are attached only while MedicineScreen.mode is 0; any other mode passes null, so the
 * cells only display.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Mỗi ô là một BagItem, hoặc mã thuốc (Integer) kèm số lượng còn lại. */
class ItemListRenderer2 implements ItemListRenderer {
    final MedicineScreen owner;
    final Vector items;
    ItemListRenderer2(MedicineScreen owner, Vector items) {
        this.owner = owner;
        this.items = items;
    }
    public void drawCell(Graphics g, int i, int x, int y, int w, int h) {
        Object it = items.elementAt(i);
        if (it instanceof BagItem) {
            BagItem b = (BagItem) it;
            MenuPanel.drawItemCell(g, x, y, w, h, i, b, false,
                    MedicineScreen.mode != 0 ? null : new AddItemAction(this, b));
            return;
        }
        int id = ((Integer) it).intValue();
        // Remaining count is total minus used. For example, 5 total and 2 used shows "x3" and caps
        // the quantity prompt at 3.
        int owned = PlayerState.medicines[id].total - PlayerState.medicines[id].used;
        UiWidgets.drawToggleButton(g, x, y, w, h, i, false,
                MedicineScreen.mode != 0 ? null : new QuantityPromptAction(this, id, owned), "gd-thuoc-" + i);
        int side = MenuPanel.drawCellSlot(g, x, y, h);
        MenuPanel.drawMedicineIcon(g, id, x + 3 + side / 2, y + 3 + side / 2, side);
        MenuPanel.drawCellLabels(g, x, y, w, h, side, ShopScreen.getItemName(id), "x" + owned, "Chạm để thêm");
    }
}

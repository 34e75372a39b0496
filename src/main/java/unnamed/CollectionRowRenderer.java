package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One bag entry per row: a bag item (the worn one highlighted), a potion id (Integer), a material
 * stack (GemSlot) or a task item (int[] {id}).
 */
class CollectionRowRenderer implements ItemListRenderer {
    final MenuPanel menu;
    final Vector items;
    final BagItem equipped;
    CollectionRowRenderer(MenuPanel menu, Vector items, BagItem equipped) { this.menu = menu; this.items = items; this.equipped = equipped; }
    public void drawCell(Graphics g, int index, int x, int y, int w, int h) {
        Object o = this.items.elementAt(index);
        if (o instanceof BagItem) MenuPanel.drawMonSlot(g, x, y, w, h, index, (BagItem) o, o == this.equipped, new ItemSelectHandler(this.menu, this.equipped, o));
        else if (o instanceof Integer) MenuPanel.drawMedicineSlot(g, x, y, w, h, index, ((Integer) o).intValue());
        else if (o instanceof GemSlot) MenuPanel.drawIngredientSlot(g, x, y, w, h, index, (GemSlot) o, PlayerState.lockedMaterials != null && PlayerState.lockedMaterials.contains(o));
        else if (o instanceof int[]) MenuPanel.drawTaskSlot(g, x, y, w, h, index, ((int[]) o)[0]);
    }
}

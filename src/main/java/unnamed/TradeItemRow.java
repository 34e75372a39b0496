/*
 * Paints one cell of the tradable list, which mixes ItemSlot entries with Integer medicine
 * indices. The bag screen draws items, and medicines get a row showing how many remain. Taps add
 * to the offer only while TradeScreen.state is 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class TradeItemRow implements SkillPainter {
    final TradeScreen screen;
    final Vector items;

    TradeItemRow(TradeScreen screen, Vector items) {
        this.screen = screen;
        this.items = items;
    }

    @Override
    public void paintCell(Graphics g, int i, int x, int y, int w, int h) {
        Object e = this.items.elementAt(i);
        if (e instanceof ItemSlot) {
            // Once state leaves 0 the action is null, so the rows stop adding.
            ItemBagScreen.drawBagItem(g, x, y, w, h, i, (ItemSlot)e, false, TradeScreen.state != 0 ? null : new AddItemAction2(this, (ItemSlot)e));
        } else {
            // Any entry that is not an ItemSlot is cast to an Integer index into
            // GameData.medicines.
            int idx = ((Integer)e).intValue();
            // The remaining count is total minus used, e.g. 10 total and 3 used shows x7 and
            // passes 7 to the quantity prompt.
            int count = GameData.medicines[idx].total - GameData.medicines[idx].used;
            UiKit.drawSelectableRow(g, x, y, w, h, i, false, TradeScreen.state != 0 ? null : new QuantityPromptAction(this, idx, count), new StringBuffer().append("gd-thuoc-").append(i).toString());
            int size = ItemBagScreen.measureRow(g, x, y, h);
            ItemBagScreen.drawSpeciesBall(g, idx, x + 3 + size / 2, y + 3 + size / 2, size);
            ItemBagScreen.drawRowText(g, x, y, w, h, size, ShopScreen.getShopName(idx), new StringBuffer().append("x").append(count).toString(), "Ch\u1ea1m \u0111\u1ec3 th\u00eam");
        }
    }
}

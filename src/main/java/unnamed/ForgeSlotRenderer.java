/*
 * Draws one row for each BagItem in the vector it was given: a toggle button that runs
 * ForgeSlotSelectAction, plus the standard item cell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** ItemListRenderer that builds selectable rows from candidate equipment. */
class ForgeSlotRenderer implements ItemListRenderer {
  final ForgeScreen owner;
  final Vector items;

  ForgeSlotRenderer(ForgeScreen screen, Vector items) {
    this.owner = screen;
    this.items = items;
  }

  /**
   * The index addresses the items vector that paintGemPanel built for this frame.
   */
  public void drawCell(Graphics g, int index, int x, int y, int width, int height) {
    BagItem item = (BagItem) items.elementAt(index);
    UiWidgets.drawToggleButton(g, x, y, width, height, index, false, new ForgeSlotSelectAction(this, item), "luyen-tui-" + index);
    EquipmentScreen.drawItemCell(g, item, x, y, width, height, null);
  }
}

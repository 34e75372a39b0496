/*
 * Draws one row of the equipment list for GemInlayScreen. Each cell gets a toggle button tied to
 * SelectSlotTask for its index, with the item drawn on top by paintGemCell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class GemListRenderer implements ItemListRenderer {
   final Vector gems;
   final GemInlayScreen owner;

   GemListRenderer(GemInlayScreen screen, Vector items) {
      this.owner = screen;
      this.gems = items;
   }

   public void drawCell(Graphics graphics, int index, int x, int y, int width, int height) {
      ItemInfo2 item = (ItemInfo2)this.gems.elementAt(index);
      UiWidgets.drawToggleButton(graphics, x, y, width, height, index, false, new SelectSlotTask(this, index), new StringBuffer().append("mon-").append(index).toString());
      GemInlayScreen.paintGemCell(graphics, item, x, y, width, height);
   }
}

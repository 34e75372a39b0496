/*
 * Draws rows of the chat block list: rows 0 to 5 toggle channel visibility, row 6 is a header with
 * the blocked count, and each row from 7 on shows one blocked name with an unblock button.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class BlockListPainter implements ItemListRenderer {
   final Vector blocked;
   final ChatScreen panel;

   BlockListPainter(ChatScreen panel, Vector blocked) {
      this.panel = panel;
      this.blocked = blocked;
   }

   public void drawCell(Graphics graphics, int index, int x, int y, int width, int height) {
      if(index < 6) {
         int channel = index;
         UiWidgets.drawPanel(graphics, x, y, width, height);
         // Only row 1 gets the extra sublabel; each toggle reads its state from
         // ChatManager.channelVisible.
         UiWidgets.drawLabeledRow(graphics, x, y, width, height, ChatManager.channelNames[index], index == 1?"Tin c\u1ea3 m\u00e1y ch\u1ee7":null, ChatManager.channelVisible[index], false, new ToggleBlockAction(this, channel), "chat-hud-" + index);
      } else if(index == 6) {
         GraphicsText.drawTextCentered(graphics, this.blocked.size() == 0?"Ch\u01b0a ch\u1eb7n ai":"\u0110\u00e3 ch\u1eb7n (" + this.blocked.size() + ")", x + 4, y, height, 1, 8017460, 0);
      } else {
         // Row 7 maps to blocked element 0, since the six channel rows and the header come first.
         String name = (String)this.blocked.elementAt(index - 6 - 1);
         UiWidgets.drawPanel(graphics, x, y, width, height);
         GraphicsText.drawTextCentered(graphics, GraphicsText.truncateText(name, 1, width - 120), x + 10, y, height, 1, 3810322, 0);
         // The button is the label width plus 24 and sits 6 pixels in from the right edge.
         int buttonWidth = GraphicsText.getTextWidth("B\u1ecf ch\u1eb7n", 1) + 24;
         UiWidgets.drawStatusItem(graphics, x + width - buttonWidth - 6, y + 4, buttonWidth, height - 8, "B\u1ecf ch\u1eb7n", 0, new UnblockAction(this, name), "chat-bo-chan-" + (index - 6 - 1));
      }

   }
}

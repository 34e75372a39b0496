/*
 * Draws one conversation row of the chat list: a toggle background, the name, a status line with
 * the last message, and an unread badge. A row is highlighted when it is the screen's selectedRow
 * and autoSelect is off; tapping it makes its name the screen's target. Each drawn row adds one to
 * ChatScreen.drawnCount.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class ChatBanListPainter implements ItemListRenderer {
   final Vector entries;
   final ChatScreen panel;

   ChatBanListPainter(ChatScreen panel, Vector entries) {
      this.panel = panel;
      this.entries = entries;
   }

   public void drawCell(Graphics graphics, int index, int x, int y, int width, int height) {
      ChatConversation entry = (ChatConversation)this.entries.elementAt(index);
      UiWidgets.drawToggleButton(graphics, x, y, width, height, index, index == this.panel.selectedRow && !this.panel.autoSelect, new ChatBanSelectAction(this, entry), "chat-ban-" + index);
      ChatScreen.drawnCount++;
      int textX = x + 10;
      // Centers both text lines: the height left after one font-1 line and one font-3 line is
      // halved.
      int textY = y + ((height - ChatScreen.lineHeightOf(1)) - ChatScreen.lineHeightOf(3)) / 2;
      String status = entry.muted?(entry.level > 0?"Tr\u1ef1c tuy\u1ebfn - Lv." + entry.level:"Tr\u1ef1c tuy\u1ebfn"):"Ngo\u1ea1i tuy\u1ebfn";
      // The badge width is reserved so name and subtitle truncate before it; it is 0 when nothing
      // is unread.
      int badgeWidth = entry.unreadCount > 0?GraphicsText.getTextWidth(String.valueOf(entry.unreadCount) + " m\u1edbi", 3) + 16:0;
      GraphicsText.drawText(graphics, GraphicsText.truncateText(entry.name, 1, width - 20 - badgeWidth), textX, textY, 1, 3810322, 0);
      String subtitle = status;
      if(entry.messages.size() > 0) {
         ChatMessage last = (ChatMessage)entry.messages.elementAt(entry.messages.size() - 1);
         // Messages flagged local get a prefix marking them as the user's own.
         subtitle = status + " - " + (last.isLocal()?"B\u1ea1n: ":"") + last.text;
      } else if(!entry.listed) {
         subtitle = status;
      }

      // The subtitle colour follows the same muted flag that chose the status text.
      GraphicsText.drawText(graphics, GraphicsText.truncateText(subtitle, 3, width - 20 - badgeWidth), textX, textY + ChatScreen.lineHeightOf(1), 3, entry.muted?3055178:8017460, 0);
      if(entry.unreadCount > 0) {
         GraphicsText.drawText(graphics, entry.unreadCount + " m\u1edbi", x + width - 10, y + (height - ChatScreen.lineHeightOf(3)) / 2, 3, 13120032, 1);
         GraphicsText.drawPointMarker(graphics, x + width - 6, y + 6);
      }

   }
}

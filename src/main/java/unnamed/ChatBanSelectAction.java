/*
 * Action for a conversation row that sets the chat screen's target to that conversation's name.
 */
package unnamed;

class ChatBanSelectAction implements Action {
   final ChatConversation entry;
   final ChatBanListPainter painter;

   ChatBanSelectAction(ChatBanListPainter painter, ChatConversation entry) {
      this.painter = painter;
      this.entry = entry;
   }

   public void run() {
      this.painter.panel.setTarget(this.entry.name);
   }
}

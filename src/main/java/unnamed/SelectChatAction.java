/*
 * Action for a chat message's sender that opens the user menu for the name and passes the
 * message's severity along.
 */
package unnamed;

class SelectChatAction implements Action {
   final String name;
   final ChatMessage info;
   final ChatScreen panel;

   SelectChatAction(ChatScreen panel, String name, ChatMessage info) {
      this.panel = panel;
      this.name = name;
      this.info = info;
   }

   public void run() {
      this.panel.showUserMenu(this.name, this.info.severity);
   }
}

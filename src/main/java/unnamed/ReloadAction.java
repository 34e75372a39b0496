/*
 * Action that calls the chat screen's showChatMenu when run.
 */
package unnamed;

class ReloadAction implements Action {
   final ChatScreen panel;

   ReloadAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      this.panel.showChatMenu();
   }
}

/*
 * Action that reopens the chat screen's chat menu when run.
 */
package unnamed;

class RefreshAction2 implements Action {
   final ChatScreen panel;

   RefreshAction2(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      this.panel.showChatMenu();
   }
}

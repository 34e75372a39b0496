/*
 * Action that calls the chat screen's sendMessage when run.
 */
package unnamed;

class ShowDetailAction implements Action {
   final ChatScreen panel;

   ShowDetailAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      this.panel.sendMessage();
   }
}

/*
 * Action that closes the open dialog first, then closes the chat screen.
 */
package unnamed;

class ResetAndCloseAction implements Action {
   final ChatScreen panel;

   ResetAndCloseAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      Game.closeDialog();
      this.panel.close();
   }
}

/*
 * Action that closes the open dialog, then calls promptByName on the chat screen.
 */
package unnamed;

class ResetAndOpenAction implements Action {
   final ChatScreen panel;

   ResetAndOpenAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      Game.closeDialog();
      this.panel.promptByName();
   }
}

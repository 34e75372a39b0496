/*
 * Action that closes the open dialog and then shows the chat screen's channel menu.
 */
package unnamed;

class ResetAndShowAction implements Action {
   final ChatScreen panel;

   ResetAndShowAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      Game.closeDialog();
      this.panel.showChannelMenu();
   }
}

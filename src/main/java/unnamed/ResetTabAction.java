/*
 * Action that sets the chat screen's pendingAction to 0.
 */
package unnamed;

class ResetTabAction implements Action {
   final ChatScreen panel;

   ResetTabAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      this.panel.pendingAction = 0;
   }
}

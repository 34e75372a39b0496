/*
 * Closes the dialog, sets the chat screen's pendingAction to 1 and scrolls its list to the top.
 */
package unnamed;

class ResetToListAction implements Action {
   final ChatScreen panel;

   ResetToListAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      Game.closeDialog();
      this.panel.pendingAction = 1;
      this.panel.scroller.setPos(0);
   }
}

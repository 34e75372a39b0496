/*
 * Action that calls the chat screen's onBack handler when run.
 */
package unnamed;

class CloseAction2 implements Action {
   final ChatScreen panel;

   CloseAction2(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      this.panel.onBack();
   }
}

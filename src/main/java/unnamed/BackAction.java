/*
 * Action that closes its owning chat screen when run.
 */
package unnamed;

class BackAction implements Action {
   final ChatScreen panel;

   BackAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      this.panel.close();
   }
}

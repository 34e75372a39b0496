/*
 * Action that shows the chat screen's channel menu when run.
 */
package unnamed;

class ShowListAction implements Action {
   final ChatScreen panel;

   ShowListAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      this.panel.showChannelMenu();
   }
}

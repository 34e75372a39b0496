/*
 * Action that clears the current chat conversation and sets the screen's selectedRow to -1.
 */
package unnamed;

class ClearSelectionAction implements Action {
   final ChatScreen panel;

   ClearSelectionAction(ChatScreen panel) {
      this.panel = panel;
   }

   public void run() {
      ChatManager.currentConversation = null;
      this.panel.selectedRow = -1;
   }
}

/*
 * Action that closes the dialog and records its mode as the chat screen's lastTab.
 */
package unnamed;

class SetModeAction implements Action {
   final int mode;
   final ChatScreen panel;

   SetModeAction(ChatScreen panel, int mode) {
      this.panel = panel;
      this.mode = mode;
   }

   public void run() {
      Game.closeDialog();
      this.panel.lastTab = this.mode;
   }
}

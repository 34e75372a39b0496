/*
 * Action that closes the open dialog, then opens a whisper with the stored name.
 */
package unnamed;

class OpenChatAction implements Action {
   final String name;
   final ChatScreen panel;

   OpenChatAction(ChatScreen panel, String name) {
      this.panel = panel;
      this.name = name;
   }

   public void run() {
      Game.closeDialog();
      ChatScreen.openWhisper(this.name);
   }
}

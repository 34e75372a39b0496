/*
 * Reads the prompt text before the dialog closes, then opens a whisper with the trimmed name
 * unless it is null or blank.
 */
package unnamed;

class SendChatAction implements Action {
   final ChatScreen owner;

   SendChatAction(ChatScreen owner) {
      this.owner = owner;
   }

   public void run() {
      String name = Game.prompt.input.getText();
      Game.closeDialog();
      if(name != null && name.trim().length() > 0) {
         ChatScreen.openWhisper(name.trim());
      }

   }
}

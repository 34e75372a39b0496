/*
 * Closes the open dialog, then calls ChatManager.invite with 1 as its first argument plus the
 * stored text and code.
 */
package unnamed;

class SendMessage1Action implements Action {
   final String text;
   final short code;
   final ChatScreen panel;

   SendMessage1Action(ChatScreen panel, String text, short code) {
      this.panel = panel;
      this.text = text;
      this.code = code;
   }

   public void run() {
      Game.closeDialog();
      ChatManager.invite(1, this.text, this.code);
   }
}

/*
 * Closes the open dialog, then calls ChatManager.invite with 0 as its first argument plus the
 * stored text and code.
 */
package unnamed;

class SendMessage0Action implements Action {
   final String text;
   final short code;
   final ChatScreen panel;

   SendMessage0Action(ChatScreen panel, String text, short code) {
      this.panel = panel;
      this.text = text;
      this.code = code;
   }

   public void run() {
      Game.closeDialog();
      ChatManager.invite(0, this.text, this.code);
   }
}

/*
 * Closes the open dialog, then either unignores the name at once or opens a second confirmation
 * dialog whose confirm button ignores it.
 */
package unnamed;

class BlockConfirmAction implements Action {
   final boolean unblock;
   final String name;
   final ChatScreen panel;

   BlockConfirmAction(ChatScreen panel, boolean unblock, String name) {
      this.panel = panel;
      this.unblock = unblock;
      this.name = name;
   }

   public void run() {
      Game.closeDialog();
      if(this.unblock) {
         ChatManager.setIgnored(this.name, false);
      } else {
         DialogScreen2.show("Ch\u1eb7n " + this.name, "Kh\u00f4ng nh\u1eadn tin ri\u00eang v\u00e0 \u1ea9n m\u1ecdi tin c\u1ee7a " + this.name + "?", "Ch\u1eb7n", new UnblockConfirmAction(this));
      }

   }
}

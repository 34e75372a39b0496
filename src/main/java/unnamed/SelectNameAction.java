/*
 * Opens the chat screen's user menu for a name, passing -1 where a message severity would go.
 */
package unnamed;

class SelectNameAction implements Action {
   final String name;
   final ChatScreen panel;

   SelectNameAction(ChatScreen panel, String name) {
      this.panel = panel;
      this.name = name;
   }

   public void run() {
      this.panel.showUserMenu(this.name, (short)-1);
   }
}

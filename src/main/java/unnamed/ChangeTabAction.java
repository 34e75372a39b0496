/*
 * Action that switches the chat screen to a fixed tab through setSelectedIndex.
 */
package unnamed;

class ChangeTabAction implements Action {
   final int tab;
   final ChatScreen panel;

   ChangeTabAction(ChatScreen panel, int tab) {
      this.panel = panel;
      this.tab = tab;
   }

   public void run() {
      this.panel.setSelectedIndex(this.tab);
   }
}

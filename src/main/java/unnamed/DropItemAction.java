/*
 * Clears the chat channel at the screen's selected index, then sets selectedRow to -1.
 */
package unnamed;

class DropItemAction implements Action {
   final ChatScreen slot;

   DropItemAction(ChatScreen slot) {
      this.slot = slot;
   }

   public void run() {
      ChatManager.clearChannel(this.slot.selectedIndex);
      this.slot.selectedRow = -1;
   }
}

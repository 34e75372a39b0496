/*
 * Flips one chat channel's flag in ChatManager.channelVisible and calls saveSettings after each
 * flip.
 */
package unnamed;

class ToggleBlockAction implements Action {
   final int index;
   final BlockListPainter painter;

   ToggleBlockAction(BlockListPainter painter, int index) {
      this.painter = painter;
      this.index = index;
   }

   public void run() {
      ChatManager.channelVisible[this.index] = !ChatManager.channelVisible[this.index];
      ChatManager.saveSettings();
   }
}

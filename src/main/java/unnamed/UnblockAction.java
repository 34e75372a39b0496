/*
 * Action on a blocked-list row that unignores its stored name through ChatManager.setIgnored.
 */
package unnamed;

class UnblockAction implements Action {
   final String name;
   final BlockListPainter painter;

   UnblockAction(BlockListPainter painter, String name) {
      this.painter = painter;
      this.name = name;
   }

   public void run() {
      ChatManager.setIgnored(this.name, false);
   }
}

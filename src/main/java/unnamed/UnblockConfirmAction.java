/*
 * Confirm action from the block dialog that marks the parent's name as ignored.
 */
package unnamed;

class UnblockConfirmAction implements Action {
   final BlockConfirmAction parent;

   UnblockConfirmAction(BlockConfirmAction parent) {
      this.parent = parent;
   }

   public void run() {
      ChatManager.setIgnored(this.parent.name, true);
   }
}

/*
 * Menu action behind the info panel's close command; running it dismisses the current dialog.
 */
package unnamed;

class CloseAction4 implements Action {
   final InfoPanel owner;

   CloseAction4(InfoPanel pane) {
      this.owner = pane;
   }

   /**
    * Closing only clears Game.dialog.
    */
   public void run() {
      Game.dialog = null;
   }
}

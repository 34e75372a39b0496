/*
 * Closes its dialog by showing whatever screen the dialog recorded as previous.
 */
package unnamed;

class CloseListener2 implements Action {
   final DialogScreen owner;

   CloseListener2(DialogScreen d) {
      this.owner = d;
   }

   public void run() {
      DialogScreen.getPrevious(this.owner).show();
   }
}

/*
 * Menu action: closes the menu, clears Field.active and flags the owner for repaint when unpaused,
 * sets STATE_TOGGLE, flips the pause and re-lays out the canvas.
 */
package unnamed;

class ToggleSwitchAction implements Action {
   final Component closeAction;

   ToggleSwitchAction(Component owner) {
      this.closeAction = owner;
   }

   public void run() {
      Game2.closeMenu();
      if (!Game2.paused && Field.active) {
         this.closeAction.needsRepaint = true;
         Field.active = false;
      }

      Constants.screenState = Constants.STATE_TOGGLE;
      Game2.paused = !Game2.paused;
      Game2.canvas.sizeChanged(0, 0);
      Game2.menuOpen = false;
   }
}

/*
 * Same as ToggleSwitchAction but sets STATE_TOGGLE_ALT: closes the menu, clears Field.active when
 * unpaused, flips the pause and calls sizeChanged.
 */
package unnamed;

class ToggleSwitchAltAction implements Action {
   final Component closeAction;

   ToggleSwitchAltAction(Component owner) {
      this.closeAction = owner;
   }

   public void run() {
      Game2.closeMenu();
      if (!Game2.paused && Field.active) {
         this.closeAction.needsRepaint = true;
         Field.active = false;
      }

      Constants.screenState = Constants.STATE_TOGGLE_ALT;
      Game2.paused = !Game2.paused;
      Game2.canvas.sizeChanged(0, 0);
      Game2.menuOpen = false;
   }
}

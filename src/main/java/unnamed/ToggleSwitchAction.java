package unnamed;

class ToggleSwitchAction implements Action {
   final Component closeAction;

   ToggleSwitchAction(Component owner) {
      this.closeAction = owner;
   }

   /**
    * Closes the menu and toggles pause. The field is deactivated only when pausing.
    */
   public void run() {
      Game.closeMenu();
      // The owner is flagged for repaint before the field is turned off.
      if (!Game.paused && Field.active) {
         this.closeAction.needsRepaint = true;
         Field.active = false;
      }

      GameWorld.screenState = GameWorld.STATE_TOGGLE;
      Game.paused = !Game.paused;
      Game.canvas.sizeChanged(0, 0);
      Game.menu.visible = false;
   }
}

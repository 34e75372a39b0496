package unnamed;

class ToggleSwitchAltAction implements Action {
   final Component closeAction;

   ToggleSwitchAltAction(Component owner) {
      this.closeAction = owner;
   }

   /**
    * Same flow as ToggleSwitchAction but sets STATE_TOGGLE_ALT.
    */
   public void run() {
      Game.closeMenu();
      if (!Game.paused && Field.active) {
         this.closeAction.needsRepaint = true;
         Field.active = false;
      }

      GameWorld.screenState = GameWorld.STATE_TOGGLE_ALT;
      Game.paused = !Game.paused;
      Game.canvas.sizeChanged(0, 0);
      Game.menu.visible = false;
   }
}

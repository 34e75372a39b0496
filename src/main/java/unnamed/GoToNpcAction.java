package unnamed;

/** Heads to the quest NPC shown in the detail pane and marks it. */
class GoToNpcAction implements Action {
   final Sprite3 target;
   final QuestScreen screen;

   GoToNpcAction(QuestScreen screen, Sprite3 target) {
      this.screen = screen;
      this.target = target;
   }

   public void run() {
      // The screen closes first. A null or failing target is swallowed, so the screen can close
      // without moving.
      try {
         Game.world.show();
         Game.world.moveTo(this.target.x, this.target.y);
         AutoTarget.setMarker(this.target.x, this.target.y);
      } catch (Throwable e) {
      }

   }
}

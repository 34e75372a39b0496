package unnamed;

class ResumeSessionAction implements Action {
   final BattleActor actor;
   final QuestScreen screen;

   ResumeSessionAction(QuestScreen screen, BattleActor actor) {
      this.screen = screen;
      this.actor = actor;
   }

   public void run() {
      // Any failure is swallowed, so steps that already ran stay in effect.
      try {
         Game.player.stopMoving();
         Game.player.moveTo(this.actor.posX, this.actor.posY);
         AutoTarget.setMarker(this.actor.posX, this.actor.posY);
      } catch (Throwable ignored) {
      }

   }
}

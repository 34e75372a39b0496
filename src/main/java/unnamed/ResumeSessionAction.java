/*
 * Moves the world view to the actor's position and sets a target marker there. Any failure is
 * swallowed, so a throw in moveTo also skips the marker.
 */
package unnamed;

class ResumeSessionAction implements Action {
   final Sprite3 actor;
   final QuestScreen screen;

   ResumeSessionAction(QuestScreen screen, Sprite3 actor) {
      this.screen = screen;
      this.actor = actor;
   }

   public void run() {
      try {
         Game.world.moveTo(this.actor.x, this.actor.y);
         AutoTarget.setMarker(this.actor.x, this.actor.y);
      } catch (Throwable ignored) {
      }

   }
}

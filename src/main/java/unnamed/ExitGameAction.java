/*
 * Action that leaves the game through GameWorld.exit, whatever state the screen is in.
 */
package unnamed;

class ExitGameAction implements Action {
   final QuestScreen screen;

   ExitGameAction(QuestScreen screen) {
      this.screen = screen;
   }

   public void run() {
      GameWorld.exit();
   }
}

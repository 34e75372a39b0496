package unnamed;

class ExitAction implements Action {
   final QuestScreen screen;

   ExitAction(QuestScreen screen) {
      this.screen = screen;
   }

   /**
    * The screen field is never read; this always exits through GameWorld.
    */
   public void run() {
      GameWorld.exit();
   }
}

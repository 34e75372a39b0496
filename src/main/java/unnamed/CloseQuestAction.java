package unnamed;

class CloseQuestAction implements Action {
   final QuestScreen screen;

   CloseQuestAction(QuestScreen screen) {
      this.screen = screen;
   }

   public void run() {
      // Shares closeDetail with the back key, so both paths play effect 1.
      this.screen.closeDetail();
   }
}

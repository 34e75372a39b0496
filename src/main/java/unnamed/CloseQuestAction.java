package unnamed;

class CloseQuestAction implements Action {
   final QuestScreen screen;

   CloseQuestAction(QuestScreen screen) {
      this.screen = screen;
   }

   public void run() {
      // Closes the open detail, as the back key's first press does.
      this.screen.selected = null;
   }
}

/*
 * Makes its quest the selected one on the quest screen behind the painter that drew the row.
 */
package unnamed;

class SelectQuestAction implements Action {
   final QuestDialog quest;
   final QuestListPainter painter;

   SelectQuestAction(QuestListPainter painter, QuestDialog quest) {
      this.painter = painter;
      this.quest = quest;
   }

   public void run() {
      this.painter.screen.selected = this.quest;
   }
}

/*
 * Asks the player to confirm giving up the quest, naming its title in a highlighted dialog.
 * Confirming runs an AbandonTaskAction for this screen and quest.
 */
package unnamed;

class AbandonQuestAction implements Action {
   final QuestDialog quest;
   final QuestScreen screen;

   AbandonQuestAction(QuestScreen screen, QuestDialog quest) {
      this.screen = screen;
      this.quest = quest;
   }

   public void run() {
      DialogScreen2.showHighlighted("Huỷ nhiệm vụ", new StringBuffer().append("Từ bỏ ").append(this.quest.title).append("? Tiến độ sẽ mất.").toString(), "Huỷ nhiệm vụ", new ConfirmAbandonAction(new AbandonTaskAction(this.screen, this.quest)));
   }
}

/*
 * Opens a confirmation dialog that names the quest. Confirming runs ConfirmAbandonAction, which
 * marks the quest done and clears the screen's selection.
 */
package unnamed;

class AbandonTaskAction implements Action {
   final QuestDialog quest;
   final QuestScreen screen;

   AbandonTaskAction(QuestScreen screen, QuestDialog quest) {
      this.screen = screen;
      this.quest = quest;
   }

   public void run() {
      DialogScreen2.show("Huỷ nhiệm vụ", (new StringBuffer()).append("Từ bỏ ").append(this.quest.title).append("? Tiến độ sẽ mất.").toString(), "Huỷ nhiệm vụ", new ConfirmAbandonAction(this));
   }
}

package unnamed;

class AbandonQuestAction implements Action {
   final Quest quest;
   final QuestScreen screen;

   AbandonQuestAction(QuestScreen screen, Quest quest) {
      this.screen = screen;
      this.quest = quest;
   }

   public void run() {
      // Only asks for confirmation. The quest is abandoned only in ConfirmAbandonAction.
      DialogScreen3.showHighlighted("Huỷ nhiệm vụ", new StringBuffer().append("Từ bỏ ").append(this.quest.title).append("? Tiến độ sẽ mất.").toString(), "Huỷ nhiệm vụ", new ConfirmAbandonAction(this));
   }
}

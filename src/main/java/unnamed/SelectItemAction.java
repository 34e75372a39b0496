/*
 * Makes its quest the selected one on the quest screen that owns the painting row.
 */
package unnamed;

class SelectItemAction implements Action {
   final QuestDialog quest;
   final ItemRowPainter owner;

   SelectItemAction(ItemRowPainter owner, QuestDialog quest) {
      this.owner = owner;
      this.quest = quest;
   }

   public void run() {
      this.owner.screen.selected = this.quest;
   }
}

/*
 * Runs when the abandon dialog is confirmed: marks the owning action's quest done, then clears
 * that screen's selection.
 */
package unnamed;

class ConfirmAbandonAction implements Action {
   final AbandonTaskAction owner;

   ConfirmAbandonAction(AbandonTaskAction owner) {
      this.owner = owner;
   }

   public void run() {
      QuestScreen.markDone(this.owner.quest);
      this.owner.screen.selected = null;
   }
}

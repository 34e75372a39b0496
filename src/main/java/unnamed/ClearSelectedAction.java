/*
 * Clears the quest screen's selection, so no quest stays highlighted.
 */
package unnamed;

class ClearSelectedAction implements Action {
   final QuestScreen screen;

   ClearSelectedAction(QuestScreen screen) {
      this.screen = screen;
   }

   public void run() {
      this.screen.selected = null;
   }
}

/*
 * Switches the quest screen to tab 1, clears the selection and scrolls the list back to the top.
 */
package unnamed;

class ClearSelectionAction3 implements Action {
   final QuestScreen screen;

   ClearSelectionAction3(QuestScreen screen) {
      this.screen = screen;
   }

   public void run() {
      this.screen.tab = 1;
      this.screen.selected = null;
      this.screen.scroller.setPos(0);
   }
}

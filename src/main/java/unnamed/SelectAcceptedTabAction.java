/*
 * Switches the quest screen to tab 0, clearing the selection and scrolling the list back to the
 * top.
 */
package unnamed;

class SelectAcceptedTabAction implements Action {
   final QuestScreen screen;

   SelectAcceptedTabAction(QuestScreen screen) {
      this.screen = screen;
   }

   public void run() {
      this.screen.tab = 0;
      this.screen.selected = null;
      this.screen.scroller.setPos(0);
   }
}

/*
 * Button action that hands back navigation to the quest screen.
 */
package unnamed;

class BackAction3 implements Action {
   final QuestScreen screen;

   BackAction3(QuestScreen screen) {
      this.screen = screen;
   }

   public void run() {
      this.screen.goBack();
   }
}

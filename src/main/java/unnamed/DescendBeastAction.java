/*
 * Sends ride state 0 to the server, then shows a dismount notice.
 */
package unnamed;

class DescendBeastAction implements Action {
   public void run() {
      GameClient.getInstance().sendRideState((byte)0);
      NoticeHud.showInfo("Đang xuống thú...");
   }
}

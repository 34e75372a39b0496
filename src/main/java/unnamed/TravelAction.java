/*
 * Sends ride state 0 first, then asks the server to change to the target map at its entry point.
 * Finally it shows a notice that names the destination label.
 */
package unnamed;

class TravelAction implements Action {
   final MapData target;
   final String label;

   TravelAction(MapData target, String label) {
      this.target = target;
      this.label = label;
   }

   public void run() {
      GameClient.getInstance().sendRideState((byte)0);
      GameClient.getInstance().requestMapChange(this.target.mapId, this.target.entryId);
      NoticeHud.showInfo(new StringBuffer().append("Đang đổi sang ").append(this.label).append("...").toString());
   }
}

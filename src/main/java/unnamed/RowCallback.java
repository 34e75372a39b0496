package unnamed;

/** A button of the auto battle panel: runs its row (see AutoFightPanel.activateRow). */
class RowCallback implements Action {
   final int row;

   RowCallback(int row) {
      this.row = row;
   }

   public void run() {
      AutoFightPanel.activateRow(this.row);
   }
}

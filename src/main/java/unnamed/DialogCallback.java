package unnamed;

/** The close button of the auto battle panel. */
class DialogCallback implements Action {
   public void run() {
      AutoFightPanel.autoFighting = false;
   }
}

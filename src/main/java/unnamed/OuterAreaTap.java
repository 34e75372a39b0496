package unnamed;

/** A tap on the backdrop around the auto battle panel closes it. */
class OuterAreaTap implements Action {
   public void run() {
      AutoFightPanel.autoFighting = false;
   }
}

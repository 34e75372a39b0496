package unnamed;

/** Close action for the forge screen. */
class ForgeCloseAction implements Action {
  final ForgeScreen owner;

  ForgeCloseAction(ForgeScreen owner) {
    this.owner = owner;
  }

  /**
   * Goes through cancelForge, so materials and the placed item are cleared.
   */
  public void run() {
    owner.cancelForge();
  }
}

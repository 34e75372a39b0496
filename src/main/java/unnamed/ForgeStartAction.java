package unnamed;

/** Action for the primary forge/blend button. */
class ForgeStartAction implements Action {
  final ForgeScreen owner;

  ForgeStartAction(ForgeScreen owner) {
    this.owner = owner;
  }

  /**
   * Only attached when startError is null; startForge checks again anyway.
   */
  public void run() {
    owner.startForge();
  }
}

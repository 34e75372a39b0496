package unnamed;

/** Tap action for the currently equipped item slot. */
class UnequipAction implements Action {
  final ForgeScreen owner;

  UnequipAction(ForgeScreen owner) {
    this.owner = owner;
  }

  /**
   * Takes the placed item back out; does nothing if none is placed.
   */
  public void run() {
    owner.unequip();
  }
}

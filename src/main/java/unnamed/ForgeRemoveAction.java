package unnamed;

/** Tap action for one of the forge slots that already contains an item. */
class ForgeRemoveAction implements Action {
  final ItemInstance slot;
  final ForgeScreen owner;

  ForgeRemoveAction(ForgeScreen owner, ItemInstance slot) {
    this.owner = owner;
    this.slot = slot;
  }

  /**
   * Returns this single material unit to the session gem list.
   */
  public void run() {
    owner.removeGem(slot);
  }
}

package unnamed;

/** Tab action for the empty equipment target. */
class SelectEquipTabAction implements Action {
  final ForgeScreen owner;

  SelectEquipTabAction(ForgeScreen owner) {
    this.owner = owner;
  }

  /**
   * Shows the equipment list; unlike ResetForgeAction, the scroll position is kept.
   */
  public void run() {
    owner.tab = 0;
  }
}

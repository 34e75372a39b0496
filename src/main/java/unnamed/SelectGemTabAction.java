package unnamed;

/** Tab action for an empty forge slot. */
class SelectGemTabAction implements Action {
  final ForgeScreen owner;

  SelectGemTabAction(ForgeScreen owner) {
    this.owner = owner;
  }

  /**
   * Shows the material list; the scroll position is kept.
   */
  public void run() {
    owner.tab = 1;
  }
}

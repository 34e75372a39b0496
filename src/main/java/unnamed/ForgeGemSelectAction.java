/*
 * Tap action for a material row; it passes its slot to the forge's offerGem.
 */
package unnamed;

class ForgeGemSelectAction implements Action {
  final ForgeGemRenderer parent;
  final GemSlot gem;

  ForgeGemSelectAction(ForgeGemRenderer parent, GemSlot gem) {
    this.parent = parent;
    this.gem = gem;
  }

  public void run() {
    parent.owner.offerGem(gem);
  }
}

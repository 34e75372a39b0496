/*
 * Tap action for an equipment row; it passes its item to the forge's offerEquip.
 */
package unnamed;

class ForgeSlotSelectAction implements Action {
  final ForgeSlotRenderer parent;
  final BagItem item;

  ForgeSlotSelectAction(ForgeSlotRenderer parent, BagItem item) {
    this.parent = parent;
    this.item = item;
  }

  public void run() {
    parent.owner.offerEquip(item);
  }
}

package unnamed;

/**
 * Opens the placement menu for this row's equipment item.
 */
class ForgeSlotSelectAction implements Action {
  final ForgeSlotRenderer parent;
  final Item item;

  ForgeSlotSelectAction(ForgeSlotRenderer parent, Item item) {
    this.parent = parent;
    this.item = item;
  }

  public void perform() {
    parent.owner.offerEquip(item);
  }
}

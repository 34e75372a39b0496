/*
 * Checks and sends a purchase of index copies of one shop slot. getLabel rejects a missing slot, a
 * full bag, or gems below unitCost times index. select sends one sendBuyProduct request per copy.
 */
package unnamed;

class ShopBulkBuyCheck implements ChoiceListener {

  final ShopScreen shop;
  final int slot;
  final boolean paying;
  final long unitCost;
  final short itemId;

  ShopBulkBuyCheck(ShopScreen shop, int slot, boolean paying, long unitCost, short itemId) {
    this.shop = shop;
    this.slot = slot;
    this.paying = paying;
    this.unitCost = unitCost;
    this.itemId = itemId;
  }

  public String getLabel(int index) {
    // slot comes from Vector.indexOf in ShopScreen.showBagItemDialog, so -1 means the item is no
    // longer in shopItems.
    if (slot < 0) {
      return ShopScreen.MSG_ITEM_SHOP_EMPTY;
    }
    if (paying && ShopScreen.getPlayer().getBagCount() >= SaveState.getLevelCap(ShopScreen.getPlayer())) {
      return "H\u00E0nh trang \u0111\u00E3 \u0111\u1EA7y.";
    }

    // The bag and gem checks apply only when paying is true. Example: unitCost 40 and index 3 need
    // 120 gems, so a player holding 100 gets the gem message.
    return paying && unitCost * index > ShopScreen.getPlayer().gems
        ? "Kh\u00F4ng \u0111\u1EE7 " + CurrencyHelper.getName(1) + "."
        : null;
  }

  public void select(int index) {
    // An index of 0 sends nothing, and every request repeats the same byte slot and itemId.
    for (int i = 0; i < index; i++) {
      GameClient.getInstance().sendBuyProduct((byte) slot, itemId);
    }
  }
}

/*
 * Checks and sends a purchase of one special-shop unit. getLabel refuses when the bag is full, or
 * when Pricing.amountOf for the currency is below product.score. In that case the message shows
 * both the needed and the owned amounts. select sends the list entry's width to sendBuyUnit.
 */
package unnamed;

class ShopEquipmentBuyCheck implements ChoiceListener {
  final ShopScreen shop;
  /**
   * Receives the currency index that ShopScreen.openSelection got from Pricing.tierOf.
   */
  final int itemId;
  final UnitInfo product;
  final Object selected;

  ShopEquipmentBuyCheck(ShopScreen shop, int itemId, UnitInfo product, Object selected) {
    this.shop = shop;
    this.itemId = itemId;
    this.product = product;
    this.selected = selected;
  }

  public String getLabel(int index) {
    if (ShopScreen.getPlayer().isBagFull()) {
      return "H\u00E0nh trang \u0111\u00E3 \u0111\u1EA7y.";
    }

    long owned = Pricing.amountOf(ShopScreen.getPlayer(), itemId);
    return product.score > owned
        ? "Kh\u00F4ng \u0111\u1EE7 " + CurrencyHelper.getName(itemId) + ": c\u1EA7n "
            + CurrencyHelper.formatGrouped((long) product.score) + ", \u0111ang c\u00F3 "
            + CurrencyHelper.formatGrouped(owned) + "."
        : null;
  }

  public void select(int index) {
    // Uses selected rather than product, because product may be the catalog copy from
    // GameData.getSpecialUnit while selected is the list entry itself.
    GameClient.getInstance().sendBuyUnit((int) ((UnitInfo) selected).width);
  }
}

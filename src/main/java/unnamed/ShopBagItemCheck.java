/*
 * Checks and sends a purchase of one bag item. getLabel returns a message when the bag count has
 * reached SaveState.getLevelCap, or when unlimited is false and cost exceeds coins, and null
 * otherwise. select wraps the single item in a Vector for sendBuyBagItem.
 */
package unnamed;

import java.util.Vector;

class ShopBagItemCheck implements ChoiceListener {

  final ShopScreen shop;
  final boolean unlimited;
  final long cost;
  final BagItem item;

  ShopBagItemCheck(ShopScreen shop, boolean unlimited, long cost, BagItem item) {
    this.shop = shop;
    this.unlimited = unlimited;
    this.cost = cost;
    this.item = item;
  }

  public String getLabel(int index) {
    // The bag-capacity check runs first, so a full bag gets its own message even when the coins
    // would also fall short.
    if (ShopScreen.getPlayer().getBagCount() >= SaveState.getLevelCap(ShopScreen.getPlayer())) {
      return "H\u00E0nh trang \u0111\u00E3 \u0111\u1EA7y.";
    }

    // ShopScreen.openSelection passes unlimited as true for items whose ItemInfo flags are
    // nonzero, so those items skip the coin comparison.
    return !unlimited && cost > ShopScreen.getPlayer().coins
        ? "Kh\u00F4ng \u0111\u1EE7 " + CurrencyHelper.getName(0) + "."
        : null;
  }

  public void select(int index) {
    Vector items = new Vector();
    items.addElement(item);
    GameClient.getInstance().sendBuyBagItem(items);
  }
}

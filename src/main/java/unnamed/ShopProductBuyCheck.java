/*
 * Checks and sends a material purchase. getLabel refuses when no capacity is left, or when index
 * times the unit score exceeds coins (currency 0) or gems (any other currency). select sends a
 * fresh UnitInfo whose width names the product and whose posY carries the quantity.
 */
package unnamed;

import java.util.Vector;

class ShopProductBuyCheck implements ChoiceListener {

  final ShopScreen shop;
  final int maxCount;
  final int currency;
  final UnitInfo product;

  ShopProductBuyCheck(ShopScreen shop, int maxCount, int currency, UnitInfo product) {
    this.shop = shop;
    this.maxCount = maxCount;
    this.currency = currency;
    this.product = product;
  }

  public String getLabel(int index) {
    // maxCount is ShopScreen's ownedCapacity, 300 minus the amount already owned, so 0 or less
    // means the cap is already reached.
    if (maxCount <= 0) {
      return "\u0110\u00E3 c\u00F3 t\u1ED1i \u0111a 300 chi\u1EBFc.";
    }

    long money = currency == 0 ? ShopScreen.getPlayer().coins : ShopScreen.getPlayer().gems;
    // Example: score 25, index 4 and currency 1 need 100 gems.
    return (long) index * product.score > money
        ? "Kh\u00F4ng \u0111\u1EE7 " + CurrencyHelper.getName(currency) + "."
        : null;
  }

  public void select(int index) {
    // Only width and posY are filled, so the request carries the product and the count and nothing
    // else from product.
    UnitInfo purchase = new UnitInfo();
    purchase.width = product.width;
    purchase.posY = (short) index;
    Vector items = new Vector();
    items.addElement(purchase);
    GameClient.getInstance().sendBuyUnits(items);
  }
}

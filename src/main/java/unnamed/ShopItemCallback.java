/*
 * Sell-grid callback: a non-null pick opens ItemActionPanel with count 1, and a null pick does
 * nothing.
 */
package unnamed;

class ShopItemCallback implements Callback {
  final ShopScreen shop;

  ShopItemCallback(ShopScreen shop) {
    this.shop = shop;
  }

  public void onSelect(Object item) {
    if (item != null) {
      ItemActionPanel.open(item, 1, false, null);
    }
  }
}

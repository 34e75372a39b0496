/*
 * Sell-tab button action; setTab(1) resets the category, selection and scroll.
 */
package unnamed;

class ShopSellTabAction implements Action {
  final ShopScreen shop;

  ShopSellTabAction(ShopScreen shop) {
    this.shop = shop;
  }

  public void run() {
    shop.setTab(1);
  }
}

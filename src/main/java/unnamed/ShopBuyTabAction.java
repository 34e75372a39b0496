/*
 * Buy-tab button action; setTab(0) also clears the category, selection and scroll.
 */
package unnamed;

class ShopBuyTabAction implements Action {
  final ShopScreen shop;

  ShopBuyTabAction(ShopScreen shop) {
    this.shop = shop;
  }

  public void run() {
    shop.setTab(0);
  }
}

/*
 * Sell-grid category action: sets selectedIndex and rewinds the scroll, but leaves selection as it
 * is, unlike ShopCategoryAction.
 */
package unnamed;

class ShopSelectIndexAction implements Action {
  final ShopScreen shop;
  final int index;

  ShopSelectIndexAction(ShopScreen shop, int index) {
    this.shop = shop;
    this.index = index;
  }

  public void run() {
    shop.selectedIndex = index;
    shop.scroll.setPos(0);
  }
}

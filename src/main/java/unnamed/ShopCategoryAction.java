/*
 * Category chip action: stores the chip index as selectedIndex, drops the selection and rewinds
 * the scroll.
 */
package unnamed;

class ShopCategoryAction implements Action {
  final ShopScreen shop;
  final int index;

  ShopCategoryAction(ShopScreen shop, int index) {
    this.shop = shop;
    this.index = index;
  }

  public void run() {
    shop.selectedIndex = index;
    shop.selection = null;
    shop.scroll.setPos(0);
  }
}

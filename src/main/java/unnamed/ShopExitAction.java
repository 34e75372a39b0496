/*
 * Close button action; closeMenu fires effect 1 and shows the world view.
 */
package unnamed;

class ShopExitAction implements Action {
  final ShopScreen shop;

  ShopExitAction(ShopScreen shop) {
    this.shop = shop;
  }

  public void run() {
    shop.closeMenu();
  }
}

/*
 * Close action for the purchase panels; it clears the shop's selection.
 */
package unnamed;

class ShopClearSelectionAction implements Action {
  final ShopScreen shop;

  ShopClearSelectionAction(ShopScreen shop) {
    this.shop = shop;
  }

  public void run() {
    shop.selection = null;
    // Resetting lastSelection as well lets openSelection open a panel again for the same item.
    ShopScreen.setSelected(shop, null);
  }
}

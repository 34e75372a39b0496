/*
 * Row press action from ShopItemRenderer: makes the row's item the shop selection and resets the
 * quantity to 1, for paint's openSelection to turn into a panel.
 */
package unnamed;

class ShopSelectItemAction implements Action {
  final ShopItemRenderer owner;
  final Object item;

  ShopSelectItemAction(ShopItemRenderer owner, Object item) {
    this.owner = owner;
    this.item = item;
  }

  public void run() {
    owner.shop.selection = item;
    owner.shop.quantity = 1;
  }
}

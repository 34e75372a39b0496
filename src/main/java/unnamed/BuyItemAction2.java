/*
 * Guards a shop purchase: if the player's inventory is full it only shows a warning. Otherwise it
 * opens a confirmation dialog showing the price and the item's value, and confirming runs
 * ConfirmBuyAction.
 */
package unnamed;

class BuyItemAction2 implements Action {
    final Item item;
    final int price;
    final Object target;
    final ShopScreen panel;

    BuyItemAction2(ShopScreen panel, Item item, int price, Object target) {
        this.panel = panel;
        this.item = item;
        this.price = price;
        this.target = target;
    }

    public void run() {
        if (ShopScreen.getPlayer().isInventoryFull()) {
            NoticeHud.showWarning("Hành trang đã đầy.");
        } else {
            // The dialog gets a ConfirmBuyAction built on this object, so the confirm step reads
            // its target from here.
            DialogScreen2.showWithValue("Mua vật phẩm", new StringBuffer().append("Mua ").append(item.name).append("?").toString(), "Mua", price, item.value, new ConfirmBuyAction(this));
        }
    }
}

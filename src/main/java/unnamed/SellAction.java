package unnamed;

class SellAction implements Action {
    final ShopScreen screen;
    final ItemTemplate item;
    final long price;
    final BagItem itemData;

    SellAction(ShopScreen screen, ItemTemplate item, long price, BagItem itemData) {
        this.screen = screen;
        this.item = item;
        this.price = price;
        this.itemData = itemData;
    }

    /**
     * Selling is final, so the confirm dialog is shown highlighted; the price is the resale value
     * the caller passes.
     */
    public void run() {
        DialogScreen2.show("Bán vật phẩm",
                "Bán " + (item == null ? "món này" : item.label) + "? Không lấy lại được.",
                "Bán", 0, price, new SellConfirmedAction(this));
        DialogScreen2.getInstance().highlighted = true;
    }
}

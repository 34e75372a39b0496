package unnamed;

class PurchaseAction2 implements Action {
    final ShopScreen screen;
    final boolean rent;
    final long price;
    final ItemTemplate item;
    final int currencyType;
    final BagItem itemData;

    PurchaseAction2(ShopScreen screen, boolean rent, long price, ItemTemplate item, int currencyType, BagItem itemData) {
        this.screen = screen;
        this.rent = rent;
        this.price = price;
        this.item = item;
        this.currencyType = currencyType;
        this.itemData = itemData;
    }

    /**
     * Both checks run before the confirm dialog. A full bag blocks buying and renting alike. Gold is checked only for purchases, since rentals are paid in
     * currency 1.
     */
    public void run() {
        if (ShopScreen.getPlayer().isBagFull()) {
            NoticeHud.showWarning("Hành trang đã đầy.");
            return;
        }
        if (!rent && price > ShopScreen.getPlayer().coins) {
            NoticeHud.showWarning("Không đủ " + CurrencyHelper.getName(0) + ".");
            return;
        }
        DialogScreen2.show(rent ? "Thuê vật phẩm" : "Mua vật phẩm",
                (rent ? "Thuê " : "Mua ") + (item == null ? "món này" : item.label) + "?",
                rent ? "Thuê" : "Mua", currencyType, price, new PurchaseConfirmAction2(this));
    }
}

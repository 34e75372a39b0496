/*
 * Asks the player to confirm buying a stack of one item type; on confirm, BuyConfirmedAction reads
 * this object's quantity and itemType to build the order.
 */
package unnamed;

class BuyConfirmAction2 implements Action {
    final ShopScreen screen;
    final int quantity;
    final int itemType;
    final long totalPrice;

    BuyConfirmAction2(ShopScreen screen, int quantity, int itemType, long totalPrice) {
        this.screen = screen;
        this.quantity = quantity;
        this.itemType = itemType;
        this.totalPrice = totalPrice;
    }

    public void run() {
        // Currency 0 is shown with the caller's precomputed total price.
        DialogScreen2.show("Mua thuốc",
                "Mua " + quantity + " " + ShopScreen.getItemName(itemType) + "?",
                "Mua", 0, totalPrice, new BuyConfirmedAction(this));
    }
}

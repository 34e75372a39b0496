/*
 * On confirmation, takes the template's price from the player's coins, adds the item to the
 * screen's list and shows a notice; nothing is sent to the server here.
 */
package unnamed;

class FeedPetConfirmAction implements Action {
    final ItemTemplate cost;
    final InventoryItem pet;
    final FeedPetAction parent;

    FeedPetConfirmAction(FeedPetAction parent, ItemTemplate paramC, InventoryItem paramD) {
        this.parent = parent;
        this.cost = paramC;
        this.pet = paramD;
    }

    public void run() {
        Game.state.player.coins -= this.cost.price;
        this.parent.screen.items.addElement(this.pet);
        Game.showMessage("Đã chọn vật phẩm cho thú cưng ăn.", false);
    }
}

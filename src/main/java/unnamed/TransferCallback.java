/*
 * Handles a deposit or withdraw offer: getLabel returns a refusal message, or null when no rule
 * applies, and select moves the item in the local lists and queues it.
 */
package unnamed;

class TransferCallback implements ChoiceListener {

    final StorageScreen screen;
    final boolean deposit;
    final BagItem item;

    TransferCallback(StorageScreen screen, boolean deposit, BagItem item) {
        this.screen = screen;
        this.deposit = deposit;
        this.item = item;
    }

    public String getLabel(int index) {
        if (this.deposit && this.item.onSale) {
            return "Vật phẩm đang được bán.";
        }
        // Withdrawing is refused once the bag holds as many entries as the level cap, with a null
        // player when there is no world.
        if (!this.deposit && GameData.bagItems.size() >= SaveState.getLevelCap(Game.world == null ? null : Game.world.player)) {
            return "Hành trang đã đầy.";
        }
        return null;
    }

    public void select(int index) {
        if (this.deposit) {
            StorageScreen.deposit(this.item.id);
        } else {
            StorageScreen.withdraw(this.item.id);
        }
    }
}

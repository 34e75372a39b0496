package unnamed;

class AddItemAction2 implements Action {
    final TradeItemRow row;
    final ItemSlot item;

    AddItemAction2(TradeItemRow row, ItemSlot item) {
        this.row = row;
        this.item = item;
    }

    @Override
    public void run() {
        // Caps offers at 12, the number of slots the offer panel draws.
        if (TradeScreen.getPartner().myOffers.size() >= 12) {
            NoticeHud.showWarning("T\u1ed1i \u0111a 12 m\u00f3n m\u1ed7i l\u1ea7n.");
        } else {
            // Sends mode 0 with the item's index, the same request OfferRemoveAction sends for
            // items.
            GameClient.getInstance().sendItemRequest(this.item.index, 0, 0);
        }
    }
}

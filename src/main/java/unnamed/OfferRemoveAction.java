package unnamed;

class OfferRemoveAction implements Action {
    final TradeScreen screen;
    final Object offer;

    OfferRemoveAction(TradeScreen screen, Object offer) {
        this.screen = screen;
        this.offer = offer;
    }

    @Override
    public void run() {
        // Items are identified by index with mode 0, records by index with mode 2. The quantity
        // is always 0 here.
        if (this.offer instanceof ItemSlot) {
            GameClient.getInstance().sendItemRequest(((ItemSlot)this.offer).index, 0, 0);
        } else {
            GameClient.getInstance().sendItemRequest(((Record)this.offer).index, 2, 0);
        }
    }
}

/*
 * Sends the confirmed sale by bag item id, then clears the shop's selection.
 */
package unnamed;

class SellConfirmedAction implements Action {
    final SellAction parent;

    SellConfirmedAction(SellAction parent) {
        this.parent = parent;
    }

    public void run() {
        GameClient.getInstance().sendSellBag(parent.itemData.id);
        parent.screen.selection = null;
    }
}

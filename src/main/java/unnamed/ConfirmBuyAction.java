/*
 * Sends the buy request once the player confirms the purchase dialog.
 */
package unnamed;

class ConfirmBuyAction implements Action {
    final BuyItemAction2 parent;

    ConfirmBuyAction(BuyItemAction2 parent) {
        this.parent = parent;
    }

    public void run() {
        // The id sent is taken from the parent's target object cast to Item, so target must hold
        // an Item.
        GameClient.getInstance().buyItem((int) ((Item) parent.target).id);
    }
}

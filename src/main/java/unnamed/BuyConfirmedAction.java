/*
 * Sends a one-item potion purchase once the buy dialog is confirmed.
 */
package unnamed;

import java.util.Vector;

class BuyConfirmedAction implements Action {
    final BuyConfirmAction2 parent;

    BuyConfirmedAction(BuyConfirmAction2 parent) {
        this.parent = parent;
    }

    public void run() {
        BagItem entry = new BagItem();
        // The casts truncate, so an itemType beyond byte range or a quantity above 32767 wraps.
        entry.typeId = (byte) parent.itemType;
        entry.count = (short) parent.quantity;
        Vector cart = new Vector();
        cart.addElement(entry);
        GameClient.getInstance().sendBuyPotion(cart);
    }
}

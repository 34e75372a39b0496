/*
 * Runs when the purchase or rental dialog is confirmed, sending the bag item as a single-entry
 * cart.
 */
package unnamed;

import java.util.Vector;

class PurchaseConfirmAction2 implements Action {
    final PurchaseAction2 parent;

    PurchaseConfirmAction2(PurchaseAction2 parent) {
        this.parent = parent;
    }

    public void run() {
        Vector cart = new Vector();
        cart.addElement(parent.itemData);
        GameClient.getInstance().sendBuyBagItem(cart);
    }
}

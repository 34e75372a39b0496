/*
 * Dialog callback that asks the server to buy one box-expansion ticket.
 */
package unnamed;

class BuyExpansionCallback implements Action {
    public void run() {
        PetStorage.sendBuyExpansion();
    }
}

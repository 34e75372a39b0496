/*
 * Confirmed transfer: sends the trade confirmation, clears the partner's confirmed flag and sets
 * TradeScreen.state to 3.
 */
package unnamed;

class TransferConfirmAction implements Action {
    final TradeButtonAction parent;

    TransferConfirmAction(TradeButtonAction parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        GameClient.getInstance().sendConfirmTrade();
        TradeScreen.getPartner().confirmed = false;
        TradeScreen.state = 3;
    }
}

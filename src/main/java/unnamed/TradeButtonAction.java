/*
 * Main trade button, driven by TradeScreen.state: at 0 it sends a lock for the partner and moves
 * to 1, and at 2 it asks for confirmation before the transfer.
 */
package unnamed;

class TradeButtonAction implements Action {
    final TradeScreen screen;

    TradeButtonAction(TradeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        // Any other state, such as 1 or 3, does nothing.
        if (TradeScreen.state == 0) {
            GameClient.getInstance().sendTradeLock((int)TradeScreen.getPartner().playerId);
            TradeScreen.state = 1;
        } else if (TradeScreen.state == 2) {
            DialogScreen2.show("Chuy\u1ec3n \u0111\u1ed3", "\u0110\u1ed3ng \u00fd trao \u0111\u1ed5i? Sau khi chuy\u1ec3n kh\u00f4ng l\u1ea5y l\u1ea1i \u0111\u01b0\u1ee3c.", "Chuy\u1ec3n", new TransferConfirmAction(this), null);
        }
    }
}

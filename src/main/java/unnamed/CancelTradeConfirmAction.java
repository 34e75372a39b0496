/*
 * When run, sends party command 5 with a null argument through PokeBallManager.sendPartyCommand.
 */
package unnamed;

class CancelTradeConfirmAction implements Action {
    final TradeScreen screen;

    CancelTradeConfirmAction(TradeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        PokeBallManager.sendPartyCommand(5, null);
    }
}

package unnamed;

/** Accepts a trade request (-121/6 sub 1, answer 1). */
class TradeAcceptAction implements Action {
    public void run() {
        PokeBallManager.sendPartyCommand(1, new int[] { 1 });
    }
}

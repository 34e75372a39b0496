package unnamed;

/** Declines a trade request (-121/6 sub 1, answer 0). */
class TradeDeclineAction implements Action {
    public void run() {
        PokeBallManager.sendPartyCommand(1, new int[] { 0 });
    }
}

/*
 * Builds a summary of both parties and any fee, then shows a confirmation dialog whose button runs
 * ExecuteTradeAction.
 */
package unnamed;

class ConfirmTradeAction implements Action {
	final TradeScreen screen;

	ConfirmTradeAction(TradeScreen screen) {
		this.screen = screen;
	}

	public void run() {
		// This repeats the canConfirm rule in TradeScreen because the button carries this action
		// even when it is drawn in its unavailable style.
		if (PokeBallManager.partnerStat1 != 1 || PokeBallManager.partnerStat2 < 1) {
			return;
		}
		String summary = "Trao đổi " + TradeScreen.describeParty(PokeBallManager.partnerParty) + " lấy " + TradeScreen.describeParty(PokeBallManager.offeredParty) + (PokeBallManager.partnerMoney > 0 ? ". Phí " + CurrencyHelper.formatGrouped((long) PokeBallManager.partnerMoney) + " xu." : ".");
		DialogScreen2.show("Xác nhận trao đổi", summary, "Trao đổi", new ExecuteTradeAction(this), null);
	}
}

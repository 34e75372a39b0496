package unnamed;

class ConfirmTradeAction implements Action {
	final TradeScreen screen;

	ConfirmTradeAction(TradeScreen screen) {
		this.screen = screen;
	}

	public void execute() {
		// The button stays tappable in every locked state, so the lock rule is re-checked here.
		if (PokeBallManager.partnerStat1 != 1 || PokeBallManager.partnerStat2 < 1) {
			return;
		}
		// The fee is appended only when partnerMoney is positive.
		String summary = "Trao đổi " + TradeScreen.describeParty(PokeBallManager.partnerParty) + " lấy " + TradeScreen.describeParty(PokeBallManager.offeredParty) + (PokeBallManager.partnerMoney > 0 ? ". Phí " + NumberFormat.format((long) PokeBallManager.partnerMoney) + " xu." : ".");
		ConfirmDialog.show("Xác nhận trao đổi", summary, "Trao đổi", new ExecuteTradeAction(this), null);
	}
}

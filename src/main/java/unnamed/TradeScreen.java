/*
 * Draws and drives the trade screen, a lazily created singleton MenuScreen whose paintContent
 * reads the shared PokeBallManager trade fields on every paint. It lays out both parties, a fee
 * line, a help line and a button dock. Each button carries a small Action holding this screen, and
 * that action sends a party command, opens the PC box or shows a confirmation dialog. tradeMode
 * selects the behaviour: 3 shows the finished-trade view, 2 makes closing or backing out ask for
 * cancellation first, and any other value lets the screen close after tradeMode is reset to 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends MenuScreen {
	public static TradeScreen instance;

	/**
	 * Created on first call and reused afterwards, so every action's screen field refers to this
	 * same object.
	 */
	public static TradeScreen getInstance() {
		if (instance == null) instance = new TradeScreen();
		return instance;
	}

	/** mở màn trao đổi. Bỏ qua nếu đang ở màn này hoặc đang ở kho PC chế độ trao đổi. */
	public static void open() {
		TradeScreen scr = getInstance();
		// resetState is skipped when this screen is already current, or when the PC box is current
		// with its tradeMode flag set.
		if (Game.currentScreen == scr) return;
		if (PcBoxScreen.instance != null && Game.currentScreen == PcBoxScreen.instance && PcBoxScreen.instance.tradeMode) return;
		scr.resetState();
	}

	/** gọi từ nút Đóng sau khi trao đổi xong */
	public void closeTrade() {
		// Goes straight to Game.world instead of through close(), so the tradeMode 2 check in
		// close() does not apply here.
		Game.world.show();
	}

	protected String getTitle() {
		// Mode 3 shows the done title; every other mode names the partner.
		return PokeBallManager.tradeMode == 3 ? "Trao đổi xong" : "Trao đổi Pokémon với " + PokeBallManager.tradePartnerName;
	}

	protected int getHeaderHeight() { return GraphicsText.isLargeScreen() ? 640 : 560; }

	public void close() {
		if (PokeBallManager.tradeMode == 2) {
			onBack(); // đang trao đổi — Đóng phải xin hủy như nút Hủy
			return;
		}
		super.close();
	}

	protected void onBack() {
		// When no trade is active, backing out resets tradeMode to 0 and closes. During mode 2 it
		// only shows a dialog whose action sends party command 5, and the screen stays open.
		if (PokeBallManager.tradeMode != 2) {
			PokeBallManager.tradeMode = 0;
			super.close();
		} else {
			DialogScreen2.show("Huỷ trao đổi", "Dừng trao đổi Pokémon với " + PokeBallManager.tradePartnerName + "? Không bên nào mất gì.", "Huỷ trao đổi", new CancelTradeAction(this), null);
		}
	}

	static String getStatusText(int stat) {
		// Status 0 or any negative value reads as choosing, 1 as locked, and 2 and above as
		// confirmed.
		return stat >= 2 ? "Đã xác nhận" : (stat == 1 ? "Đã khoá" : "Đang chọn");
	}

	protected void paintContent(Graphics g, int x, int y, int w, int h) {
		final int gap = UiWidgets.spacing();
		// The finished view replaces the whole layout, so nothing below is drawn in mode 3.
		if (PokeBallManager.tradeMode == 3) { paintTradeDone(g, x, y, w, h); return; }
		final int btnHeight = UiWidgets.clampToMinWidth(28);
		final int lineHeight = GraphicsText.getLineHeight(3);
		// The footer reserves the button row, one gap, two text lines and 6 pixels of padding.
		final int footerHeight = btnHeight + gap + lineHeight * 2 + 6;
		// chia 2 ô Pokémon; quá hẹp thì xếp dọc
		boolean stacked = w < 420;
		int boxW = stacked ? w : (w - gap) / 2;
		// Example: w=400 stacks the boxes; with h=600, footerHeight=60 and gap=8, each box is
		// (600-60-8)/2 = 266 high and 400 wide.
		int boxH = stacked ? (h - footerHeight - gap) / 2 : (h - footerHeight);
		paintSide(g, x, y, boxW, boxH, "Bạn đưa", PokeBallManager.partnerParty, PokeBallManager.partnerStat1, true);
		// The second box goes below the first when stacked and to its right otherwise.
		int rx = stacked ? x : x + boxW + gap;
		int ry = stacked ? y + boxH + gap : y;
		paintSide(g, rx, ry, boxW, boxH, PokeBallManager.tradePartnerName + " đưa", PokeBallManager.offeredParty, PokeBallManager.partnerStat2, false);
		// chân: xu + thông báo
		int fy = y + h - footerHeight + 2;
		IconDraw.drawIcon(g, 7, x + 10, fy + lineHeight / 2, lineHeight);
		String moneyMsg = PokeBallManager.partnerMoney > 0 ? "Phí trao đổi của bạn: " + CurrencyHelper.formatGrouped((long) PokeBallManager.partnerMoney) + " xu (trả khi xong)." : "Chưa có phí (chưa có Pokémon để nhận).";
		GraphicsText.drawText(g, GraphicsText.truncateText(moneyMsg, 3, w - 26), x + 22, fy, 3, 0x7A5634, 0);
		fy += lineHeight + 2;
		// A non-empty tradePartnerInfo replaces the default help text and is drawn in a red tone
		// instead of brown.
		String helpText = PokeBallManager.tradePartnerInfo.length() > 0 ? PokeBallManager.tradePartnerInfo : "Hai bên khoá rồi cùng bấm Trao đổi. Đổi lựa chọn thì cả hai mở khoá.";
		GraphicsText.drawText(g, GraphicsText.truncateText(helpText, 3, w - 8), x + 4, fy, 3, PokeBallManager.tradePartnerInfo.length() > 0 ? 0x8E1A0E : 0x7A5634, 0);
		// dock nút
		int by = y + h - btnHeight;
		// Three equal buttons share the width minus two gaps, e.g. w=420 and gap=8 give (420-16)/3
		// = 134.
		int bCancel = (w - gap * 2) / 3;
		UiWidgets.drawStatusItem(g, x, by, bCancel, btnHeight, "Huỷ", 4, new CancelTradeListener(this), "td-huy");
		int pCount = PokeBallManager.partnerParty.size();
		int stat = PokeBallManager.partnerStat1;
		// At status 0 the third button locks; it is drawn in a different style when partnerParty
		// is empty, and LockTradeAction then sends nothing.
		if (stat == 0) {
			UiWidgets.drawStatusItem(g, x + bCancel + gap, by, bCancel, btnHeight, pCount > 0 ? "Đổi Pokémon" : "Chọn Pokémon", 0, new ChoosePokemonAction(this), "td-chon");
			UiWidgets.drawStatusItem(g, x + bCancel * 2 + gap * 2, by, bCancel, btnHeight, "Khoá", pCount > 0 ? 1 : 3, new LockTradeAction(this), "td-khoa");
		} else {
			// đã khoá: vẫn cho đổi Pokémon; đổi thì cả hai bên mở khoá
			UiWidgets.drawStatusItem(g, x + bCancel + gap, by, bCancel, btnHeight, "Đổi Pokémon", 0, new ChoosePokemonAction(this), "td-chon");
			boolean canConfirm = stat == 1 && PokeBallManager.partnerStat2 >= 1;
			// Own status 2 or more means waiting for the partner; otherwise the label waits for
			// the other side's lock until partnerStat2 reaches 1.
			String confirmLabel = stat >= 2 ? "Chờ " + PokeBallManager.tradePartnerName : (PokeBallManager.partnerStat2 < 1 ? "Chờ bên kia khoá" : "Trao đổi");
			UiWidgets.drawStatusItem(g, x + bCancel * 2 + gap * 2, by, bCancel, btnHeight, GraphicsText.truncateText(confirmLabel, 1, bCancel - 8), canConfirm ? 2 : 3, new ConfirmTradeAction(this), "td-xac-nhan");
		}
	}

	/**
	 * Joins each entry as nickname plus level, separated by commas. An empty party yields the
	 * fixed "nothing" text used in the confirmation summary.
	 */
	static String describeParty(Vector party) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < party.size(); i++) {
			Pokemon poke = (Pokemon) party.elementAt(i);
			if (i > 0) sb.append(", ");
			sb.append(poke.nickname).append(" cấp ").append(poke.level);
		}
		return sb.length() == 0 ? "không có gì" : sb.toString();
	}

	void paintSide(Graphics g, int x, int y, int w, int h, String header, Vector party, int status, boolean emptySlotsClickable) {
		UiWidgets.drawPanel(g, x, y, w, h);
		int headH = GraphicsText.getLineHeight(1) + 6;
		GraphicsText.drawTextCentered(g, GraphicsText.truncateText(header, 1, w - 110), x + 8, y + 2, headH, 1, 0x3A2412, 0);
		// tình trạng
		String statusText = getStatusText(status);
		int iconSize = GraphicsText.getLineHeight(3);
		// The status icon sits just left of the right-aligned status text and appears only from
		// status 1 upward.
		if (status >= 1) {
			IconDraw.drawIcon(g, 8, x + w - 8 - iconSize / 2 - GraphicsText.getTextWidth(statusText, 3) - 6, y + 2 + headH / 2, iconSize);
		}
		GraphicsText.drawTextCentered(g, statusText, x + w - 8, y + 2, headH, 3, status >= 1 ? 0xA04A08 : 0x7A5634, 1);
		// 3 ô Pokémon
		int gap = UiWidgets.spacing();
		int slotY = y + headH + 4;
		int slotH = h - headH - 8;
		int slotW = (w - 16 - gap * 2) / 3;
		// Slots are kept square by capping width at height. Example: w=300 and gap=8 give
		// (300-16-16)/3 = 89, and startX then centres the 283-pixel row at x+8.
		slotW = Math.min(slotW, slotH);
		int startX = x + (w - (slotW * 3 + gap * 2)) / 2;
		for (int i = 0; i < 3; i++) {
			int sx = startX + i * (slotW + gap);
			// Only the first three party entries are drawn; positions beyond the party size become
			// empty slots.
			if (i < party.size()) {
				Pokemon poke = (Pokemon) party.elementAt(i);
				UiWidgets.drawToggleButton(g, sx, slotY, slotW, slotH, i, false, null, null);
				PcBoxScreen.drawDetail(g, poke, sx, slotY, slotW, slotH);
				if (poke.isOffered()) {
					// dấu ở góc dưới phải của ô
					int sr = Math.max(12, slotW / 6);
					IconDraw.drawIcon(g, 9, sx + slotW - sr / 2 - 3, slotY + slotH - sr / 2 - 3, sr);
				}
			} else {
				// ô trống: chỉ bên mình được bấm, khi chưa khoá
				PanelRenderer.fillRoundRect(g, sx, slotY, slotW, slotH, 10, 0xE2C994);
				IconDraw.drawIcon(g, 3, sx + slotW / 2, slotY + slotH / 2, Math.max(12, Math.min(32, slotW / 3)));
				if (emptySlotsClickable && PokeBallManager.partnerStat1 == 0) {
					// The index suffix gives each empty slot its own key.
					UiWidgets.drawClippedItem(g, sx, slotY, slotW, slotH, new OpenSlotAction(this), "td-o-" + i);
				}
			}
		}
	}

	void paintTradeDone(Graphics g, int x, int y, int w, int h) {
		final int gap = UiWidgets.spacing();
		final int btnH = UiWidgets.clampToMinWidth(28);
		// The slot row starts one gap below the y value drawWrappedText returns for the request
		// name.
		int ty = UiWidgets.drawWrappedText(g, 1, PokeBallManager.tradeRequestName, x + 6, y + 4, w - 12, true, 0x3A2412) + gap;
		Vector out = PokeBallManager.requestedParty;
		// Slots stay at least 40 high even when little room is left above the buttons.
		int slotH = Math.max(40, y + h - btnH - gap - ty);
		int slotW = Math.min((w - gap * 2) / 3, slotH);
		// Centres out.size() slots with gaps between them, e.g. two slots of 100 with gap 8 span
		// 208, so w=400 puts startX at x+96.
		int startX = x + (w - (slotW * out.size() + gap * (out.size() - 1))) / 2;
		for (int i = 0; i < out.size(); i++) {
			int sx = startX + i * (slotW + gap);
			UiWidgets.drawToggleButton(g, sx, ty, slotW, slotH, i, true, null, null);
			PcBoxScreen.drawDetail(g, (Pokemon) out.elementAt(i), sx, ty, slotW, slotH);
		}
		// dock 2 nút: Đóng; Mở hộp PC
		int bw = (w - gap) / 2;
		UiWidgets.drawStatusItem(g, x, y + h - btnH, bw, btnH, "Đóng", 4, new CloseTradeAction(this), "td-dong");
		UiWidgets.drawStatusItem(g, x + bw + gap, y + h - btnH, bw, btnH, "Mở Hộp PC", 1, new OpenPcBoxAfterTradeAction(this), "td-hop");
	}

}

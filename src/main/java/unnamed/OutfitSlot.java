package unnamed;

import javax.microedition.lcdui.Graphics;

class OutfitSlot implements ItemListRenderer {
	final int equipMask;

	final MenuPanel panel;

	OutfitSlot(MenuPanel panel, int equipMask) {
		this.panel = panel;
		this.equipMask = equipMask;
	}

	public void drawCell(Graphics g, int idx, int x, int y, int w, int h) {
		if (idx > OutfitMenu.menuLabels.length) {
			drawOthersRow(g, idx, x, y, w, h);
			return;
		}
		// row 0 (outfit) uses bit 7, the other rows use bits 0..n
		int flag = (idx == 0) ? 128 : (1 << (idx - 1));
		String label = (idx == 0) ? "Trang phục"
				: OutfitMenu.menuLabels[idx - 1];
		// A set bit means the slot is hidden, so the badge is drawn in the dim colour and the
		// button offers "Hiện".
		boolean hidden = (this.equipMask & flag) != 0;
		UiWidgets.drawToggleButton(g, x, y, w, h, idx, false,
				new OutfitToggleAction(this, flag), new StringBuffer()
						.append("ngoai-hinh-").append(idx).toString());
		int sz = MenuPanel.drawBadgeSquare(g, x, y, h);
		// The icon is three quarters of the cell and centred in it. For example, sz 40 gives an
		// icon of 30 inset by 5 on each side.
		int iconSize = sz * 3 / 4;
		VectorIcons.drawIcon(g, MenuPanel.columnWeights[idx], x + 3
				+ (sz - iconSize) / 2, y + 3 + (sz - iconSize) / 2, iconSize,
				hidden ? 8017460 : 11045478, 14862740);
		Fonts.regular.draw(g, PanelRenderer.ellipsize(Fonts.regular, label,
				w - 80 - sz), x + sz + 9, y
				+ (h - Fonts.regular.getHeight()) / 2, 0);
		int badgeW = 54;
		PanelRenderer.drawButtonWithLabel(g,
				x + w - 6 - badgeW,
				y + (h - 16) / 2, badgeW, 16, hidden ? 4767832
						: 9082022, hidden ? "Hiện" : "Ẩn");
	}

	/** The row after the slots opens the outfit menu on its "Phụ kiện người khác" toggle. */
	void drawOthersRow(Graphics g, int idx, int x, int y, int w, int h) {
		UiWidgets.drawToggleButton(g, x, y, w, h, idx, false, new Action() {
			public void run() {
				OutfitMenu.showEquipMenu(OutfitMenu.menuLabels.length + 1);
			}
		}, "ngoai-hinh-" + idx);
		int sz = MenuPanel.drawBadgeSquare(g, x, y, h);
		Fonts.regular.draw(g, PanelRenderer.ellipsize(Fonts.regular, "Phụ kiện người khác", w - 80 - sz), x + sz + 9,
				y + (h - Fonts.regular.getHeight()) / 2, 0);
		PanelRenderer.drawButtonWithLabel(g, x + w - 6 - 54, y + (h - 16) / 2, 54, 16,
				ItemRenderer.showOthers ? 9082022 : 4767832, ItemRenderer.showOthers ? "Hiện" : "Tắt");
	}
}

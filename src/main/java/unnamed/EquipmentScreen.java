package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * EquipmentScreen - xem trang bị đang mặc (hoặc đồ thú đang mang) của 1 nhân vật.
 *
 * Chỉ XEM, không cho mặc/tẩy. Click ô trang bị -> mở ItemActionPanel với món đó.
 *
 * Mở: EquipmentScreen.open(GroupState, boolean).
 */
public final class EquipmentScreen extends BaseScreen {
	/**
	 * One shared instance; open() resets its per-target state every time it is shown.
	 */
	static EquipmentScreen instance;
	
	GroupState target;
	boolean petMode;
	final Scroller scroller = new Scroller();
	/** Layout kept from the previous opening; open() drops it. */
	int[] cachedLayout;
	Object[] cachedRegions;
	Vector cachedItems;
	
	public static EquipmentScreen getInstance() {
		if (instance == null) instance = new EquipmentScreen();
		return instance;
	}
	
	public static void open(GroupState gs, boolean pet) {
		if (gs == null) return;
		EquipmentScreen inst = getInstance();
		inst.target = gs;
		inst.petMode = pet;
		inst.scroller.setPos(0);
		// bỏ bố cục đã lưu từ lần mở trước
		inst.cachedLayout = null;
		inst.cachedRegions = null;
		inst.cachedItems = null;
		Game.menu.visible = false;
		inst.show();
		EnvironmentController.fireFx(3);
	}
	
	/**
	 * Another player's gear (message GameClient.GEAR): s id, u name, s level, z pet (the pet's
	 * gear), then the items as BagPanel.readItems reads them. Opens the screen on that player.
	 */
	public static void readGear(DataInputStream in) throws IOException {
		short id = in.readShort();
		Sprite3 known = Game.world == null ? null : Game.world.findObject(id);
		GroupState gs = known instanceof GroupState ? (GroupState) known : new GroupState();
		gs.id = id;
		gs.name = in.readUTF();
		gs.level = in.readShort();
		boolean pet = in.readBoolean();
		Vector items = BagPanel.readItems(in);
		if (pet) gs.petEquipment = items;
		else gs.equippedItems = items;
		open(gs, pet);
	}

	void close() { EnvironmentController.fireFx(1); Game.world.show(); }
	
	/** Đồ thú khi petMode, ngược lại là trang bị đang mặc; không bao giờ trả null. */
	Vector getItems() {
		Vector items = petMode ? target.petEquipment : target.equippedItems;
		return items == null ? new Vector() : items;
	}
	
	/** Tìm món đang mặc ứng với ô slot. */
	BagItem findItemBySlot(int slot) {
		Vector items = getItems();
		for (int i = 0; i < items.size(); i++) {
			BagItem it = (BagItem) items.elementAt(i);
			ItemInfo info = MenuPanel.getItemInfo(it);
			// Type 8 items match slot 5 only when variant is 1, and other slots only when it is
			// not. The first match wins.
			if (info != null
					&& MenuPanel.categoryContains(slot, info.type)
					&& (info.type != 8
						|| ((slot == 5) == (it.slotVariant == 1)))) return it;
		}
		return null;
	}
	
	void showItemInfo(BagItem it) {
		if (it == null) return;
		if (!it.infoRequested && it.effects.size() == 0) {
			// The flag is set before the request, so a failed or thrown request is not retried for
			// this item.
			it.infoRequested = true;
			try { GameClient.getInstance().requestItemDetails(it.id, target.id); ItemActionPanel.pendingDetails.addElement(new Integer(it.id)); } catch (Throwable ignore) {}
		}
		ItemActionPanel.openMessage(it, (petMode
				? "Đồ thú của " : "Đang mặc: ") + target.name);
	}
	
	public void update() {
		boolean oldPressed = Game.pointerPressed, oldReleased = Game.pointerReleased;
		// The main screen keeps updating underneath but sees no touch, so taps here do not reach
		// it. The flags are restored afterwards.
		Game.pointerPressed = false;
		Game.pointerReleased = false;
		try { Game.world.update(); } catch (Throwable ignore) {}
		Game.pointerPressed = oldPressed;
		Game.pointerReleased = oldReleased;
		// Held keys scroll by one row (button size plus spacing), only while this screen is active
		// and no dialog is open.
		if (Game.currentScreen == this && Game.dialog == null) {
			if (Game.isKeyHeld(2)) scroller.scrollBy(-(UiWidgets.smallButtonSize() + UiWidgets.spacing()));
			else if (Game.isKeyHeld(8)) scroller.scrollBy(UiWidgets.smallButtonSize() + UiWidgets.spacing());
		}
	}

	public void onPause() {}

	public boolean handleKey(int key) {
		if (Game.dialog != null || Game.menu.visible) return false;
		// Either key code closes the screen.
		if (key == -7 || key == 27) { close(); return true; }
		return false;
	}

	public void paint(Graphics g) {
		try { GameWorld.paintBackground(g); } catch (Throwable ignore) {}
		UiWidgets.drawFrame(g);
		if (target == null) return;
		String name = target.name == null ? "?" : target.name;
		int[] r = UiWidgets.layoutDialog(g,
				(petMode ? "Đồ thú: " : "Trang bị: ") + name, null, 0, null,
				new EquipCloseAction(this));
		int px = r[0], py = r[1], pw = r[2], ph = r[3];
		int gap = UiWidgets.spacing();
		// Since the second operand is at least pw/2, this always equals pw*46/100. For example,
		// pw=600 gives 276.
		int equipW = Math.min(pw * 46 / 100, Math.max(200, pw / 2));
		if (petMode) drawItemList(g, px, py, equipW, ph);
		else drawEquipmentPanel(g, px, py, equipW, ph);
		drawItemPanel(g, px + equipW + gap, py, pw - equipW - gap, ph);
	}

	/**
	 * Layout kiểu MÁY THAO TÁC: 6 ô trái + 6 ô phải nằm đối xứng quanh dải nhân vật ở giữa.
	 */
	void drawEquipmentPanel(Graphics g, int px, int py, int pw, int ph) {
		int gap = UiWidgets.spacing();
		int li = GraphicsText.getLineHeight(1) + 4;
		GraphicsText.drawText(g, GraphicsText.truncateText("Cấp " + target.level, 1, pw),
				px + pw / 2, py, 1, 3810322, 2);
		int clientY = py + li;
		int clientH = ph - li;
		// Mỗi bên 6 ô xếp 6 tầng; nếu ô nhỏ hơn vùng chạm tối thiểu thì xếp 2 cột x 3 tầng.
		int cell = Math.min((clientH - 5 * gap) / 6, UiWidgets.clampToMinWidth(30));
		boolean wrap=cell < HitRegions.minRegion;
		// In wrap mode a cell is never below minRegion, even if the three rows then overflow
		// clientH.
		if (wrap) cell = Math.max(HitRegions.minRegion, Math.min((clientH - 2 * gap) / 3, UiWidgets.clampToMinWidth(30)));
		int stride = cell + gap;
		int rows = wrap ? 3 : 6;
		// The side strip holds two columns in wrap mode; otherwise it is one cell plus 2px.
		int sideGap = wrap ? 2 * stride : cell + 2;
		// Nền dải nhân vật (ở giữa) được vẽ trước các hàng ô trái/phải.
		MenuPanel.drawXpBar(g, px + sideGap, clientY, pw - 2 * sideGap, clientH);
		// A grid taller than the area is clamped to start at the top instead of above it.
		int gridTop = clientY + Math.max(0, (clientH
				- (rows * stride - gap)) / 2);
		for (int i = 0; i < 6; i++) {
			// wrap: 6 ô mỗi bên xếp thành 2 CỘT x 3 TẦNG.
			int col = wrap ? i / 3 : 0;
			int row = wrap ? i % 3 : i;
			drawSlot(g, i, px + col * stride, gridTop + row * stride, cell);
			drawSlot(g, 6 + i, px + pw - cell - col * stride,
					gridTop + row * stride, cell);
		}
		// Nhân vật co giãn theo khoảng trống giữa hai hàng ô.
		int innerLeft = px + sideGap + 4, innerRight = px + pw - sideGap - 4;
		// Scale is clamped to 1.5–4.2. An inner width of 160 with clientH 300 gives min(4, 7.5) =
		// 4.
		float scale = Math.max(1.5f, Math.min(4.2f, Math.min(
				(innerRight - innerLeft) / 40f,
				clientH / 40f)));
		// avatarOuterW is shared static state; it is restored to 1000 right after drawing.
		MenuPanel.avatarOuterW = (innerRight - innerLeft) / 2 - 2;
		MenuPanel.drawGroupSprite(g, target, (innerLeft + innerRight) / 2,
				clientY + clientH - 6 - (int) (3f * scale), scale);
		MenuPanel.avatarOuterW = 1000;
	}

	void drawSlot(Graphics g, int slot, int x, int y, int sz) {
		// Slot 11 is always drawn as an empty placeholder.
		BagItem it = slot == 11 ? null : findItemBySlot(slot);
		if (it != null) {
			BagPanel.drawItemSlot(g, it, x, y, sz, false,
					new SlotItemAction(this, it),
					"xem-o-" + slot);
			return;
		}
		UiWidgets.drawRadioButton(g, x, y, sz, false, false, null, null);
		int glyphSz = sz * 11 / 20;
		VectorIcons.drawIcon(g, MenuPanel.iconOffsets[slot],
				x + (sz - glyphSz) / 2, y + (sz - glyphSz) / 2,
				Math.max(glyphSz, 16), 9071178, 14862740);
	}

	/** Lưới đồ thú, canh giữa theo chiều ngang, tối thiểu 2 hàng. */
	void drawItemList(Graphics g, int px, int py, int pw, int ph) {
		int gap = UiWidgets.spacing();
		MenuPanel.drawXpBar(g, px, py, pw, ph);

		Vector items = getItems();
		int itemSize = Math.max(HitRegions.minRegion, UiWidgets.clampToMinWidth(30));
		// Keeps a 4px margin on each side. With pw=200, item 40 and gap 4: 196/44 gives 4 columns.
		int cols = Math.max(1, (pw - 8 + gap) / (itemSize + gap));
		int minRows = 2;
		// At least two rows are drawn, so empty placeholders show even with no items.
		int rows = Math.max(minRows, (items.size() + cols - 1) / cols);
		int rowHeight = itemSize + gap;
		int clientY = py + 6, clientH = ph - 10;

		int gridWidth = (cols * (itemSize + gap)) - gap;
		int startX = px + (pw - gridWidth) / 2;

		for (int i = 0; i < cols * rows; i++) {
			int x = startX + (i % cols) * (itemSize + gap);
			int y = clientY + (i / cols) * rowHeight;
			// Drawing stops at the first row that does not fit; later items are not drawn.
			if (y + itemSize > clientY + clientH) break;
			if (i < items.size()) {
				BagItem it = (BagItem) items.elementAt(i);
				BagPanel.drawItemSlot(g, it, x, y, itemSize, false,
						new ListItemAction(this, it),
						"xem-thu-" + i);
			} else {
				UiWidgets.drawRadioButton(g, x, y, itemSize, false, false, null, null);
			}
		}
	}
	
	void drawItemPanel(Graphics g, int px, int py, int pw, int ph) {
		UiWidgets.drawPanel(g, px, py, pw, ph);
		Vector items = getItems();
		if (items.size() == 0) {
			UiWidgets.drawTitledCard(g, px + 4, py + 4, pw - 8, ph - 8,
					petMode ? "Thú chưa mang đồ" : "Chưa mặc trang bị", null);
			return;
		}
		int itemSize = getCellSize();
		UiWidgets.drawScrollableList(g, scroller, px + 4, py + 4, pw - 8, ph - 8,
				items.size(), itemSize, new EquipmentRowRenderer(this, items));
	}
	
	static void drawItemCell(Graphics g, BagItem it, int px, int py, int pw, int iconSize, String note) {
		int iSize = MenuPanel.drawBadgeSquare(g, px, py, iconSize);
		ItemInfo info = MenuPanel.getItemInfo(it);
		int colorId = ColorUtil.rarityColor(it.rarity);
		if (colorId >= 0) ColorUtil.drawRarityFrame(g, px + 3, py + 3, iSize, colorId);

		if (info != null) {
			UiWidgets.drawIcon(g, info.iconId,
					px + 3 + iSize / 2, py + 3 + iSize / 2, iSize >= 26 ? iSize / 22f : 1f);
		}

		if (it.newMark == 1) {
			BagPanel.drawNewMarker(g, px + 3 + iSize - 9, py + 5);
		}

		String name = info == null ? "?" : info.name;
		Fonts f1 = Fonts.regular, f2 = Fonts.small;
		// The default note shows the level, so the level suffix is stripped from the name.
		if (note == null) {
			String type = info == null ? null
					: ItemTypeNames.nameOf(info.type);
			note = "Cấp " + MenuPanel.getItemLevel(it, info)
					+ (type != null ? " - " + type : "");
			name = GraphicsText.stripLevelSuffix(name);
		}
		PanelRenderer.drawTwoLineText(g, f1, f2,
				name + (it.upgradeLevel > 0 ? " +" + it.upgradeLevel : ""), note,
				px + iSize + 9, py + 2, pw - iSize - 14,
				py + 3 + f1.getHeight(),
				pw - iSize - 14);
	}
	
	static int getCellSize() {
		// A row fits the touch minimum plus 2, 5/6 of a small button, and two text lines plus 6px
		// padding.
		return Math.max(Math.max(HitRegions.minRegion + 2,
				UiWidgets.smallButtonSize() * 5 / 6),
				2 + Fonts.regular.getHeight() + 1 + Fonts.small.getHeight() + 3);
	}
}

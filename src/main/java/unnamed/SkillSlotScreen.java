package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton dialog that puts a learned skill into one of the five cells of the active quick-slot
 * bar, or clears or moves a filled cell. When TextBackend.instance is set, paintSkills draws touch
 * widgets; otherwise paint draws everything by hand.
 */
public final class SkillSlotScreen extends BaseScreen2 {
	private static SkillSlotScreen instance;
	private int slot;
	private boolean filled;
	private int[] skillIds;
	private int cursor;
	private int scrollRow;
	/**
	 * Values from LayoutUtil.listLayout: 0..3 are the panel x, y, width and height, 4 is columns,
	 * 5 is visible rows, 6 is row height and 7 is the grid's top y. It is null after opening until
	 * the next update or paint.
	 */
	private int[] layout;
	private int classId;
	/**
	 * Slot index under a held pointer, or -1 when there is none. It is static, so it lives across
	 * openings; pressStartTime is when that slot was first pressed.
	 */
	private static int pendingSlot = -1;
	private static long pressStartTime;

	public static SkillSlotScreen getInstance() {
		if (instance == null) {
			instance = new SkillSlotScreen();
		}
		return instance;
	}

	private SkillSlotScreen() {
		this.skillIds = new int[0];
		this.leftCommand = new MenuItem("G\u00e1n", new ConfirmListener(this));
		this.centerCommand = new MenuItem("", this.leftCommand.action);
		this.rightCommand = new MenuItem("\u0110\u00f3ng", new CloseListener3(this));
	}

	/**
	 * Opens the dialog for cell i (0..4) and returns true only when it opens. Cells that are null
	 * or have a negative type count as empty.
	 */
	public static boolean trySetSlot(int i, boolean bl) {
		if (i < 0 || i >= 5 || PlayerState.quickSlots == null || Game.world == null || Game.world.player == null) {
			return false;
		}
		LineupSlot quickSlot = PlayerState.quickSlots[GameWorld.activeTeam][i];
		boolean bl2 = quickSlot == null || quickSlot.type < 0;
		// a filled slot only opens on a long press
		if (bl2 || bl) {
			SkillSlotScreen.getInstance().initSlot(i, !bl2);
			return true;
		}
		return false;
	}

	/**
	 * The bar is five cells of cellWidth, centred, with its bottom 20 px above the screen bottom.
	 * For example, cellWidth 40 and centerX 120 give x 20..220. Touches are ignored in world state
	 * 2, while busy, while a dialog is open, or while a type-2 slot action is pending.
	 */
	public static boolean handleSlotTouch(int cellWidth, int boxHeight) {
		GameWorld world = Game.world;
		boolean rejected = world == null || world.state == 2 || world.busy || Game.dialog != null || world.pendingAction != null && world.pendingAction.type == 2;
		int barW = 5 * cellWidth;
		int barX = Game.centerX - barW / 2;
		int barY = Game.screenHeight - boxHeight - 20;
		if (!rejected && cellWidth > 0 && Game.isPointerInRect(barX, barY, barW, boxHeight)) {
			int localX = Game.pointerX - barX;
			// The clamp keeps a touch on the bar's right edge from yielding cell 5.
			int slotIdx = Math.min(4, localX / cellWidth);
			return SkillSlotScreen.handleSlotPress(slotIdx);
		}
		// Drops a half-started press when the pointer lifts away from the bar, so a later release
		// is not counted as long.
		if (!Game.pointerPressed) {
			pendingSlot = -1;
		}
		return false;
	}

	/**
	 * Runs each frame the pointer is over cell i. Sliding onto another cell restarts the timer. A
	 * release decides between a long and a short press and resets pendingSlot.
	 */
	static boolean handleSlotPress(int i) {
		long currentTimeMillis = System.currentTimeMillis();
		if (Game.pointerPressed && !Game.pointerReleased) {
			if (pendingSlot != i) {
				pendingSlot = i;
				pressStartTime = currentTimeMillis;
			}
			return false;
		}
		if (!Game.pointerReleased) {
			return false;
		}
		// held on the same slot for at least 500 ms
		boolean bl = false;
		if (pendingSlot == i && currentTimeMillis - pressStartTime >= 500L) {
			bl = true;
		}
		pendingSlot = -1;
		return SkillSlotScreen.trySetSlot(i, bl);
	}

	/**
	 * Opens the dialog whatever the press length, with filled taken from the cell's type.
	 */
	public static void updateSlot(int i) {
		if (i < 0 || i >= 5 || PlayerState.quickSlots == null || Game.world == null || Game.world.player == null) {
			return;
		}
		LineupSlot quickSlot = PlayerState.quickSlots[GameWorld.activeTeam][i];
		boolean bl = quickSlot != null && quickSlot.type >= 0;
		SkillSlotScreen.getInstance().initSlot(i, bl);
	}

	/**
	 * The pointer flags are cleared so the touch that opened the dialog is not read as a tap
	 * inside it. A classId outside FallbackLookup.names gives an empty list.
	 */
	private void initSlot(int i, boolean bl) {
		this.slot = i;
		this.filled = bl;
		this.classId = Game.world.player.classId;
		int n = this.classId >= 0 && this.classId < FallbackLookup.names.length ? FallbackLookup.names[this.classId].length : 0;
		this.skillIds = LayoutUtil.selectableIndices(this.classId, GroupState.skillLevels, SkillTable.skillIds, n);
		this.cursor = 0;
		LineupSlot quickSlot = PlayerState.quickSlots[GameWorld.activeTeam][i];
		// There is no break, so if an id repeats, the last match sets the cursor.
		for (int j = 0; j < this.skillIds.length; ++j) {
			if (quickSlot == null || quickSlot.type != 1 || quickSlot.skillId != this.skillIds[j]) continue;
			this.cursor = j;
		}
		this.scrollRow = 0;
		this.layout = null;
		this.touchUi = TextBackend.instance != null;
		Game.pointerReleased = false;
		Game.pointerPressed = false;
		EnvironmentController.fireFx(3);
		this.show();
	}

	private void closeMenu() {
		if (Game.dialog == this) {
			Game.closeDialog();
		}
		EnvironmentController.fireFx(2);
	}

	/**
	 * This also covers an empty list, where cursor stays 0.
	 */
	private void confirmCurrent() {
		if (this.cursor < 0 || this.cursor >= this.skillIds.length) {
			return;
		}
		this.assignSkill(this.skillIds[this.cursor]);
	}

	/**
	 * n is a skill id, not a list index. The cell is saved before the dialog closes.
	 */
	private void assignSkill(int n) {
		PlayerState.quickSlots[GameWorld.activeTeam][this.slot].assign(n, this.classId, LayoutUtil.isSelectableRow(this.classId, n));
		SaveStorage.saveQuickSlots();
		EnvironmentController.fireFx(1);
		Game.closeDialog();
	}

	private void clearSlot() {
		PlayerState.quickSlots[GameWorld.activeTeam][this.slot].clear();
		SaveStorage.saveQuickSlots();
		EnvironmentController.fireFx(1);
		Game.closeDialog();
	}

	/**
	 * n is -1 or 1. The dialog follows the moved cell, so repeated moves continue from it. A move
	 * past either end does nothing, and the dialog stays open.
	 */
	private void moveSlot(int n) {
		int n2 = this.slot + n;
		if (n2 < 0 || n2 >= 5) {
			return;
		}
		LayoutUtil.swapItems(PlayerState.quickSlots[GameWorld.activeTeam], this.slot, n2);
		this.slot = n2;
		SaveStorage.saveQuickSlots();
		EnvironmentController.fireFx(1);
	}

	/**
	 * The index is the action code in handleMenuAction: 0 clear, 1 left, 2 right, then close.
	 * Touch mode has no close button, and an empty cell there gets no buttons.
	 */
	private String[] getMenuItems() {
		if (TextBackend.instance != null) {
			return this.filled ? new String[]{"B\u1ecf tr\u1ed1ng", "D\u1eddi sang tr\u00e1i", "D\u1eddi sang ph\u1ea3i"} : new String[0];
		}
		return this.filled ? new String[]{"B\u1ecf tr\u1ed1ng", "< D\u1eddi tr\u00e1i", "D\u1eddi ph\u1ea3i >", "\u0110\u00f3ng"} : new String[]{"\u0110\u00f3ng"};
	}

	/**
	 * An unfilled cell's only button is close, so any index closes.
	 */
	private void handleMenuAction(int n) {
		if (!this.filled) {
			this.closeMenu();
			return;
		}
		switch (n) {
			case 0: {
				this.clearSlot();
				break;
			}
			case 1: {
				this.moveSlot(-1);
				break;
			}
			case 2: {
				this.moveSlot(1);
				break;
			}
			default: {
				this.closeMenu();
			}
		}
	}

	/**
	 * The layout is rebuilt every frame so size changes apply. Keys 2 and 8 move a whole row, and
	 * 4 and 6 move one entry. scrollRow then keeps the cursor's row visible. For example, with 3
	 * columns, 4 rows, scrollRow 0 and cursor 14, the cursor is on row 4, so scrollRow becomes 1.
	 */
	@Override
	public void update() {
		int n = this.skillIds.length;
		this.layout = LayoutUtil.listLayout(Game.screenWidth, Game.screenHeight, n);
		int n2 = this.layout[4];
		int n3 = this.layout[5];
		if (n > 0) {
			int n4;
			if (Game.isKeyPressed(2)) {
				this.cursor = Math.max(0, this.cursor - n2);
			} else if (Game.isKeyPressed(8)) {
				this.cursor = Math.min(n - 1, this.cursor + n2);
			} else if (Game.isKeyPressed(4)) {
				this.cursor = Math.max(0, this.cursor - 1);
			} else if (Game.isKeyPressed(6)) {
				this.cursor = Math.min(n - 1, this.cursor + 1);
			}
			if ((n4 = this.cursor / n2) < this.scrollRow) {
				this.scrollRow = n4;
			} else if (n4 >= this.scrollRow + n3) {
				this.scrollRow = n4 - n3 + 1;
			}
		}
		// a tap: the pointer moved at most 10 pixels between press and release
		if (Game.pointerReleased && Math.abs(Game.pressY - Game.pointerY) <= 10 && Math.abs(Game.pressX - Game.pointerX) <= 10) {
			int n5 = Game.pointerX;
			int n6 = Game.pointerY;
			String[] stringArray = this.getMenuItems();
			// Buttons win over grid cells. Each handled tap clears pointerReleased so nothing
			// later in this frame acts on it again.
			for (int i = 0; i < stringArray.length; ++i) {
				if (!LayoutUtil.containsPoint(LayoutUtil.itemRect(this.layout, i, stringArray.length), n5, n6)) continue;
				Game.pointerReleased = false;
				this.handleMenuAction(i);
				return;
			}
			int n7 = LayoutUtil.indexAt(this.layout, n, this.scrollRow, n5, n6);
			if (n7 >= 0) {
				Game.pointerReleased = false;
				this.cursor = n7;
				this.assignSkill(this.skillIds[n7]);
				return;
			}
			// A tap inside the panel that misses every entry is ignored. Outside the panel, and
			// not on a soft key, it closes the dialog.
			boolean bl = n5 >= this.layout[0] && n5 < this.layout[0] + this.layout[2] && n6 >= this.layout[1] && n6 < this.layout[1] + this.layout[3];
			if (!bl && Game.getPointerCommand() < 0) {
				Game.pointerReleased = false;
				this.closeMenu();
				return;
			}
		} else if (Game.pointerReleased && n > 0) {
			// a drag scrolls by whole rows
			int n8 = (Game.pressY - Game.pointerY) / Math.max(1, this.layout[6]);
			this.scrollRow = Math.max(0, Math.min(LayoutUtil.maxScroll(this.layout, n), this.scrollRow + n8));
			Game.pointerReleased = false;
		}
		super.update();
	}

	@Override
	public void paint(Graphics graphics) {
		int n3;
		Game.resetGraphics(graphics);
		int n = this.skillIds.length;
		// paint can run before the first update after opening.
		if (this.layout == null) {
			this.layout = LayoutUtil.listLayout(Game.screenWidth, Game.screenHeight, n);
		}
		if (TextBackend.instance != null) {
			this.paintSkills(graphics, n);
			return;
		}
		int n2 = this.layout[0];
		n3 = this.layout[1];
		int n4 = this.layout[2];
		int n5 = this.layout[3];
		int n6 = this.layout[4];
		int n7 = this.layout[5];
		int n8 = this.layout[6];
		int n9 = this.layout[7];
		ColorUtil.fillTranslucentRect(graphics, 0, 0, Game.screenWidth, Game.screenHeight, -1878717672);
		UiDrawing.drawAltPanel(graphics, n2, n3, n4, n5);
		UiDrawing.drawTitleBar(graphics, n2 + 4, n3 + 4, n4 - 8, 20, String.valueOf(String.valueOf(this.filled ? "Ch\u1ec9nh \u00f4 " : "G\u00e1n chi\u00eau v\u00e0o \u00f4 ")) + (this.slot + 1));
		Fonts fonts = Fonts.regular;
		PlayerState player2 = Game.world == null ? null : Game.world.player;
		if (n == 0 || player2 == null) {
			fonts.drawString(graphics, "Ch\u01b0a h\u1ecdc chi\u00eau n\u00e0o \u0111\u1ec3 g\u00e1n.", n2 + n4 / 2, n9 + 6, 2);
		} else {
			// The panel width, less 6 px margins on each side, is shared among the columns.
			int n10 = (n4 - 12) / n6;
			long l = System.currentTimeMillis();
			LineupSlot quickSlot = PlayerState.quickSlots[GameWorld.activeTeam][this.slot];
			for (int i = 0; i < n7; ++i) {
				for (int j = 0; j < n6; ++j) {
					int n11 = (i + this.scrollRow) * n6 + j;
					if (n11 >= n) break;
					int n12 = this.skillIds[n11];
					int n13 = n2 + 6 + j * n10;
					int n14 = n9 + i * n8;
					Game.resetGraphics(graphics);
					boolean bl = quickSlot != null && quickSlot.type == 1 && quickSlot.skillId == n12;
					if (n11 == this.cursor) {
						UiDrawing.drawSmallInsetPanel(graphics, n13, n14 + 1, n10 - 2, n8 - 2);
					} else {
						UiDrawing.fillRoundRect(graphics, n13, n14 + 1, n10 - 2, n8 - 2, 4, (i & 1) == 0 ? 16054011 : 15133428);
					}
					int iconSize = n8 - 6;
					ColorUtil.drawSkillIcon(graphics, n13 + 3, n14 + 3, iconSize, iconSize, classId, n12, false);
					String name = FallbackLookup.nameOf(this.classId, n12);
					if (name == null) {
						name = "Chi\u00eau " + n12;
					}
					// Level 0 when skillLevels is missing or too short.
					byte by = GroupState.skillLevels != null && n12 < GroupState.skillLevels.length ? GroupState.skillLevels[n12] : 0;
					int n15 = 0;
					// A lookup that throws shows 0 instead of aborting the frame.
					try {
						n15 = SkillTable.getBonusValue(n12, by, this.classId);
					}
					catch (Throwable throwable) {
						n15 = 0;
					}
					long l2 = 0L;
					try {
						l2 = SkillTable.getDuration((byte) n12, (byte) this.classId, by);
					}
					catch (Throwable throwable) {
						l2 = 0L;
					}
					long l3 = 0L;
					if (player2.cooldownStart != null && n12 < player2.cooldownStart.length && n12 < player2.cooldownDuration.length) {
						// Remaining cooldown is the length minus the time elapsed since the start.
						// For example, 5000 with a start 3000 ms ago leaves 2000. It is shown only
						// when positive.
						l3 = player2.cooldownDuration[n12] - (l - player2.cooldownStart[n12]);
					}
					int n16 = n13 + iconSize + 8;
					int n17 = n10 - iconSize - 14;
					String string = "PP " + n15 + "  H\u1ed3i " + LayoutUtil.formatDuration(l2) + "  C\u1ea5p " + by + (l3 > 0L ? "  (" + LayoutUtil.formatDuration(l3) + ")" : "");
					// Rows at least 30 px tall get two text lines; shorter rows get one combined
					// line.
					if (n8 >= 30) {
						fonts.drawString(graphics, UiDrawing.truncateText(fonts, (bl ? "* " : "") + name, n17), n16, n14 + 2, 0);
						fonts.drawString(graphics, UiDrawing.truncateText(fonts, string, n17), n16, n14 + 15, 0);
						continue;
					}
					fonts.drawString(graphics, UiDrawing.truncateText(fonts, String.valueOf(name) + String.valueOf("  ") + string, n17), n16, n14 + 5, 0);
				}
			}
			int n18 = LayoutUtil.maxScroll(this.layout, n);
			if (n18 > 0) {
				Game.resetGraphics(graphics);
				int n19 = n7 * n8;
				// The thumb is proportional to rows/(rows+maxScroll) and at least 8 px. For
				// example, 4 rows of 30 px with maxScroll 4 give a 120 px track and a 60 px thumb;
				// scrollRow 2 puts its top 30 px down.
				int n20 = Math.max(8, n19 * n7 / (n7 + n18));
				int n21 = n9 + (n19 - n20) * this.scrollRow / n18;
				graphics.setColor(14283246);
				graphics.fillRect(n2 + n4 - 6, n9, 3, n19);
				graphics.setColor(2078120);
				graphics.fillRect(n2 + n4 - 6, n21, 3, n20);
			}
		}
		String[] stringArray = this.getMenuItems();
		for (int k = 0; k < stringArray.length; ++k) {
			Game.resetGraphics(graphics);
			int[] nArray = LayoutUtil.itemRect(this.layout, k, stringArray.length);
			// A move toward the end the cell already sits at is drawn dimmed. The last button gets
			// its own colour.
			boolean bl = this.filled && (k == 1 && this.slot == 0 || k == 2 && this.slot == 4);
			int color = k == stringArray.length - 1 ? 15216939 : (bl ? 11845066 : 2078120);
			UiDrawing.fillRoundRect(graphics, nArray[0], nArray[1], nArray[2], nArray[3], 6, 2503228);
			UiDrawing.fillGradientRoundRect(graphics, nArray[0] + 1, nArray[1] + 1, nArray[2] - 2, nArray[3] - 2, 5, UiDrawing.lerpColor(color, 16777215, 1, 3), color);
			Fonts.light.drawString(graphics, UiDrawing.truncateText(Fonts.light, stringArray[k], nArray[2] - 6), nArray[0] + nArray[2] / 2, nArray[1] + (nArray[3] - Fonts.light.getHeight()) / 2, 2);
		}
		Fonts.panelDrawn = false;
		super.paint(graphics);
	}

	private void paintSkills(Graphics graphics, int total) {
		int n = this.layout[0];
		int n2 = this.layout[1];
		int n3 = this.layout[2];
		int n4 = this.layout[3];
		int n5 = this.layout[4];
		int n6 = this.layout[5];
		int n7 = this.layout[6];
		int gridY = this.layout[7];
		ColorUtil.fillTranslucentRect(graphics, 0, 0, Game.screenWidth, Game.screenHeight, 1930434600);
		WidgetDraw.drawPanelAt(graphics, n, n2, n3, n4,
				String.valueOf(String.valueOf(this.filled ? "Ch\u1ec9nh \u00f4 " : "G\u00e1n chi\u00eau v\u00e0o \u00f4 ")) + (this.slot + 1),
				null, 0, null, new BackListener(this));
		PlayerState player2 = Game.world == null ? null : Game.world.player;
		if (total == 0 || player2 == null) {
			UiHelper.drawTextCentered(graphics, "Ch\u01b0a h\u1ecdc chi\u00eau n\u00e0o \u0111\u1ec3 g\u00e1n.",
					n + n3 / 2, gridY, n7, 2, 6846599, 2);
		} else {
			// The gap below is at least 2 px and is split evenly around each cell.
			int cellW = (n3 - 12) / n5;
			long l = System.currentTimeMillis();
			LineupSlot current = PlayerState.quickSlots[GameWorld.activeTeam][this.slot];
			int gap = Math.max(2, WidgetDraw.gapSize());
			for (int row = 0; row < n6; ++row) {
				for (int col = 0; col < n5; ++col) {
					int index = (row + this.scrollRow) * n5 + col;
					if (index >= total) break;
					int n12 = this.skillIds[index];
					int cellX = n + 6 + col * cellW;
					int gridRowY = gridY + row * n7;
					boolean equipped = current != null && current.type == 1 && current.skillId == n12;
					UiWidgets.drawToggleButton(graphics, cellX + gap / 2, gridRowY + gap / 2, cellW - gap, n7 - gap, row, index == this.cursor, new SlotPickListener(this, index, n12), "chon-chieu-" + index);
					int iconSize = n7 - gap - 8;
					ColorUtil.drawSkillIcon(graphics, cellX + gap / 2 + 4, gridRowY + gap / 2 + 4, iconSize, iconSize, this.classId, n12, false);
					String name = FallbackLookup.nameOf(this.classId, n12);
					if (name == null) {
						name = "Chi\u00eau " + (n12 + 1);
					}
					byte b = GroupState.skillLevels != null && n12 < GroupState.skillLevels.length ? GroupState.skillLevels[n12] : 0;
					int bonusValue = 0;
					long duration = 0L;
					// One catch covers both lookups, so if the bonus lookup throws, the duration
					// stays 0.
					try {
						bonusValue = SkillTable.getBonusValue(n12, b, this.classId);
						duration = SkillTable.getDuration((byte) n12, (byte) this.classId, b);
					} catch (Throwable _ex) {
						// ignore
					}
					long remaining = 0L;
					if (player2.cooldownStart != null && n12 < player2.cooldownStart.length && n12 < player2.cooldownDuration.length) {
						remaining = player2.cooldownDuration[n12] - (l - player2.cooldownStart[n12]);
					}
					int textX = cellX + gap / 2 + iconSize + 10;
					int textW = cellW - gap - iconSize - 16;
					String suffix = equipped ? "\u0110ang \u1edf \u00f4 n\u00e0y" : null;
					// The badge's width is taken from the name's width so the two don't overlap.
					int suffixW = suffix == null ? 0 : UiHelper.measureText(suffix, 5) + 6;
					UiHelper.drawText(graphics, UiHelper.truncateText(name, 1, textW - suffixW), textX, gridRowY + gap / 2 + 3, 1, 2372159, 0);
					if (suffix != null) {
						UiHelper.drawText(graphics, suffix, cellX + cellW - gap / 2 - 6, gridRowY + gap / 2 + 4, 5, 3116869, 1);
					}
					StringBuffer sb = new StringBuffer(ColorUtil.elementName(FallbackLookup.getSkillType(this.classId, n12))).append(" \u00b7 C\u1ea5p ").append(b);
					if (bonusValue > 0) {
						sb.append(" \u00b7 PP ").append(bonusValue);
					}
					if (duration > 0L) {
						sb.append(" \u00b7 h\u1ed3i ").append(LayoutUtil.formatDuration(duration));
					}
					if (remaining > 0L) {
						sb.append(" (c\u00f2n ").append(LayoutUtil.formatDuration(remaining)).append(')');
					}
					UiHelper.drawText(graphics, UiHelper.truncateText(sb.toString(), 3, textW),
							textX, gridRowY + gap / 2 + 3 + UiHelper.getFontHeight(1), 3, 6846599, 0);
				}
			}
			int pages = LayoutUtil.maxScroll(this.layout, total);
			if (pages > 0) {
				int track = n6 * n7;
				int thumb = Math.max(8, track * n6 / (n6 + pages));
				int thumbY = gridY + (track - thumb) * this.scrollRow / pages;
				UiDrawing.fillRoundRect(graphics, n + n3 - 6, gridY, 3, track, 1, 14673643);
				UiDrawing.fillRoundRect(graphics, n + n3 - 6, thumbY, 3, thumb, 1, 2985942);
			}
		}
		String[] items = this.getMenuItems();
		for (int mi = 0; mi < items.length; ++mi) {
			int mx = mi;
			int[] rect = LayoutUtil.itemRect(this.layout, mi, items.length);
			boolean active = (mi == 1 && this.slot == 0) || (mi == 2 && this.slot == 4);
			// Style 3 marks a move past the bar's end, and 4 marks the first button.
			WidgetDraw.drawLabeledItem(graphics, rect[0], rect[1], rect[2], rect[3], items[mi], active ? 3 : (mi == 0 ? 4 : 0), new MenuListener(this, mx), "chon-nut-" + mi);
		}
	}

	/**
	 * Static bridges let the listener classes reach private members.
	 */
	static void onConfirm(SkillSlotScreen screen) {
		screen.confirmCurrent();
	}

	static void onClose(SkillSlotScreen screen) {
		screen.closeMenu();
	}

	/**
	 * Sets the cursor without range checks and returns the same value.
	 */
	static int setCursor(SkillSlotScreen screen, int cursor) {
		screen.cursor = cursor;
		return cursor;
	}

	static void assignSkillAt(SkillSlotScreen screen, int skillId) {
		screen.assignSkill(skillId);
	}

	static void menuAction(SkillSlotScreen screen, int index) {
		screen.handleMenuAction(index);
	}
}

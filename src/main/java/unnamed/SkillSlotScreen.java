/*
 * Singleton dialog for the five quick-slot cells of the active team: it assigns a learned skill to
 * a cell, or clears or moves a filled cell. A touch on the slot bar flows handleSlotTouch,
 * handleSlotPress, trySetSlot, initSlot; updateSlot opens it directly. initSlot resets the
 * per-open state before show, then update reads keys and pointer each frame while paint draws
 * either the key-driven panel or, when TextBackend.instance exists, the touch panel in
 * paintSkills, whose widgets carry the listener actions. Every change is written to
 * PlayerState.quickSlots and saved through SaveStorage. The static pendingSlot and pressStartTime
 * carry the long-press timer across frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillSlotScreen extends BaseScreen2 {
	/**
	 * Created lazily and reused for every open, so initSlot must reset all per-open fields.
	 */
	private static SkillSlotScreen instance;
	/**
	 * Cell index 0..4 being edited; moveSlot moves it along with the cell's contents.
	 */
	private int slot;
	/**
	 * Whether the cell was occupied at open; selects the menu items and the title text.
	 */
	private boolean filled;
	/**
	 * Skill ids in display order; cursor and tapped grid indices are positions in this array, not
	 * skill ids.
	 */
	private int[] skillIds;
	private int cursor;
	private int scrollRow;
	/**
	 * As read here: 0..3 panel x, y, width, height; 4 columns; 5 visible rows; 6 row height; 7
	 * grid top y.
	 */
	private int[] layout;
	private int classId;
	/**
	 * Cell currently held under the pointer, or -1 when none.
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
		// The centre command reuses the left command's action, so both confirm the highlighted
		// entry.
		this.leftCommand = new MenuItem("G\u00e1n", new ConfirmListener(this));
		this.centerCommand = new MenuItem("", this.leftCommand.action);
		this.rightCommand = new MenuItem("\u0110\u00f3ng", new CloseListener3(this));
	}

	/**
	 * Opens the dialog for cell index (0..4) and returns true only when it opens. Cells that are null
	 * or have a negative type count as empty.
	 */
	public static boolean trySetSlot(int index, boolean longPress) {
		if (index < 0 || index >= 5 || PlayerState.quickSlots == null || Game.world == null || Game.world.player == null) {
			return false;
		}
		// Cells are read from the active team's row of quickSlots.
		LineupSlot quickSlot = PlayerState.quickSlots[GameWorld.activeTeam][index];
		boolean empty = quickSlot == null || quickSlot.type < 0;
		// a filled slot only opens on a long press
		if (empty || longPress) {
			// The occupied flag passed on is the negation of empty, so the dialog shows the edit
			// menu for filled cells.
			SkillSlotScreen.getInstance().initSlot(index, !empty);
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
		// The cellWidth check also prevents the division by zero below.
		if (!rejected && cellWidth > 0 && Game.isPointerInRect(barX, barY, barW, boxHeight)) {
			int localX = Game.pointerX - barX;
			// Clamped so a hit on the bar's right edge stays in the last cell; for example
			// cellWidth 40 and localX 200 give 5, clamped to 4.
			int slotIdx = Math.min(4, localX / cellWidth);
			return SkillSlotScreen.handleSlotPress(slotIdx);
		}
		// Once the pointer is up outside the bar, the held cell is forgotten, so a later release
		// cannot count as a long press.
		if (!Game.pointerPressed) {
			pendingSlot = -1;
		}
		return false;
	}

	/**
	 * Runs each frame the pointer is over cell index. Sliding onto another cell restarts the timer. A
	 * release decides between a long and a short press and resets pendingSlot.
	 */
	static boolean handleSlotPress(int index) {
		long currentTimeMillis = System.currentTimeMillis();
		// The start time is only set when the held cell changes, so staying on one cell keeps the
		// time of the first frame.
		if (Game.pointerPressed && !Game.pointerReleased) {
			if (pendingSlot != index) {
				pendingSlot = index;
				pressStartTime = currentTimeMillis;
			}
			return false;
		}
		// Neither held nor released this frame: nothing to decide.
		if (!Game.pointerReleased) {
			return false;
		}
		// held on the same slot for at least 500 ms
		boolean longPress = false;
		// Example: held on cell 2 from 1000 ms and released there at 1600 gives 600, so a long
		// press; released over cell 3 while pendingSlot is still 2 counts as short.
		if (pendingSlot == index && currentTimeMillis - pressStartTime >= 500L) {
			longPress = true;
		}
		pendingSlot = -1;
		return SkillSlotScreen.trySetSlot(index, longPress);
	}

	/**
	 * Opens the dialog for the cell regardless of the long-press rule, as long as the guards below
	 * pass.
	 */
	public static void updateSlot(int index) {
		if (index < 0 || index >= 5 || PlayerState.quickSlots == null || Game.world == null || Game.world.player == null) {
			return;
		}
		LineupSlot quickSlot = PlayerState.quickSlots[GameWorld.activeTeam][index];
		boolean occupied = quickSlot != null && quickSlot.type >= 0;
		SkillSlotScreen.getInstance().initSlot(index, occupied);
	}

	/**
	 * The pointer flags are cleared so the touch that opened the dialog is not read as a tap
	 * inside it. A classId outside FallbackLookup.names gives an empty list.
	 */
	private void initSlot(int index, boolean occupied) {
		this.slot = index;
		this.filled = occupied;
		this.classId = Game.world.player.classId;
		// The skill count is the length of the class's row in FallbackLookup.names.
		int skillCount = this.classId >= 0 && this.classId < FallbackLookup.names.length ? FallbackLookup.names[this.classId].length : 0;
		this.skillIds = LayoutUtil.selectableIndices(this.classId, GroupState.skillLevels, SkillTable.skillIds, skillCount);
		this.cursor = 0;
		LineupSlot quickSlot = PlayerState.quickSlots[GameWorld.activeTeam][index];
		// Puts the cursor on the entry matching the cell's assigned skill when the cell has type
		// 1; with no match the cursor stays 0, and the loop does not break, so the last match
		// wins.
		for (int j = 0; j < this.skillIds.length; ++j) {
			if (quickSlot == null || quickSlot.type != 1 || quickSlot.skillId != this.skillIds[j]) continue;
			this.cursor = j;
		}
		this.scrollRow = 0;
		// A null layout makes paint rebuild it if it runs before the next update.
		this.layout = null;
		this.touchUi = TextBackend.instance != null;
		Game.pointerReleased = false;
		Game.pointerPressed = false;
		EnvironmentController.fireFx(3);
		this.show();
	}

	private void closeMenu() {
		// Only closes when this screen is the current dialog, so calling it again does not close a
		// different dialog.
		if (Game.dialog == this) {
			Game.closeDialog();
		}
		EnvironmentController.fireFx(2);
	}

	private void confirmCurrent() {
		// Covers the empty list, where cursor 0 is out of range and confirming does nothing.
		if (this.cursor < 0 || this.cursor >= this.skillIds.length) {
			return;
		}
		this.assignSkill(this.skillIds[this.cursor]);
	}

	/**
	 * skillId is a skill id, not a list index. The cell is saved before the dialog closes.
	 */
	private void assignSkill(int skillId) {
		// Writes into the cell's existing LineupSlot, passing the class and the result of
		// LayoutUtil.isSelectableRow for this skill id.
		PlayerState.quickSlots[GameWorld.activeTeam][this.slot].assign(skillId, this.classId, LayoutUtil.isSelectableRow(this.classId, skillId));
		SaveStorage.saveQuickSlots();
		EnvironmentController.fireFx(1);
		// Closes unconditionally, unlike closeMenu, right after the save.
		Game.closeDialog();
	}

	private void clearSlot() {
		PlayerState.quickSlots[GameWorld.activeTeam][this.slot].clear();
		SaveStorage.saveQuickSlots();
		EnvironmentController.fireFx(1);
		Game.closeDialog();
	}

	/**
	 * direction is -1 or 1. The dialog follows the moved cell, so repeated moves continue from it. A move
	 * past either end does nothing, and the dialog stays open.
	 */
	private void moveSlot(int direction) {
		// Example: slot 2 with -1 swaps cells 2 and 1 and the dialog now edits cell 1; slot 4 with
		// 1 gives 5 and returns.
		int target = this.slot + direction;
		if (target < 0 || target >= 5) {
			return;
		}
		LayoutUtil.swapItems(PlayerState.quickSlots[GameWorld.activeTeam], this.slot, target);
		this.slot = target;
		SaveStorage.saveQuickSlots();
		EnvironmentController.fireFx(1);
	}

	private String[] getMenuItems() {
		// The touch menu has no close item because the panel header's back action closes; an empty
		// cell gets no buttons at all.
		if (TextBackend.instance != null) {
			return this.filled ? new String[]{"B\u1ecf tr\u1ed1ng", "D\u1eddi sang tr\u00e1i", "D\u1eddi sang ph\u1ea3i"} : new String[0];
		}
		// The key UI always ends with the item carrying the right command's label; on an empty
		// cell it is the only item.
		return this.filled ? new String[]{"B\u1ecf tr\u1ed1ng", "< D\u1eddi tr\u00e1i", "D\u1eddi ph\u1ea3i >", "\u0110\u00f3ng"} : new String[]{"\u0110\u00f3ng"};
	}

	private void handleMenuAction(int index) {
		// On an empty cell every index closes, matching the single item shown there.
		if (!this.filled) {
			this.closeMenu();
			return;
		}
		switch (index) {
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
			// Index 3, the last key-UI item for a filled cell, reaches this close.
			default: {
				this.closeMenu();
			}
		}
	}

	@Override
	public void update() {
		int count = this.skillIds.length;
		// Recomputed every frame so a changed screen size or list length is picked up.
		this.layout = LayoutUtil.listLayout(Game.screenWidth, Game.screenHeight, count);
		int columns = this.layout[4];
		int rows = this.layout[5];
		if (count > 0) {
			int cursorRow;
			// Keys 2 and 8 move by a full row of columns, 4 and 6 by one entry, clamped to
			// 0..count-1; for example 7 entries, 3 columns, cursor 5 and key 8 give min(6, 8) = 6.
			if (Game.isKeyPressed(2)) {
				this.cursor = Math.max(0, this.cursor - columns);
			} else if (Game.isKeyPressed(8)) {
				this.cursor = Math.min(count - 1, this.cursor + columns);
			} else if (Game.isKeyPressed(4)) {
				this.cursor = Math.max(0, this.cursor - 1);
			} else if (Game.isKeyPressed(6)) {
				this.cursor = Math.min(count - 1, this.cursor + 1);
			}
			// Keeps the cursor's row visible; for example 2 visible rows, scrollRow 0 and cursor
			// row 3 give scrollRow 2.
			if ((cursorRow = this.cursor / columns) < this.scrollRow) {
				this.scrollRow = cursorRow;
			} else if (cursorRow >= this.scrollRow + rows) {
				this.scrollRow = cursorRow - rows + 1;
			}
		}
		// a tap: the pointer moved at most 10 pixels between press and release
		if (Game.pointerReleased && Math.abs(Game.pressY - Game.pointerY) <= 10 && Math.abs(Game.pressX - Game.pointerX) <= 10) {
			int tapX = Game.pointerX;
			int tapY = Game.pointerY;
			String[] items = this.getMenuItems();
			// Menu buttons are hit-tested before list cells, so a button wins where they overlap;
			// each handled tap clears pointerReleased and returns before super.update.
			for (int i = 0; i < items.length; ++i) {
				if (!LayoutUtil.containsPoint(LayoutUtil.itemRect(this.layout, i, items.length), tapX, tapY)) continue;
				Game.pointerReleased = false;
				this.handleMenuAction(i);
				return;
			}
			// A tap on a cell assigns it at once, which also saves and closes the dialog; -1 means
			// no cell was hit.
			int tapped = LayoutUtil.indexAt(this.layout, count, this.scrollRow, tapX, tapY);
			if (tapped >= 0) {
				Game.pointerReleased = false;
				this.cursor = tapped;
				this.assignSkill(this.skillIds[tapped]);
				return;
			}
			boolean insidePanel = tapX >= this.layout[0] && tapX < this.layout[0] + this.layout[2] && tapY >= this.layout[1] && tapY < this.layout[1] + this.layout[3];
			// Only a tap outside the panel that is not on a soft command closes; a tap on empty
			// panel space does nothing.
			if (!insidePanel && Game.getPointerCommand() < 0) {
				Game.pointerReleased = false;
				this.closeMenu();
				return;
			}
		} else if (Game.pointerReleased && count > 0) {
			// a drag scrolls by whole rows
			int rowsDragged = (Game.pressY - Game.pointerY) / Math.max(1, this.layout[6]);
			this.scrollRow = Math.max(0, Math.min(LayoutUtil.maxScroll(this.layout, count), this.scrollRow + rowsDragged));
			Game.pointerReleased = false;
		}
		super.update();
	}

	@Override
	public void paint(Graphics graphics) {
		int panelY;
		Game.resetGraphics(graphics);
		int total = this.skillIds.length;
		// paint can run before the first update after initSlot cleared the layout.
		if (this.layout == null) {
			this.layout = LayoutUtil.listLayout(Game.screenWidth, Game.screenHeight, total);
		}
		// The touch path draws everything itself and skips this menu drawing and super.paint.
		if (TextBackend.instance != null) {
			this.paintSkills(graphics, total);
			return;
		}
		int panelX = this.layout[0];
		panelY = this.layout[1];
		int panelW = this.layout[2];
		int panelH = this.layout[3];
		int columns = this.layout[4];
		int rows = this.layout[5];
		int rowHeight = this.layout[6];
		int gridY = this.layout[7];
		ColorUtil.fillTranslucentRect(graphics, 0, 0, Game.screenWidth, Game.screenHeight, -1878717672);
		UiDrawing.drawAltPanel(graphics, panelX, panelY, panelW, panelH);
		UiDrawing.drawTitleBar(graphics, panelX + 4, panelY + 4, panelW - 8, 20, String.valueOf(String.valueOf(this.filled ? "Ch\u1ec9nh \u00f4 " : "G\u00e1n chi\u00eau v\u00e0o \u00f4 ")) + (this.slot + 1));
		Fonts fonts = Fonts.regular;
		PlayerState player = Game.world == null ? null : Game.world.player;
		// With no entries or no player, only a message is drawn: no grid and no scrollbar.
		if (total == 0 || player == null) {
			fonts.drawString(graphics, "Ch\u01b0a h\u1ecdc chi\u00eau n\u00e0o \u0111\u1ec3 g\u00e1n.", panelX + panelW / 2, gridY + 6, 2);
		} else {
			// Six pixels of margin on each side; for example panelW 212 with 2 columns gives cells
			// 100 wide.
			int cellW = (panelW - 12) / columns;
			long now = System.currentTimeMillis();
			LineupSlot quickSlot = PlayerState.quickSlots[GameWorld.activeTeam][this.slot];
			for (int i = 0; i < rows; ++i) {
				for (int j = 0; j < columns; ++j) {
					// Example: 2 columns, scrollRow 3, i 0, j 1 give entry 7; the break ends the
					// row, and later rows start higher, so they stop at once too.
					int index = (i + this.scrollRow) * columns + j;
					if (index >= total) break;
					int skillId = this.skillIds[index];
					int cellX = panelX + 6 + j * cellW;
					int cellY = gridY + i * rowHeight;
					Game.resetGraphics(graphics);
					// The equipped entry gets a "* " prefix in the two-line layout only.
					boolean equipped = quickSlot != null && quickSlot.type == 1 && quickSlot.skillId == skillId;
					if (index == this.cursor) {
						UiDrawing.drawSmallInsetPanel(graphics, cellX, cellY + 1, cellW - 2, rowHeight - 2);
					} else {
						UiDrawing.fillRoundRect(graphics, cellX, cellY + 1, cellW - 2, rowHeight - 2, 4, (i & 1) == 0 ? 16054011 : 15133428);
					}
					int iconSize = rowHeight - 6;
					ColorUtil.drawSkillIcon(graphics, cellX + 3, cellY + 3, iconSize, iconSize, classId, skillId, false);
					String name = FallbackLookup.nameOf(this.classId, skillId);
					if (name == null) {
						// Falls back to the raw skill id here, while paintSkills shows skillId +
						// 1.
						name = "Chi\u00eau " + skillId;
					}
					// Level is 0 when the level table is missing or shorter than the skill id.
					byte level = GroupState.skillLevels != null && skillId < GroupState.skillLevels.length ? GroupState.skillLevels[skillId] : 0;
					int bonusValue = 0;
					// Each lookup is guarded so a failing entry shows 0 instead of aborting the
					// whole paint.
					try {
						bonusValue = SkillTable.getBonusValue(skillId, level, this.classId);
					}
					catch (Throwable throwable) {
						bonusValue = 0;
					}
					long duration = 0L;
					try {
						duration = SkillTable.getDuration((byte) skillId, (byte) this.classId, level);
					}
					catch (Throwable throwable) {
						duration = 0L;
					}
					long remaining = 0L;
					// Remaining cooldown is duration minus elapsed time; for example 5000 ms
					// started 2000 ms ago leaves 3000, and only positive values are shown.
					if (player.cooldownStart != null && skillId < player.cooldownStart.length && skillId < player.cooldownDuration.length) {
						remaining = player.cooldownDuration[skillId] - (now - player.cooldownStart[skillId]);
					}
					int textX = cellX + iconSize + 8;
					int textW = cellW - iconSize - 14;
					String details = "PP " + bonusValue + "  H\u1ed3i " + LayoutUtil.formatDuration(duration) + "  C\u1ea5p " + level + (remaining > 0L ? "  (" + LayoutUtil.formatDuration(remaining) + ")" : "");
					// Rows of at least 30 px get separate name and detail lines; shorter rows fit
					// both on one line.
					if (rowHeight >= 30) {
						fonts.drawString(graphics, UiDrawing.truncateText(fonts, (equipped ? "* " : "") + name, textW), textX, cellY + 2, 0);
						fonts.drawString(graphics, UiDrawing.truncateText(fonts, details, textW), textX, cellY + 15, 0);
						continue;
					}
					fonts.drawString(graphics, UiDrawing.truncateText(fonts, String.valueOf(name) + String.valueOf("  ") + details, textW), textX, cellY + 5, 0);
				}
			}
			int maxScroll = LayoutUtil.maxScroll(this.layout, total);
			if (maxScroll > 0) {
				Game.resetGraphics(graphics);
				int track = rows * rowHeight;
				// Example: 4 visible rows of 30 px and maxScroll 4 give track 120, thumb max(8,
				// 480 / 8) = 60, and at scrollRow 2 the thumb starts 60 * 2 / 4 = 30 below gridY.
				int thumb = Math.max(8, track * rows / (rows + maxScroll));
				int thumbY = gridY + (track - thumb) * this.scrollRow / maxScroll;
				graphics.setColor(14283246);
				graphics.fillRect(panelX + panelW - 6, gridY, 3, track);
				graphics.setColor(2078120);
				graphics.fillRect(panelX + panelW - 6, thumbY, 3, thumb);
			}
		}
		String[] items = this.getMenuItems();
		for (int k = 0; k < items.length; ++k) {
			Game.resetGraphics(graphics);
			int[] rect = LayoutUtil.itemRect(this.layout, k, items.length);
			// Dims the move items that moveSlot would ignore, left on cell 0 and right on cell 4;
			// the last item always gets its own colour.
			boolean dimmed = this.filled && (k == 1 && this.slot == 0 || k == 2 && this.slot == 4);
			int color = k == items.length - 1 ? 15216939 : (dimmed ? 11845066 : 2078120);
			UiDrawing.fillRoundRect(graphics, rect[0], rect[1], rect[2], rect[3], 6, 2503228);
			UiDrawing.fillGradientRoundRect(graphics, rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 5, UiDrawing.lerpColor(color, 16777215, 1, 3), color);
			Fonts.light.drawString(graphics, UiDrawing.truncateText(Fonts.light, items[k], rect[2] - 6), rect[0] + rect[2] / 2, rect[1] + (rect[3] - Fonts.light.getHeight()) / 2, 2);
		}
		Fonts.panelDrawn = false;
		super.paint(graphics);
	}

	private void paintSkills(Graphics graphics, int total) {
		int panelX = this.layout[0];
		int panelY = this.layout[1];
		int panelW = this.layout[2];
		int panelH = this.layout[3];
		int columns = this.layout[4];
		int rows = this.layout[5];
		int rowHeight = this.layout[6];
		int gridY = this.layout[7];
		ColorUtil.fillTranslucentRect(graphics, 0, 0, Game.screenWidth, Game.screenHeight, 1930434600);
		// The panel header gets a BackListener, which closes the dialog.
		WidgetDraw.drawPanelAt(graphics, panelX, panelY, panelW, panelH,
				String.valueOf(String.valueOf(this.filled ? "Ch\u1ec9nh \u00f4 " : "G\u00e1n chi\u00eau v\u00e0o \u00f4 ")) + (this.slot + 1),
				null, 0, null, new BackListener(this));
		PlayerState player = Game.world == null ? null : Game.world.player;
		if (total == 0 || player == null) {
			UiHelper.drawTextCentered(graphics, "Ch\u01b0a h\u1ecdc chi\u00eau n\u00e0o \u0111\u1ec3 g\u00e1n.",
					panelX + panelW / 2, gridY, rowHeight, 2, 6846599, 2);
		} else {
			int cellW = (panelW - 12) / columns;
			long now = System.currentTimeMillis();
			LineupSlot current = PlayerState.quickSlots[GameWorld.activeTeam][this.slot];
			// The gap is at least 2 pixels whatever WidgetDraw.gapSize returns.
			int gap = Math.max(2, WidgetDraw.gapSize());
			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < columns; ++col) {
					int index = (row + this.scrollRow) * columns + col;
					if (index >= total) break;
					int skillId = this.skillIds[index];
					int cellX = panelX + 6 + col * cellW;
					int gridRowY = gridY + row * rowHeight;
					boolean equipped = current != null && current.type == 1 && current.skillId == skillId;
					// Each cell registers a toggle button whose SlotPickListener carries both the
					// list index and the skill id, so a tap selects and assigns; the string id
					// differs per entry.
					UiWidgets.drawToggleButton(graphics, cellX + gap / 2, gridRowY + gap / 2, cellW - gap, rowHeight - gap, row, index == this.cursor, new SlotPickListener(this, index, skillId), "chon-chieu-" + index);
					int iconSize = rowHeight - gap - 8;
					ColorUtil.drawSkillIcon(graphics, cellX + gap / 2 + 4, gridRowY + gap / 2 + 4, iconSize, iconSize, this.classId, skillId, false);
					String name = FallbackLookup.nameOf(this.classId, skillId);
					if (name == null) {
						name = "Chi\u00eau " + (skillId + 1);
					}
					byte level = GroupState.skillLevels != null && skillId < GroupState.skillLevels.length ? GroupState.skillLevels[skillId] : 0;
					int bonusValue = 0;
					long duration = 0L;
					// One guard covers both lookups: if the bonus lookup throws, duration stays 0
					// as well.
					try {
						bonusValue = SkillTable.getBonusValue(skillId, level, this.classId);
						duration = SkillTable.getDuration((byte) skillId, (byte) this.classId, level);
					} catch (Throwable _ex) {
						// ignore
					}
					long remaining = 0L;
					if (player.cooldownStart != null && skillId < player.cooldownStart.length && skillId < player.cooldownDuration.length) {
						remaining = player.cooldownDuration[skillId] - (now - player.cooldownStart[skillId]);
					}
					int textX = cellX + gap / 2 + iconSize + 10;
					int textW = cellW - gap - iconSize - 16;
					// An equipped entry shows a right-aligned marker, and the name is truncated to
					// leave its width plus 6 pixels free.
					String suffix = equipped ? "\u0110ang \u1edf \u00f4 n\u00e0y" : null;
					int suffixW = suffix == null ? 0 : UiHelper.measureText(suffix, 5) + 6;
					UiHelper.drawText(graphics, UiHelper.truncateText(name, 1, textW - suffixW), textX, gridRowY + gap / 2 + 3, 1, 2372159, 0);
					if (suffix != null) {
						UiHelper.drawText(graphics, suffix, cellX + cellW - gap / 2 - 6, gridRowY + gap / 2 + 4, 5, 3116869, 1);
					}
					// The element name and level always appear; bonus, duration and remaining
					// cooldown are added only when positive.
					StringBuffer sb = new StringBuffer(ColorUtil.elementName(FallbackLookup.getSkillType(this.classId, skillId))).append(" \u00b7 C\u1ea5p ").append(level);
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
				int track = rows * rowHeight;
				// Same thumb arithmetic as the key-driven scrollbar in paint.
				int thumb = Math.max(8, track * rows / (rows + pages));
				int thumbY = gridY + (track - thumb) * this.scrollRow / pages;
				UiDrawing.fillRoundRect(graphics, panelX + panelW - 6, gridY, 3, track, 1, 14673643);
				UiDrawing.fillRoundRect(graphics, panelX + panelW - 6, thumbY, 3, thumb, 1, 2985942);
			}
		}
		String[] items = this.getMenuItems();
		for (int mi = 0; mi < items.length; ++mi) {
			int mx = mi;
			int[] rect = LayoutUtil.itemRect(this.layout, mi, items.length);
			// Marks the move items that would do nothing at the bar's ends; style 3 for those, 4
			// for the first item, 0 otherwise.
			boolean active = (mi == 1 && this.slot == 0) || (mi == 2 && this.slot == 4);
			WidgetDraw.drawLabeledItem(graphics, rect[0], rect[1], rect[2], rect[3], items[mi], active ? 3 : (mi == 0 ? 4 : 0), new MenuListener(this, mx), "chon-nut-" + mi);
		}
	}

	/**
	 * These static bridges let the listener classes reach the private members; setCursor returns
	 * the value it stores.
	 */
	static void onConfirm(SkillSlotScreen screen) {
		screen.confirmCurrent();
	}

	static void onClose(SkillSlotScreen screen) {
		screen.closeMenu();
	}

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

/*
 * Runs the new-character screen, where the player types a name, picks one of five starters and one
 * of two regions, and submits through the right command. Key input, pointer polling and
 * touch-region actions all change the same state: focusIndex (0 name field, 1 starter row, 2
 * region row), starterIndex, the static regionIndex, the name field's focus flag and the center
 * command. These must be kept in step. Picking a different starter copies its look from
 * starterTable into sprite and sends it to the server through refreshPreview. Painting takes one
 * of two paths: a classic fixed panel whose geometry the pointer hit tests recompute, or a modern
 * dialog built from layout helpers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CreateCharacterScreen extends GameScreen
{
	/**
	 * Lazily creates the single shared screen; ExitCreateAction nulls instance, so the next call
	 * starts with fresh state.
	 */
	public static CreateCharacterScreen getInstance()
	{
		if (instance != null)
		{
			return instance;
		}
		CreateCharacterScreen instance = new CreateCharacterScreen();
		CreateCharacterScreen.instance = instance;
		return instance;
	}

	/**
	 * Each showing re-sends the preview, lays out the name field, refocuses it and rearms the
	 * one-time invalid-character hint.
	 */
	public void show()
	{
		refreshPreview();
		super.show();
		onHide();
		focusIndex = 0;
		nameField.focused = true;
		centerCommand = deleteButton;
		warned = false;
		// Clears a pointer release left over from the previous screen, so handlePointer does not
		// treat it as a tap on this one.
		Game.pointerReleased = false;
	}

	/**
	 * Letters always pass; any other code passes only when Field.allowPrintable is set and the
	 * code is 32 or above and not 127, so with that flag off even digits are refused here.
	 */
	static boolean isNameChar(int c) {
		if ((c >= 'A' && c <= 'Z')
				|| (c >= 'a' && c <= 'z')) {
			return true;
		}
		return Field.allowPrintable && c >= 32 && c != 127;
	}

	/**
	 * Puts focus back on the name field, the only state in which the delete command is the center
	 * command.
	 */
	void resetNameInput() {
		focusIndex = 0;
		nameField.focused = true;
		centerCommand = deleteButton;
	}


	/**
	 * Positions the name field in the classic panel; the final y places it below the 26-pixel
	 * title area, the starter slots, a 6-pixel gap, the 58-pixel info card and a 4-pixel gap,
	 * matching drawSelectScreen.
	 */
	public void onHide()
	{
		nameField.x = Game.centerX - 28;
		nameField.y = Game.centerY - 24;
		nameField.x = panelX() + 44;
		nameField.y = panelY() + 26 + slotSize() + 6 + 58 + 4;
		nameField.width = panelWidth() - 54;
	}

	/**
	 * Screen width less a 6-pixel margin on each side, capped at 210; a 240-wide screen gives 210,
	 * a 176-wide one 164.
	 */
	private static int panelWidth() {
		int w = Game.screenWidth - 12;
		if (w > 210) w = 210;
		return w;
	}
	private static int panelX() {
		return Game.centerX - panelWidth() / 2;
	}
	/**
	 * Starts 100 pixels above centre, is pushed up so the panel plus defaultHeight and 4 more
	 * pixels fit above the bottom, then held at least 2 from the top; that top limit is applied
	 * last, so it wins on short screens.
	 */
	private static int panelY() {
		int y = Game.centerY - 100;
		int maxY = Game.screenHeight - GameScreen.defaultHeight - 4 - panelHeight();
		if (y > maxY) y = maxY;
		if (y < 2) y = 2;
		return y;
	}
	private static int panelHeight() {
		return 147 + slotSize();
	}
	/**
	 * Each of five columns spans a fifth of the width after 10-pixel insets, less 6 for spacing,
	 * capped at 30: width 210 gives 190/5-6=32, capped to 30; width 164 gives 28-6=22.
	 */
	private static int slotSize() {
		int s = (panelWidth() - 20) / 5 - 6;
		if (s > 30) s = 30;
		return s;
	}
	/**
	 * Returns the centre x of the column: with width 210 the spacing is 38, so slot 0 is at
	 * panelX+29 and slot 4 at panelX+181.
	 */
	private static int slotX(int slot) {
		int spacing = (panelWidth() - 20) / 5;
		return panelX() + 10 + slot * spacing + spacing / 2;
	}


	/**
	 * Starts with starter 0 and gender 0 applied to the preview and a 15-character name limit. The
	 * left command exits, the right command submits, and the delete command clears the name field.
	 */
	public CreateCharacterScreen()
	{
		nameField.width = 80;
		nameField.height = GameScreen.rowHeight + 2;
		nameField.focused = true;
		nameField.setMaxLength(15);
		genderIndex = 0;
		sprite.slotIndex = 0;
		starterIndex = 0;
		sprite.pendingId = -1;
		sprite.hairStyle = starterTable[starterIndex][genderIndex].hairStyle;
		sprite.bodyType = starterTable[starterIndex][genderIndex].bodyType;
		sprite.faceType = starterTable[starterIndex][genderIndex].faceType;
		sprite.shirtType = starterTable[starterIndex][genderIndex].shirtType;
		sprite.pantsType = starterTable[starterIndex][genderIndex].pantsType;
		leftCommand = new MenuItem("\u0110\u00f3ng", new ExitCreateAction(this));
		deleteButton = new MenuItem("X\u00f3a", new DeleteNameAction(this));
		rightCommand = new MenuItem("T\u1ea1o", new SubmitNameAction(this));
		// Lays out the name field now that it exists; show repeats this for the current screen
		// size.
		onHide();
	}

	/**
	 * Copies the five appearance fields of the current starter and gender entry into the preview
	 * sprite; callers follow it with refreshPreview to notify the server.
	 */
	private void applyStarter() {
		sprite.hairStyle = starterTable[starterIndex][genderIndex].hairStyle;
		sprite.bodyType = starterTable[starterIndex][genderIndex].bodyType;
		sprite.faceType = starterTable[starterIndex][genderIndex].faceType;
		sprite.shirtType = starterTable[starterIndex][genderIndex].shirtType;
		sprite.pantsType = starterTable[starterIndex][genderIndex].pantsType;
	}

	/**
	 * Sends the preview's shirt, pants and colour set through GameClient, with 0 as the first
	 * argument.
	 */
	private void refreshPreview() {
		GameClient.getInstance().sendAppearance(0, sprite.shirtType, sprite.pantsType, sprite.colorSet);
	}


	/**
	 * Handles one key code in this order: name editing first, then focus movement on -1 and -2,
	 * then value changes on -3 and -4, and finally the base screen's handling.
	 */
	public boolean handleKey(int action)
	{
		boolean selectionChanged = false;
		// An editing key typed while another row has focus returns focus to the name field first,
		// so the keystroke below lands in it.
		if (focusIndex != 0 && (isNameChar(action) || action == -8 || action == 8)) {
			resetNameInput();
		}
		if (focusIndex == 0)
		{
			// printable characters other than unaccented letters and digits are rejected with a hint
			if (action > 32 && action != 127 && isNameChar(action) &&
					(action < '0' || action > '9')
					&& (action < 'A' || action > 'Z') && (action < 'a' || action > 'z')) {
				// The hint appears once per showing and never over another dialog; either way the
				// key is consumed by returning before the base screen sees it.
				if (!warned && Game.dialog == null) {
					warned = true;
					Game.showMessage("T\u00ean ch\u1ec9 g\u1ed3m ch\u1eef c\u00e1i KH\u00d4NG D\u1ea4U (a-z, A-Z) v\u00e0 s\u1ed1 0-9, d\u00e0i 4-15 k\u00fd t\u1ef1.");
				}
				return true;
			}
			// Every other key is offered to the field and then still goes through the navigation
			// checks below.
			nameField.handleKey(action);
		}

		// Focus cycles over 0..2 and wraps both ways: -2 from 2 goes to 0, and -1 from 0 goes to
		// 2. The center command exists only on the name field.
		int lastItem = 2;
		if (action == -2)
		{
			focusIndex++;
			if (focusIndex > lastItem)
			{
				focusIndex = 0;
			}
			if (focusIndex == 0)
			{
				nameField.focused = true;
			}
			else
			{
				nameField.focused = false;
			}
			centerCommand = (focusIndex == 0) ? deleteButton : null;
		}

		if (action == -1)
		{
			focusIndex--;
			if (focusIndex < 0)
			{
				focusIndex = lastItem;
			}
			if (focusIndex == 0)
			{
				nameField.focused = true;
			}
			else
			{
				nameField.focused = false;
			}
			centerCommand = (focusIndex == 0) ? deleteButton : null;
		}

		// Focus 2 is treated as slot 4 for value changes. Starters wrap over 0..4 and the region
		// over 0..1; for example, -3 at starter 0 gives 4.
		int slot = focusIndex;
		if (slot == 2) slot = 4;
		if (action == -3)
		{
			if (slot == 1) {
				starterIndex--;
				if (starterIndex < 0) starterIndex = 4;
				selectionChanged = true;
			}
			if (slot == 4) {
				regionIndex--;
				if (regionIndex < 0) regionIndex = 1;
			}
		}
		if (action == -4)
		{
			if (slot == 1) {
				starterIndex++;
				if (starterIndex >= 5) starterIndex = 0;
				selectionChanged = true;
			}
			if (slot == 4) {
				regionIndex++;
				if (regionIndex > 1) regionIndex = 0;
			}
		}
		// Only starter changes rebuild the preview and notify the server; region changes are just
		// stored.
		if (selectionChanged) {
			sprite.bodyType = starterTable[starterIndex][genderIndex].bodyType;
			sprite.faceType = starterTable[starterIndex][genderIndex].faceType;
			sprite.hairStyle = starterTable[starterIndex][genderIndex].hairStyle;
			sprite.shirtType = starterTable[starterIndex][genderIndex].shirtType;
			sprite.pantsType = starterTable[starterIndex][genderIndex].pantsType;
			refreshPreview();
		}
		return super.handleKey(action);
	}

	/**
	 * Draws the modern layout: a scene with touchable starters and a floating label over the
	 * chosen one, then a dialog with name and type tag, description, hint, name field, region
	 * toggle and back and create buttons.
	 */
	private void drawCreateScreen(Graphics g)
	{
		// The three callbacks are made once and reused for every frame's touch regions.
		if (createCallback == null)
		{
			createCallback = new CreateButtonAction(this);
			closeCallback = new CloseButtonAction(this);
			regionCallback = new RegionToggleAction(this);
		}

		Background.getInstance().draw(g, starterIndex, true);

		for (int i = 0; i < 5; i++) {
			int[] pos = SceneBackdrop.getSlotPosition(i);
			int footY = pos[1];
			int size = pos[2];
			// Touch boxes scale with the slot's size value and never shrink below
			// TouchRegions.minTouchSize. At size 100 they are 40 by 44, unless the minimum is
			// larger, with the bottom 4 pixels below the foot line.
			int clickW = Math.max(TouchRegions.minTouchSize, 40 * size / 100);
			int clickH = Math.max(TouchRegions.minTouchSize, 44 * size / 100);
			TouchRegions.addRegionTranslated(g, pos[0] - clickW / 2, footY - clickH + 4 * size / 100, clickW, clickH, new SlotSelectAction2(this, i), "khoi-dau-" + i);
		}

		int[] sel = SceneBackdrop.getSlotPosition(starterIndex);
		String sName = PokemonEvolutions.names[starterIndex];
		int labelW = UiHelper.measureText(sName, 5) + 12;
		int labelH = UiHelper.getFontHeight(5) + 4;
		// The label sits 2 pixels above the top of the 44%-tall area over the chosen starter.
		int labelY = sel[1] - 44 * sel[2] / 100 - labelH - 2;
		UiHelper.drawPanel(g, sel[0] - labelW / 2, labelY, labelW, labelH, labelH / 2);
		UiHelper.drawTextCentered(g, sName, sel[0], labelY, labelH, 5, 2372159, 2);

		int rowH = LayoutHelper.getRowHeight();
		int gap = LayoutHelper.getPadding();
		int labelH2 = LayoutHelper.getLineHeight();
		int fieldH = LayoutHelper.getFieldHeight();
		int titleH2 = UiHelper.getFontHeight(1);
		int bodyH = UiHelper.getFontHeight(3);
		int pillH = Math.max(TouchRegions.minTouchSize, bodyH + 10);
		// contentH adds up every row drawn below, in the same order, so adding or removing a row
		// means changing both.
		int contentH = UiHelper.getLineHeight() + 16 + titleH2 + bodyH + bodyH + gap + labelH2 + fieldH + gap + pillH + gap + rowH;
		int[] boxPos = LayoutHelper.layoutDialog(g, 300, contentH, contentH, 160);
		int[] box = WidgetDraw.drawPanelAt(g, boxPos[0], boxPos[1], boxPos[2], boxPos[3], "T\u1ea1o Pok\u00e9mon", null, 0, null, null);
		int px = box[0] + 2;
		int usableW = box[2] - 4;
		int py = box[1];

		int starterIndex = this.starterIndex;
		String tlabel = PokemonEvolutions.typeNames[starterIndex];
		// A type label that begins with the three-character prefix is shown without it in the tag,
		// while the tag colour still comes from the full label.
		String tName = tlabel.startsWith("H\u1ec7 ") ? tlabel.substring(3) : tlabel;
		int tagW = UiHelper.measureText(tName, 5) + 12;
		UiHelper.drawText(g, PokemonEvolutions.names[starterIndex], px, py, 1, 2372159, 0);
		int cwLeft = px + UiHelper.measureText(PokemonEvolutions.names[starterIndex], 1) + 6;
		// The type tag is skipped when it would overrun the usable width to the right of the name.
		if (cwLeft + tagW <= px + usableW) {
			int tagH = UiHelper.getFontHeight(5) + 2;
			PanelRenderer.fillRoundRect(g, cwLeft, py + (titleH2 - tagH) / 2, tagW, tagH, tagH / 2, UiDrawing.zoneColor(tlabel));
			UiHelper.drawTextCentered(g, tName, cwLeft + tagW / 2, py + (titleH2 - tagH) / 2, tagH, 5, 16777215, 2);
		}
		py += titleH2;

		String desc2 = PokemonEvolutions.typeDescriptions[starterIndex];
		desc2 = UiHelper.truncateText(desc2, 3, usableW);
		UiHelper.drawText(g, desc2, px, py, 3, 6846599, 0);
		py += bodyH;

		String hint = "Ch\u1ea1m Pok\u00e9mon tr\u00ean \u0111\u01b0\u1eddng \u0111\u1ec3 ch\u1ecdn";
		hint = UiHelper.truncateText(hint, 3, usableW);
		UiHelper.drawText(g, hint, px, py, 3, 2985942, 0);
		py += bodyH + gap;

		// drawField returns the y after the field, so the rows below follow whatever height it
		// used.
		py = LayoutHelper.drawField(g, nameField, "T\u00ean (4-15 ch\u1eef c\u00e1i kh\u00f4ng d\u1ea5u, s\u1ed1)", px, py, usableW, false);
		py += gap;

		UiWidgets.drawToggleButton(g, px, py, usableW, pillH, 0, focusIndex == 2, regionCallback, "vung");
		int regionIndex = CreateCharacterScreen.regionIndex;
		UiHelper.drawTextCentered(g, "V\u00f9ng: " + GameWorld.regionNames[regionIndex], px + 10, py, pillH, 2, 2372159, 0);
		UiHelper.drawTextCentered(g, "\u0111\u1ed5i", px + usableW - 10, py, pillH, 3, 2985942, 1);
		py += pillH + gap;

		LayoutHelper.drawButtonRow(g, px, py, usableW, new String[] {
			"Quay l\u1ea1i", "T\u1ea1o"
		}, new int[] {
			4, 1
		}, new Object[] {
			closeCallback, createCallback
		}, "tao");
	}

	/**
	 * The modern path returns before the field and base-screen painting. The classic path paints
	 * the panel and then the field on top, and resets the clip to the full screen before the base
	 * screen paints.
	 */
	public void paintScreen(Graphics g)
	{
		if (LayoutHelper.isModernLayout())
		{
			drawCreateScreen(g);
			return;
		}

		Background.getInstance().draw(g, starterIndex, true);
		Game.resetGraphics(g);
		drawSelectScreen(g);
		nameField.paint(g);
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		super.paintScreen(g);
	}

	/**
	 * Draws the classic panel. Each touch rectangle here is recomputed identically in
	 * handlePointer, so the two must change together.
	 */
	private void drawSelectScreen(Graphics g) {
		int px = panelX(), py = panelY(), pw = panelWidth();
		UiDrawing.drawDarkRoundFrame(g, px, py, pw, panelHeight());
		UiDrawing.drawTitleBar(g, px + 4, py + 4, pw - 8, 17, "Ch\u1ecdn Pok\u00e9mon kh\u1edfi \u0111\u1ea7u");
		int ss = slotSize();
		int slotY = py + 26;
		for (int slot = 0; slot < 5; slot++) {
			int starterId = PokemonEvolutions.getStarterId(slot);
			int cx = slotX(slot);
			// The selected slot gets a filled circle 3 pixels larger all round, drawn behind its
			// icon.
			if (slot == starterIndex) {
				g.setColor(16762916);
				g.fillArc(cx - ss / 2 - 3, slotY - 3, ss + 6, ss + 6, 0, 360);
			}
			TouchRegions.addRegionTranslated(g, cx - ss / 2 - 2, slotY - 2, ss + 4, ss + 4, new SlotPickAction(this, slot), "khoi-dau-" + slot);
			// When no cached icon is drawn, a rounded square in the type's colour is drawn
			// instead.
			if (!SpriteCache.drawIcon(g, starterId, false, cx, slotY + ss / 2, ss)) {
				PanelRenderer.fillRoundRect(g, cx - ss / 2, slotY, ss, ss, 3,
						UiDrawing.zoneColor(PokemonEvolutions.typeNames[slot]));
			}
		}

		if (focusIndex == 1) {
			g.setColor(16762916);
			g.drawRect(px + 6, slotY - 4, pw - 13, ss + 7);
		}

		int dy = slotY + ss + 6;
		PanelRenderer.fillRoundRect(g, px + 6, dy, pw - 12, 58, 4, 16777215);
		int sid = PokemonEvolutions.getStarterId(starterIndex);
		int pcx = px + 34;
		g.setColor(12574975);
		g.fillArc(pcx - 22, dy + 40, 44, 14, 0, 360);
		// Clipping to the 54-pixel preview box keeps the animated sprite inside the card;
		// resetGraphics follows before the text is drawn.
		g.setClip(px + 8, dy + 2, 54, 54);
		// If the starter's sprite is not drawn, the player sprite paints a fallback at the same
		// foot point.
		if (!SpriteCache.drawSpriteSimple(g, sid, false, pcx, dy + 48, 0, 0, Game.tick, 150)) {
			sprite.paintFallback(g, (short)pcx, (short)(dy + 48));
		}
		Game.resetGraphics(g);
		int tx = px + 64;
		Fonts.bold.drawText(g, PokemonEvolutions.names[starterIndex], tx, dy + 4, 0);
		UiDrawing.drawZoneLabel(g, tx, dy + 21, PokemonEvolutions.typeNames[starterIndex]);
		Fonts.regular.drawText(g, UiDrawing.truncateText(Fonts.regular,
				PokemonEvolutions.typeDescriptions[starterIndex],
				px + pw - 10 - tx), tx, dy + 40, 0);
		// tapping the info card cycles to the next starter
		TouchRegions.addRegionTranslated(g, px + 6, dy, pw - 12, 58, new NextStarterAction(this), "khoi-dau-ke");
		g.setColor(2078120);
		g.fillTriangle(px + pw - 22, dy + 10, px + pw - 22, dy + 22, px + pw - 15, dy + 16);

		int iy = nameField.y;
		Fonts.regular.drawText(g, "T\u00ean:", px + 10, iy + 3, 0);
		if (focusIndex == 0) {
			UiDrawing.fillPointer(g, px + 4, iy + 5, 8, 16762916);
		}

		// The region row sits 26 pixels below the name field; its 19-pixel box at iy-3 is the same
		// one handlePointer tests.
		iy += 26;
		if (focusIndex == 2) {
			UiDrawing.drawInsetPanel(g, px + 6, iy - 3, pw - 12, 19);
		}
		TouchRegions.addRegionTranslated(g, px + 6, iy - 3, pw - 12, 19, new RegionFocusAction(this), "vung");
		Fonts.regular.drawText(g, "V\u00f9ng: " + GameWorld.regionNames[regionIndex], px + 12, iy, 0);
		g.setColor(16762916);
		g.fillTriangle(px + pw - 34, iy + 6, px + pw - 28, iy + 1,
				px + pw - 28, iy + 11);
		g.fillTriangle(px + pw - 12, iy + 6, px + pw - 18, iy + 1,
				px + pw - 18, iy + 11);
	}

	/**
	 * Shared by touch actions: the preview is rebuilt and sent only when the starter actually
	 * changes, while focus always moves to the starter row.
	 */
	void selectStarter(int index) {
		if (starterIndex != index) {
			starterIndex = index;
			applyStarter();
			refreshPreview();
		}
		focusIndex = 1;
		nameField.focused = false;
		centerCommand = null;
	}

	/**
	 * The first tap only focuses the region row; a tap while it already has focus flips the region
	 * between 0 and 1.
	 */
	void focusRegion() {
		if (focusIndex == 2) {
			regionIndex = (regionIndex == 0) ? 1 : 0;
		}
		focusIndex = 2;
		nameField.focused = false;
		centerCommand = null;
	}

	/**
	 * Acts only on a pointer release with no dialog open. It tries the slots, then the region row,
	 * then the name row; the first two clear Game.pointerReleased so the release is handled once.
	 */
	private void handlePointer() {
		if (!Game.pointerReleased || Game.dialog != null) return;
		int ss = slotSize();
		int slotY = panelY() + 26;
		for (int i = 0; i < 5; i++) {
			if (Game.isPointerInRect(slotX(i) - ss / 2 - 2, slotY - 2, ss + 4, ss + 4)) {
				Game.pointerReleased = false;
				if (starterIndex != i) {
					starterIndex = i;
					applyStarter();
					refreshPreview();
				}
				focusIndex = 1;
				nameField.focused = false;
				centerCommand = null;
				return;
			}
		}
		int iy = nameField.y + 26;
		if (Game.isPointerInRect(panelX() + 6, iy - 3, panelWidth() - 12, 19)) {
			Game.pointerReleased = false;
			if (focusIndex == 2) regionIndex = (regionIndex == 0) ? 1 : 0;
			focusIndex = 2;
			nameField.focused = false;
			centerCommand = null;
			return;
		}
		// A tap on the name row only moves focus back to the field; the release flag is left set.
		if (Game.isPointerInRect(panelX() + 6, nameField.y - 2, panelWidth() - 12, nameField.height + 4)) {
			if (focusIndex != 0) resetNameInput();
		}
	}

	/**
	 * Polls the pointer only in the classic layout; modern-layout input arrives through
	 * touch-region actions.
	 */
	public void onUpdate()
	{
		if (!LayoutHelper.isModernLayout())
		{
			handlePointer();
		}
		nameField.update();
		// If the field took focus on its own during update, focusIndex and the center command are
		// brought back in line.
		if (nameField.focused && focusIndex != 0) {
			resetNameInput();
		}
		sprite.update();
		super.onUpdate();
	}


	/**
	 * Center command while the name field has focus; cleared when focus moves elsewhere.
	 */
	MenuItem deleteButton;
	/**
	 * Appearance shown as the starter preview and sent by refreshPreview.
	 */
	public PlayerState sprite = new PlayerState();
	/**
	 * Ranges over 0..4; indexes the starterTable rows and the PokemonEvolutions name, type and
	 * description arrays.
	 */
	int starterIndex;
	public static CreateCharacterScreen instance = null;
	private Action createCallback;
	private Action closeCallback;
	private Action regionCallback;
	/**
	 * 0 is the name field, 1 the starter row, 2 the region row.
	 */
	int focusIndex;
	/**
	 * Set once the invalid-character hint has been shown; show clears it.
	 */
	boolean warned;
	/**
	 * Five starters by two genders, read as starterTable[starterIndex][genderIndex]; the two
	 * entries of each row differ only in their gender text.
	 */
	public static final StarterInfo[][] starterTable = {
		{new StarterInfo((byte)0, "D\u00f2ng Charmander", "Nam", "Than l\u1eeda", "Mien Bac", "L\u1eeda", 3, 0),
		 new StarterInfo((byte)0, "D\u00f2ng Charmander", "N\u1eef", "Than l\u1eeda", "Mien Bac", "L\u1eeda", 3, 0)},
		{new StarterInfo((byte)1, "D\u00f2ng Bulbasaur", "Nam", "H\u1ea1t gi\u1ed1ng th\u1ea7n", "Mien Bac", "C\u1ecf", 4, 0),
		 new StarterInfo((byte)1, "D\u00f2ng Bulbasaur", "N\u1eef", "H\u1ea1t gi\u1ed1ng th\u1ea7n", "Mien Bac", "C\u1ecf", 4, 0)},
		{new StarterInfo((byte)2, "D\u00f2ng Eevee", "Nam", "Kh\u0103n l\u1ee5a", "Mien Nam", "Th\u01b0\u1eddng", 5, 0),
		 new StarterInfo((byte)2, "D\u00f2ng Eevee", "N\u1eef", "Kh\u0103n l\u1ee5a", "Mien Nam", "Th\u01b0\u1eddng", 5, 0)},
		{new StarterInfo((byte)3, "D\u00f2ng Squirtle", "Nam", "N\u01b0\u1edbc th\u1ea7n", "Mien Nam", "N\u01b0\u1edbc", 6, 0),
		 new StarterInfo((byte)3, "D\u00f2ng Squirtle", "N\u1eef", "N\u01b0\u1edbc th\u1ea7n", "Mien Nam", "N\u01b0\u1edbc", 6, 0)},
		{new StarterInfo((byte)4, "D\u00f2ng Pichu", "Nam", "Nam ch\u00e2m", "Mien Bac", "\u0110i\u1ec7n", 7, 0),
		 new StarterInfo((byte)4, "D\u00f2ng Pichu", "N\u1eef", "Nam ch\u00e2m", "Mien Bac", "\u0110i\u1ec7n", 7, 0)},
	};
	public static String[] hairStyles = new String[] {
		"\u0110\u1ea7u \u0111inh", "L\u00f4ng b\u00fai", "L\u00f4ng c\u1ed9t cao", "L\u00f4ng ch\u00e9o", "L\u00f4ng x\u00f9", "L\u00f4ng ngang vai"
	};
	static String[] genders = {
		"Nam", "N\u1eef"
	};
	/**
	 * Set to 0 in the constructor; it picks the starterTable column.
	 */
	public static int genderIndex = 0;
	/**
	 * Static, so it outlives a new instance; holds 0 or 1 and is also read by RegionToggleAction
	 * and SubmitNameAction.
	 */
	public static int regionIndex = 0;
	public Field nameField = new Field();
}

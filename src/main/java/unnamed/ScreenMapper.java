/*
 * Collects text labels that game objects attach to world positions during a frame, then lays them
 * out and draws them on screen. The addLabel overloads pick a kind; addLabelEntry stores one label
 * per owner object and discards labels left from an earlier frame by comparing
 * FrameTimer.frameTally. render converts anchors to screen space through the camera and a
 * fixed-point scale. It resolves overlaps by priority, records the placed boxes in the public
 * placed arrays and draws the survivors before OverlayPainter paints. Text helpers fall back to
 * TextUtil whenever TextRenderer.instance is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScreenMapper {
	public static boolean isRendererReady() {
		return TextRenderer.instance != null;
	}
	private static final int MAX_DRAWN = 48;
	/**
	 * Screen boxes of labels actually drawn in the last render, in priority order, for at most 48
	 * entries; visibleCount gives how many are valid.
	 */
	public static final int[] placedX = new int[MAX_DRAWN];
	public static final int[] placedY = new int[MAX_DRAWN];
	public static final int[] placedWidth = new int[MAX_DRAWN];
	public static final int[] placedHeight = new int[MAX_DRAWN];
	public static final String[] placedText = new String[MAX_DRAWN];
	public static int visibleCount;
	private static final int LABEL_BALL = 0;
	private static final int LABEL_HIT = 2;
	private static final int LABEL_SHOUT = 3;
	private static final int LABEL_SAVE = 4;
	private static final int LABEL_DAMAGE = 5;
	private static final int LABEL_BALLCHOICE = 6;
	private static final int MAX_LABELS = 64;
	private static final int GLOW_MAX = 64;
	/**
	 * Parallel per-label arrays indexed by slot 0 to count-1, filled by addLabelEntry and read by
	 * layoutLabels and drawLabel.
	 */
	private static final Object[] ownerTargets = new Object[MAX_LABELS];
	private static final String[] labelText = new String[MAX_LABELS];
	private static final String[] subText = new String[MAX_LABELS];
	private static final String[] extraText = new String[MAX_LABELS];
	private static final int[] extraTextValue = new int[MAX_LABELS];
	private static final int[] labelWidth = new int[MAX_LABELS];
	private static final int[] extraLineOffset = new int[MAX_LABELS];
	private static final int[] kinds = new int[MAX_LABELS];
	private static final int[] anchorX = new int[MAX_LABELS];
	private static final int[] anchorY = new int[MAX_LABELS];
	private static final int[] targetY = new int[MAX_LABELS];
	private static final int[] progress = new int[MAX_LABELS];
	private static final boolean[] highlighted = new boolean[MAX_LABELS];
	private static final boolean[] flagged = new boolean[MAX_LABELS];
	private static int count;
	/**
	 * Holds the frameTally value of the frame whose labels are stored; -1 forces a clear on the
	 * first call.
	 */
	private static int adjustedCount = -1;
	private static final int[] boxX = new int[MAX_LABELS];
	private static final int[] boxY = new int[MAX_LABELS];
	private static final int[] boxWidth = new int[MAX_LABELS];
	private static final int[] boxHeight = new int[MAX_LABELS];
	private static final int[] textOffset = new int[MAX_LABELS];
	private static final int[] badge = new int[MAX_LABELS];
	private static final int[] visible = new int[MAX_LABELS];
	private static final int[] drawOrder = new int[MAX_LABELS];
	private static final String[] levelLabels = new String[128];
	public static boolean addLabel(Object key, String sub, String text,
			int x, int y, int y2, int progress2, boolean bold, boolean rare) {
		return addLabelEntry(key, LABEL_BALL, sub, text, x, y, y2, progress2, bold, rare);
	}
	public static boolean addLabel(Object key, String text, int x, int y, int y2,
			int kind, boolean bold) {
		return addLabelEntry(key, kind, null, text, x, y, y2, -1, bold, false);
	}
	public static boolean addLabel(Object key, String text, int x, int y, int y2) {
		return addLabelEntry(key, LABEL_DAMAGE, null, text, x, y, y2, -1, false, false);
	}
	public static boolean addLabel(Object key, String text, int x, int y) {
		return addLabelEntry(key, LABEL_BALLCHOICE, null, text, x, y, y, -1, false, false);
	}
	private static boolean addLabelEntry(Object key, int bright, String sub, String text,
			int x, int y, int y2, int progress2, boolean bold, boolean rare) {
		// False only when no renderer exists or text is null; suppression, duplicates and a full
		// table all still return true.
		if (!isRendererReady() || text == null) return false;
		if (GameWorld.labelsSuppressed) return true;
		// labels collected during a previous frame are dropped
		if (adjustedCount != FrameTimer.frameTally) {
			clearLabels();
			adjustedCount = FrameTimer.frameTally;
		}

		// Owners are compared by identity, and the first label registered for an object in a frame
		// wins.
		for (int i = 0; i < count; i++)
			if (ownerTargets[i] == key) return true;

		if (count >= MAX_LABELS) return true;

		int slot = count++;
		ownerTargets[slot] = key;
		kinds[slot] = bright;
		subText[slot] = sub;
		labelText[slot] = text;
		anchorX[slot] = x;
		anchorY[slot] = y;
		targetY[slot] = y2;
		progress[slot] = progress2;
		highlighted[slot] = bold;
		flagged[slot] = rare;
		extraText[slot] = null;
		// A star badge is computed only for ball labels owned by a Pokemon; every other label gets
		// 0, meaning no badge.
		badge[slot] = bright == LABEL_BALL && key instanceof Pokemon
				? CatchRateCalc.getStarLevel((Pokemon) key) : 0;
		// An owner's non-empty extraText becomes a second line above the label for every kind
		// except ball labels.
		if (bright != LABEL_BALL && key instanceof GameData) {
			GameData data = (GameData) key;
			if (data.extraText != null && data.extraText.length() > 0) {
				extraText[slot] = data.extraText;
				extraTextValue[slot] = data.extraTextValue;
			}
		}
		return true;
	}
	private static void clearLabels() {
		// Releases owner and string references so cleared slots hold nothing until reused.
		for (int i = 0; i < count; i++) {
			ownerTargets[i] = null;
			labelText[i] = null;
			subText[i] = null;
			extraText[i] = null;
		}
		count = 0;
	}
	public static String getLevelLabel(int level) {
		// Levels 0 to 127 are built once and cached; others are built anew on each call.
		if (level >= 0 && level < levelLabels.length) {
			String label = levelLabels[level];
			if (label == null) {
				label = new StringBuffer().append("Lv").append(level).toString();
				levelLabels[level] = label;
			}
			return label;
		}
		return new StringBuffer().append("Lv").append(level).toString();
	}
	private static int cachedNum = -1;
	private static int cachedDen = -1;
	private static String cachedText = "";
	public static String formatFraction(int num, int den) {
		// Single-entry cache: repeated calls with the same pair return the same String without
		// building a new one.
		if (num != cachedNum || den != cachedDen) {
			cachedNum = num;
			cachedDen = den;
			cachedText = new StringBuffer().append(num).append('/').append(den).toString();
		}
		return cachedText;
	}
	private static int scaleX = 1024;
	private static int scaleY = 1024;
	static void updateScale() {
		// Fixed-point with 10 fractional bits: a 480-pixel screen over a 240-unit world gives
		// 2048, which is 2x.
		scaleX = GameWorld.worldWidth > 0 ? (GameContext.screenWidth << 10) / GameWorld.worldWidth : 1024;
		scaleY = GameWorld.worldHeight > 0 ? (GameContext.screenHeight << 10) / GameWorld.worldHeight : 1024;
		// Scales below 1x or above 8x fall back to 1024, and a rejected Y scale reuses the X
		// scale.
		if (scaleX < 1024 || scaleX > 8192) scaleX = 1024;
		if (scaleY < 1024 || scaleY > 8192) scaleY = scaleX;
	}
	static int toScaledX(int worldX) {
		// Camera-relative world offset times the scale: with scale 2048, a point 30 units right of
		// cameraX maps to x = 60.
		return ((worldX - GameWorld.cameraX) * scaleX) >> 10;
	}
	static int toScaledY(int worldY) {
		return ((worldY - GameWorld.cameraY) * scaleY) >> 10;
	}
	static int getScale() {
		return scaleX;
	}
	public static void drawOutlinedText(Graphics g, String text, int x, int y,
			float pt, int style, int color, int bg, int hook) {
		TextRenderer tr = TextRenderer.instance;
		if (tr == null) {
			// Without a renderer the text is drawn plain, with no outline and ignoring pt, style
			// and bg.
			TextUtil.drawText(g, text, x, y, 3, color, hook);
			return;
		}
		// Four copies shifted one pixel in the background colour form the outline, and the
		// foreground copy is drawn last on top.
		tr.drawText(g, text, x - 1, y, pt, style, bg, hook);
		tr.drawText(g, text, x + 1, y, pt, style, bg, hook);
		tr.drawText(g, text, x, y - 1, pt, style, bg, hook);
		tr.drawText(g, text, x, y + 1, pt, style, bg, hook);
		tr.drawText(g, text, x, y, pt, style, color, hook);
	}
	public static int measureText(String text, float pt, int style) {
		TextRenderer tr = TextRenderer.instance;
		return tr == null ? TextUtil.getTextWidth(text, 3)
				: tr.getTextWidth(text, pt, style);
	}
	public static int measureLineHeight(float pt) {
		TextRenderer tr = TextRenderer.instance;
		return tr == null ? TextUtil.getLineHeight(3)
				: tr.getFontHeight(pt);
	}
	static float getTitleFontSize() {
		return TextUtil.isLargeScreen() ? 7.0f : 6.2f;
	}
	static float getSubFontSize() {
		return TextUtil.isLargeScreen() ? 6.2f : 5.6f;
	}
	public static void drawCenteredLabel(Graphics g, String text, int color, int x, int y) {
		int pillWidth = TextUtil.getTextWidth(text, 1) + 14;
		// Pill width is the text width plus 14, centred on x; the box sits just above y.
		PopupBox.drawBox(g, x - pillWidth / 2, y - 2 - PopupBox.getBoxHeight(), text,
				color, null, pillWidth + 20);
	}
	static float getBigFontSize() {
		return TextUtil.isLargeScreen() ? 7.6f : 6.8f;
	}
	static float getSmallFontSize() {
		return TextUtil.isLargeScreen() ? 6.2f : 5.6f;
	}
	static float pickFontSize(int i, float normal, float big, float small) {
		// Highlighted labels always use the big size, even when they are damage labels.
		return highlighted[i] ? big : kinds[i] == LABEL_DAMAGE ? small : normal;
	}
	public static void render(Graphics g) {
		visibleCount = 0;
		// Each stage swallows any Throwable, so a layout failure still lets the labels be cleared
		// and the overlay painted.
		try {
			GameContext.prepareGraphics(g);
			updateScale();
			if (count > 0) layoutLabels(g);
		} catch (Throwable t) { }
		// Always runs, so the next frame's addLabel calls start from an empty table.
		clearLabels();
		try {
			GameContext.prepareGraphics(g);
			OverlayPainter.paint(g);
		} catch (Throwable t) { }
		GameContext.prepareGraphics(g);
	}
	// lower values are placed first and win overlaps
	private static int priorityOf(int i) {
		// The result ranges from 0 to 5: highlighted 0, hit 1, shout, save and other kinds 2,
		// damage 3, flagged ball 4, and plain ball or ball choice 5.
		if (highlighted[i]) return 0;
		switch (kinds[i]) {
		case LABEL_HIT: return 1;
		case LABEL_DAMAGE: return 3;
		case LABEL_BALLCHOICE: return 5;
		case LABEL_BALL: return flagged[i] ? 4 : 5;
		default: return 2;
		}
	}
	static int labelCount;
	private static void layoutLabels(Graphics g) {
		labelCount = count;
		float titleSize = getTitleFontSize();
		float bigSize = getBigFontSize();
		float smallSize = getSmallFontSize();
		int titleHeight = measureLineHeight(titleSize);
		int bigHeight = measureLineHeight(bigSize);
		int smallHeight = measureLineHeight(smallSize);
		int blockerLeft = 0;
		int blockerTop = 0;
		// Right below left marks no blocker; collides ignores it until a hit label sets a real
		// rectangle.
		int blockerRight = -1;
		int blockerBottom = -1;

		for (int i = 0; i < count; i++) {
			float fontSize = pickFontSize(i, titleSize, bigSize, smallSize);
			int style = highlighted[i] ? 2
					: kinds[i] == LABEL_DAMAGE ? 0
							: 1;

			int width = measureText(labelText[i], fontSize, style);
			int subWidth = 0;
			if (subText[i] != null) {
				subWidth = measureText(subText[i], fontSize, 2) + 3;
				width += subWidth;
			}
			int lineHeight = highlighted[i] ? bigHeight
					: kinds[i] == LABEL_DAMAGE ? smallHeight : titleHeight;
			// The badge icon is a square of lineHeight plus a 2-pixel gap, counted in textOffset
			// so the main text starts after it.
			if (badge[i] > 0) {
				width += lineHeight + 2;
				subWidth += lineHeight + 2;
			}

			textOffset[i] = subWidth;
			labelWidth[i] = width;
			int centerY = toScaledY(anchorY[i]);
			// A progress bar adds 5 pixels under the text, so the label is lifted by 5.
			if (progress[i] >= 0) centerY -= 5;
			int centerX = toScaledX(anchorX[i]);

			boxWidth[i] = width + 4;
			boxHeight[i] = lineHeight + (progress[i] >= 0 ? 5 : 0);
			boxX[i] = centerX - boxWidth[i] / 2;
			boxY[i] = centerY - lineHeight;

			extraLineOffset[i] = 0;
			// The extra line sits above the main text; it grows the box upward and widens it,
			// still centred, if the extra text is wider.
			if (extraText[i] != null) {
				float extraSize = getSubFontSize();
				extraLineOffset[i] = measureLineHeight(extraSize) + 1;
				int extraWidth = measureText(extraText[i], extraSize, 2) + 4;
				if (extraWidth > boxWidth[i]) {
					boxX[i] = centerX - extraWidth / 2;
					boxWidth[i] = extraWidth;
				}
				boxHeight[i] += extraLineOffset[i];
				boxY[i] -= extraLineOffset[i];
			}

			// A label is visible if any part of its box overlaps the screen; only visible labels
			// are clamped, ordered and drawn.
			visible[i] = boxX[i] + boxWidth[i] >= 0 && boxX[i] <= GameContext.screenWidth
					&& boxY[i] + boxHeight[i] >= 0 && boxY[i] <= GameContext.screenHeight ? 1 : 0;

			if (kinds[i] == LABEL_HIT) {
				// The blocker is 18 world units wide, scaled, and runs from the hit anchor down to
				// its targetY; with several hit labels the last one wins.
				int player = 9 * scaleX >> 10;
				blockerLeft = centerX - player;
				blockerRight = centerX + player;
				blockerTop = centerY;
				blockerBottom = toScaledY(targetY[i]);
			}
		}

		for (int i = 0; i < count; i++)
			if (visible[i] != 0) {
				// Clamps boxes inside the screen with a 1-pixel margin, for example x = -10
				// becomes 1.
				boxX[i] = Math.max(1, Math.min(GameContext.screenWidth - boxWidth[i] - 1, boxX[i]));
				boxY[i] = Math.max(1, Math.min(GameContext.screenHeight - boxHeight[i] - 1, boxY[i]));
			}

		int drawCount = 0;
		// drawOrder lists visible slots by ascending priority, keeping slot order within each
		// priority.
		for (int p = 0; p <= 5; p++)
			for (int i = 0; i < count; i++)
				if (visible[i] != 0 && priorityOf(i) == p)
					drawOrder[drawCount++] = i;

		// overlapping labels try a few alternative offsets, otherwise they are hidden
		for (int i = 0; i < drawCount; i++) {
			int slot = drawOrder[i];
			// Priorities 0 and 1 never move; each later label is tested only against labels ahead
			// of it in drawOrder.
			if (priorityOf(slot) <= 1) continue;

			boolean checkTarget = kinds[slot] == LABEL_BALL || kinds[slot] == LABEL_DAMAGE;
			if (collides(slot, i, checkTarget, blockerLeft, blockerTop, blockerRight, blockerBottom)) {
				int startX = boxX[slot];
				int startY = boxY[slot];
				int gap = boxHeight[slot] + 1;
				// Seven fallback positions: one, two or three box heights up, half a width left or
				// right, then up-left and up-right, each clamped to the screen.
				int[] dy = { -gap, -gap * 2, -gap * 3, 0, 0, -gap, -gap };
				int[] dx = { 0, 0, 0, -(boxWidth[slot] / 2 + 3), boxWidth[slot] / 2 + 3,
						-(boxWidth[slot] / 2 + 3), boxWidth[slot] / 2 + 3 };

				boolean placed = false;
				for (int j = 0; j < dy.length && !placed; j++) {
					boxX[slot] = Math.max(1, Math.min(GameContext.screenWidth - boxWidth[slot] - 1,
							startX + dx[j]));
					boxY[slot] = Math.max(1, Math.min(GameContext.screenHeight - boxHeight[slot] - 1,
							startY + dy[j]));
					placed = !collides(slot, i, checkTarget, blockerLeft, blockerTop, blockerRight, blockerBottom);
				}
				if (!placed) {
					boxX[slot] = startX;
					boxY[slot] = startY;
					visible[slot] = 0;
					// A -1 entry tells collides, the placed arrays and drawing to skip this label.
					drawOrder[i] = -1;
				}
			}
		}

		visibleCount = 0;
		for (int i = 0; i < drawCount; i++) {
			int slot = drawOrder[i];
			if (slot >= 0 && visible[slot] != 0 && visibleCount < MAX_DRAWN) {
				placedX[visibleCount] = boxX[slot];
				placedY[visibleCount] = boxY[slot];
				placedWidth[visibleCount] = boxWidth[slot];
				placedHeight[visibleCount] = boxHeight[slot];
				placedText[visibleCount] = labelText[slot];
				visibleCount++;
			}
		}

		// Drawn from lowest to highest priority, so the most important labels end up on top.
		for (int i = drawCount - 1; i >= 0; i--) {
			int slot = drawOrder[i];
			if (slot >= 0 && visible[slot] != 0)
				drawLabel(g, slot, pickFontSize(slot, titleSize, bigSize, smallSize));
		}
	}
	private static boolean collides(int slot, int maxIndex, boolean checkTarget,
			int blockerLeft, int blockerTop, int blockerRight, int blockerBottom) {
		int left = boxX[slot];
		int top = boxY[slot];
		int right = boxWidth[slot];
		int bottom = boxHeight[slot];

		// Only ball and damage labels avoid the hit blocker; the overlap tests use half-open
		// edges, so touching boxes do not collide.
		if (checkTarget && blockerRight > blockerLeft
				&& left < blockerRight && blockerLeft < left + right
				&& top < blockerBottom && blockerTop < top + bottom) {
			return true;
		}

		for (int j = 0; j < maxIndex; j++) {
			int other = drawOrder[j];
			if (other >= 0 && visible[other] != 0
					&& left < boxX[other] + boxWidth[other] && boxX[other] < left + right
					&& top < boxY[other] + boxHeight[other] && boxY[other] < top + bottom) {
				return true;
			}
		}
		return false;
	}
	private static void drawLabel(Graphics g, int slot, float fontSize) {
		boolean bold = highlighted[slot];
		boolean rare = visible[slot] == 2;
		int kind = kinds[slot];
		int textX = boxX[slot] + 2;
		int textY = boxY[slot];
		int lineHeight = measureLineHeight(fontSize);

		if (extraText[slot] != null) {
			// The extra line is centred in the box at its top; hook 2 is passed so the renderer
			// anchors it at that centre.
			drawOutlinedText(g, extraText[slot], boxX[slot] + boxWidth[slot] / 2, textY,
					getSubFontSize(), 2,
					rare ? 0x00AEB6C4 : TextUtil.getPaletteAccentById(extraTextValue[slot]),
					0x00121828, 2);
			textY += extraLineOffset[slot];
			// Below the extra line, the main text is centred horizontally within the possibly
			// wider box.
			textX = boxX[slot] + (boxWidth[slot] - labelWidth[slot]) / 2 + 2;
		}

		if (bold) {
			// Highlighted labels get a dark rounded strip 4 pixels wider on each side behind the
			// text.
			drawTiledStrip(g, textX - 4, textY, labelWidth[slot] + 8, lineHeight);
		}

		int style = bold ? 2
				: kind == LABEL_DAMAGE ? 0
						: 1;
		int textColor;
		if (rare)
			textColor = 0x00AEB6C4;
		else if (kind == LABEL_DAMAGE)
			textColor = 0x00C2CBDA;
		else if (kind == LABEL_HIT)
			textColor = 0x00FFF1B8;
		else if (kind == LABEL_SHOUT)
			textColor = 0x00FFB27A;
		else if (kind == LABEL_SAVE)
			textColor = 0x00FFA898;
		else if (kind == LABEL_BALLCHOICE)
			textColor = 0x00FFE08A;
		else if (kind == LABEL_BALL)
			textColor = bold || flagged[slot] ? 0x00FFFFFF : 0x00E6EAF2;
		else
			textColor = bold ? 0x00FFFFFF : 0x00EEF3FF;

		if (badge[slot] > 0) {
			BallSprite.drawBall(g, 0, textX, textY, lineHeight, 0x00E03C30, 0x00FFFFFF);
			textX += lineHeight + 2;
			// The badge level recolours the text unless the label uses the rare colouring.
			if (!rare) textColor = SaveData.colorOf(badge[slot]);
		}
		if (subText[slot] != null) {
			drawOutlinedText(g, subText[slot], textX, textY, fontSize, 2,
					rare ? 0x00B8B090 : 0x00FFD54A, 0x00121828, 0);
			// textOffset already includes the badge width, which was advanced above, so it is
			// taken back out here.
			textX += textOffset[slot] - (badge[slot] > 0 ? lineHeight + 2 : 0);
		}
		drawOutlinedText(g, labelText[slot], textX, textY, fontSize, style, textColor,
				0x00121828, 0);

		if (progress[slot] >= 0) {
			// The bar is at least 28 pixels wide and is drawn under the text on a 5-pixel dark
			// backing, with progress measured against 1000.
			int barWidth = boxWidth[slot] - 4 < 28 ? 28 : boxWidth[slot] - 4;
			int barX = boxX[slot] + boxWidth[slot] / 2 - barWidth / 2;
			g.setColor(0x00121828);
			g.fillRect(barX - 1, textY + lineHeight, barWidth + 2, 5);
			Painter.drawProgressBar(g, barX, textY + lineHeight + 1, barWidth, 3, progress[slot], 1000L, 0);
		}
	}
	// draws a rounded glow strip: left cap, tiled middle, right cap
	static void drawTiledStrip(Graphics g, int x, int y, int width, int height) {
		// Strips shorter than 4 pixels or narrower than they are tall are skipped; the glow image
		// is rebuilt only when the height changes.
		if (height < 4 || width < height) return;
		if (cachedImage == null || cachedImageSize != height) {
			cachedImage = createRoundedGlow(GLOW_MAX, height, 0xA8141B2C);
			cachedImageSize = height;
		}
		Image img = cachedImage;
		if (img == null) return;
		// For height 12 each cap is 6 pixels, and the middle is tiled in chunks of 64 - 12 = 52
		// pixels, the last chunk trimmed to fit.
		int cap = height / 2;
		g.drawRegion(img, 0, 0, cap, height, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
		int middleWidth = GLOW_MAX - cap * 2;
		int drawX = x + cap;
		while (drawX < x + width - cap) {
			int drawWidth = x + width - cap - drawX;
			if (drawWidth > middleWidth) drawWidth = middleWidth;
			g.drawRegion(img, cap, 0, drawWidth, height, Sprite.TRANS_NONE,
					drawX, y, Graphics.LEFT | Graphics.TOP);
			drawX += middleWidth;
		}
		g.drawRegion(img, GLOW_MAX - cap, 0, cap, height, Sprite.TRANS_NONE,
				x + width - cap, y, Graphics.LEFT | Graphics.TOP);
	}
	private static Image cachedImage;
	private static int cachedImageSize = -1;
	private static Image createRoundedGlow(int width, int height, int color) {
		try {
			int[] pixels = new int[width * height];
			int alpha = color >>> 24;
			int rgb = color & 0x00FFFFFF;
			// Coordinates are doubled so pixel centres are integers; the cap radius is then
			// height, and the edge ring lies between height-2 and height.
			int outer = height * height;
			int inner = (height - 2) * (height - 2);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int a = alpha;
					int u = 0;
					// u is non-zero only within the left or right cap width, so middle columns
					// keep full alpha.
					if (2 * x + 1 < height)
						u = 2 * x + 1 - height;
					else if (2 * x + 1 > 2 * width - height)
						u = 2 * x + 1 - (2 * width - height);
					if (u != 0) {
						int v = 2 * y + 1 - height;
						int distance = u * u + v * v;
						// Outside the rounded cap a pixel is transparent, and on its 1-pixel rim
						// it gets half alpha.
						if (distance > outer) a = 0;
						else if (distance > inner) a = alpha / 2;
					}
					pixels[y * width + x] = a << 24 | rgb;
				}
			}
			return Image.createRGBImage(pixels, width, height, true);
		} catch (Throwable t) {
			// A null result makes drawTiledStrip skip drawing, and the next call tries to build
			// the image again.
			return null;
		}
	}
}

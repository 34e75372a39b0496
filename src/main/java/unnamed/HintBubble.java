/*
 * Shows one timed hint panel at the bottom of the screen, with an optional tag above it and a
 * typewriter reveal of two characters per tick. All state is static, so only one hint exists at a
 * time. show wraps the text, sets the expiry, and records the current map and focus position as
 * anchors. isActive hides a non-sticky hint once it expires, the map changes, or the focus moves
 * more than 48 pixels away; a sticky hint ends only on a map change. draw calls isActive first,
 * then shows three or four lines depending on screen height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HintBubble {
	private static boolean active;
	private static int startTick;
	private static String hintText;
	private static String[] lines;
	private static long expireAt;
	private static boolean sticky;
	private static int stateId = -1;
	private static int anchorX;
	private static int anchorY;
	private static int showCount;
	private static boolean allRevealed;

	
	public static void show(String hint, String text, int hold) {
		hintText = hint;
		expireAt = System.currentTimeMillis() + computeDuration(text == null ? 0 : text.length(), hold);
		int wrapWidth = getTextWidth();
		lines = Fonts.font.wrap(text == null ? "" : text, wrapWidth);
		startTick = Game.tick;
		allRevealed = false;
		active = true;
		showCount++;
		// The map id is recorded so that isActive can hide the hint once the map changes.
		stateId = TileMap.mapId;
		if (Game.currentScreen != null && Game.currentScreen.focus != null) {
			anchorX = Game.currentScreen.focus.posX;
			anchorY = Game.currentScreen.focus.posY;
		}
	}

	
	/**
	 * Base time is 2500 ms plus 70 ms per character, capped at 10000. The hold value is in 40 ms
	 * units and can only shorten the time, never below 3000. Example: 40 characters gives 5300 ms,
	 * and a hold of 100 gives 4000 ms, so the result is 4000.
	 */
	public static long computeDuration(int length, int hold) {
		long duration = 2500 + (long) length * 70;

		if (duration > 10000) {
			duration = 10000;
		}
		long holdMs = (long) hold * 40;
		if (holdMs >= 3000 && holdMs < duration) {
			duration = holdMs;
		}
		return duration < 3000 ? 3000 : duration;
	}

	public static void setSticky(boolean value) {
		if (sticky && !value) {
			// Turning sticky off leaves the hint at most three more seconds.
			expireAt = Math.min(expireAt, System.currentTimeMillis() + 3000);
		}
		sticky = value;
	}

	public static boolean isFullyRevealed() {
		String[] text = lines;
		if (allRevealed || text == null) {
			return true;
		}

		int total = 0;
		// Only the visible lines count, so text beyond the line limit never delays full reveal.
		for (int i = 0; i < text.length && i < getVisibleLineCount(); i++) {
			total += text[i].length();
		}

		// the tick counter wraps around after 10000
		int elapsed = Game.tick - startTick;
		if (elapsed < 0) {
			elapsed += 10001;
		}
		// Example: 30 visible characters are fully shown after 15 ticks.
		return elapsed * 2 >= total;
	}

	public static void revealAll() {
		allRevealed = true;
	}

	public static void hide() {
		active = false;
		lines = null;
		allRevealed = false;
	}

	public static boolean isActive() {
		if (active && !sticky) {
			if (System.currentTimeMillis() > expireAt || stateId != TileMap.mapId || hasPlayerMoved()) {
				hide();
			}
		} else if (active && stateId != TileMap.mapId) {
			hide();
		}
		return active && lines != null;
	}

	private static boolean hasPlayerMoved() {
		if (Game.currentScreen != null && Game.currentScreen.focus != null) {
			int dx = Game.currentScreen.focus.posX - anchorX;
			int dy = Game.currentScreen.focus.posY - anchorY;
			// Squared distances are compared, so no square root is needed; the threshold is 48
			// pixels.
			return dx * dx + dy * dy > 48 * 48;
		}
		return false;
	}

	private static int getTextWidth() {
		return Game.width - 24;
	}

	private static int getVisibleLineCount() {
		int maxLines = Game.height >= 260 ? 4 : 3;
		String[] text = lines;
		int count = text == null ? 1 : text.length;
		if (count < 1) {
			count = 1;
		}
		if (count > maxLines) {
			count = maxLines;
		}
		return count;
	}

	public static void draw(Graphics graphics) {
		String hint;
		String[] text;
		if (!isActive()) {
			return;
		}
		text = lines;
		hint = hintText;
		if (text == null){
			return;
		}
		Game.clearBackground(graphics);
		int visibleLines = getVisibleLineCount();
		int lineH = 14;
		int panelH = visibleLines * lineH + 14;
		// The panel sits just above the area reserved by GameScreen.defaultHeight.
		int panelY = Game.height - GameScreen.defaultHeight - panelH - 2;
		int panelX = 3;
		int panelW = Game.width - 6;
		
		UiDrawing.drawPanel(graphics, panelX, panelY, panelW, panelH);
		if (hint != null && hint.length() > 0) {
			String tag = UiDrawing.truncateText(Fonts.splitter, hint, panelW / 2);
			int tagW = Fonts.splitter.measure(tag) + 14;
			int tagX = panelX + 6;
			// The tag overlaps the panel's top edge.
			int tagY = panelY - 11;
			UiDrawing.fillRoundRect(graphics, tagX, tagY, tagW, 15, 6, 2503228);
			UiDrawing.fillGradientRoundRect(graphics, tagX + 1, tagY + 1, tagW - 2, 13, 5, 16738893, 10360096);
			Fonts.splitter.draw(graphics, tag, tagX + tagW / 2, tagY, 2);
		}

		int elapsed = Game.tick - startTick;
		if (elapsed < 0) {
			elapsed += 10001;
		}
		// typewriter effect: two characters are revealed per tick
		int budget = allRevealed ? 1048576 : elapsed * 2;
		boolean done = true;
		int y = panelY + 7;
		for (int i = 0; i < text.length && i < visibleLines; i++) {
			String line = text[i];
			// The budget drops by each full line length and can go negative, so later lines are
			// cut to empty.
			if (budget < line.length()) {
				line = line.substring(0, budget < 0 ? 0 : budget);
				done = false;
			}
			budget -= text[i].length();
			Fonts.font.draw(graphics, line, panelX + 10, y, 0);
			y += lineH;
		}
		// The down marker, and the continue prompt for sticky hints, appear only after every
		// visible line is complete.
		if (done) {
			UiDrawing.drawDownMarker(graphics, panelX + panelW - 12, panelY + panelH - 9);
			if (sticky) {
				Fonts.font.draw(graphics,
						Game.device != null && Game.device.hasPointerEvents() ? "Chạm để tiếp" : "Bấm để tiếp",
						panelX + panelW - 18, panelY + panelH - 15, 1);
			}
		}			
	
	}
}

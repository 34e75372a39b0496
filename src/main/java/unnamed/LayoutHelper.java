/*
 * Places a dialog rectangle on screen around a logo taken from the scene backdrop, draws that logo
 * or a panel or banner in its place, and offers helpers to draw button rows and labelled fields
 * inside the dialog. layoutDialog first tries a wide-screen split with the logo on the left. Next
 * it tries the large logo with the dialog below it or beside the backdrop slot, and last the small
 * logo. The logo loaders record the logo's bounds in the static layout fields and computeLayout
 * reads them, so a logo must be placed before each layout. Rectangles are returned as {x, y,
 * width, height}.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LayoutHelper {
	/**
	 * Bottom edge and horizontal extent of the logo placed last. Both logo loaders and
	 * layoutLeftPanel write them, and computeLayout reads them to keep the dialog below or beside
	 * the logo.
	 */
	public static int layoutBottom = 0;

	public static int layoutLeft = 0;

	public static int layoutRight = 0;

	/**
	 * Set by computeLayout when neither the space under the logo nor either side of the backdrop
	 * slot fits the dialog; layoutDialog then redoes the layout with the small logo.
	 */
	private static boolean layoutFlag = false;

	/** Touch screens get the panel layout with tap buttons; key phones the soft-key form. */
	public static boolean isModernLayout() {
		return Game.touchEnabled;
	}

	public static boolean hasTextBackend() {
		return TextBackend.instance != null;
	}

	/**
	 * Sizes the large logo to the screen width and to the height above a 52-pixel bottom strip,
	 * then records its bounds. With no scene it reserves a 220x60 box, so the dialog still leaves
	 * that room.
	 */
	private static Image loadLogo() {
		int sw = Game.screenWidth;
		int logoY = Math.max(6, Game.visibleHeight - 100);
		Image logo = null;
		if (SceneBackdrop.hasScene()) {
			logo = SceneBackdrop.getLogoForSize(sw - 8, Game.visibleHeight - 52 - Math.min(logoY, 8));

		}

		int actualW = logo != null ? logo.getWidth() : 220;
		int actualH = logo != null ? logo.getHeight() : 60;

		// Pull the logo up when it would reach into the bottom 52 pixels, keeping its top at 1 or
		// more. Example: visibleHeight 200 and logo height 80 give logoY 100; 180 > 148, so logoY
		// becomes 68.
		if (logoY + actualH > Game.visibleHeight - 52) {
			logoY = Math.max(1, Game.visibleHeight - 52 - actualH);

		}

		layoutBottom = logoY + actualH;
		layoutLeft = Game.centerX - actualW / 2;
		layoutRight = Game.centerX + actualW / 2;
		return logo;
	}

	/**
	 * Fits the logo into at most 130x40 at the top of the screen, with a 160x34 fallback box, so
	 * computeLayout gets more room below it.
	 */
	private static Image loadSmallLogo() {
		int sw = Game.screenWidth;
		int logoW = Math.min(sw - 8, 130);
		int logoH = 40;
		int logoY = 6;
		Image logo = null;
		if (SceneBackdrop.hasScene()) {
			logo = SceneBackdrop.getLogoForSize(logoW, logoH);
		}

		int actualW = logo != null ? logo.getWidth() : 160;
		int actualH = logo != null ? logo.getHeight() : 34;

		layoutBottom = logoY + actualH;
		layoutLeft = Game.centerX - actualW / 2;
		layoutRight = Game.centerX + actualW / 2;
		return logo;
	}

	/**
	 * Returns the wide-screen result whenever there is one. Otherwise it places the big logo and
	 * lays out the dialog, and if that needed the last-resort placement it redoes both with the
	 * small logo.
	 */
	public static int[] layoutDialog(Graphics g, int prefW, int prefH, int minH,
			int minW) {
		Game.resetGraphics(g);
		int[] leftResult = layoutLeftPanel(g, prefW, prefH, minH, minW);
		if (leftResult != null)
			return leftResult;
		Image logo = loadLogo();
		int[] rect = computeLayout(prefW, prefH, minH, minW);
		boolean linked = false;
		if (layoutFlag) {
			Image smallLogo = loadSmallLogo();
			int[] smallRect = computeLayout(prefW, prefH, minH, minW);
			if (layoutFlag && logo != null) {
				logo = smallLogo;
				rect = smallRect;
				linked = true;
			} else {
				logo = smallLogo;
				rect = smallRect;
				linked = true;
			}
		}
		// Anchor 17 is TOP|HCENTER, so the small logo hangs from y 6 at the screen centre; with no
		// image a panel takes its place.
		if (linked) {
			if (logo != null) {
				UiDrawing.resetClip(g);
				g.drawImage(logo, Game.centerX, 6, 17);
			} else {
				NoticeRenderer.drawPanel(g, Game.centerX, 24,
						Game.screenWidth, 40);
			}
		} else if (SceneBackdrop.hasScene()) {
			NoticeRenderer.drawBanner(g, Game.centerX,
					layoutBottom - (logo != null ? logo.getHeight() : 60), Game.screenWidth);
		} else {
			NoticeRenderer.drawPanel(g, Game.centerX,
					Math.max(14, Game.visibleHeight - 125), Game.screenWidth,
					Game.visibleHeight - 54);
		}
		return rect;
	}

	static int[] layoutLeftPanel(Graphics g, int prefW, int prefH, int minH,
			int minW) {
		int sw = Game.screenWidth;
		int sh = Game.screenHeight - GameScreen.defaultHeight;
		// Only wide screens qualify: width must be at least 1.9 times the usable height. For
		// example, 640x320 passes (6400 is not below 6080), but 480x320 does not.
		if (sw * 10 < sh * 19)
			return null;
		if (!SceneBackdrop.hasScene())
			return null;
		int leftX = getMargin() + WidgetDraw.marginLeft;
		int rightX = sw - getMargin() - WidgetDraw.marginRight;
		int topY = getMargin() + WidgetDraw.marginTop;
		int bottomY = sh - getMargin() - WidgetDraw.marginBottom;
		int[] slot = SceneBackdrop.getSlotBounds();
		// bottom limit that keeps clear of the backdrop slot
		int freeBottom = slot != null ? Math.min(bottomY, slot[1] - 4) : bottomY;
		// The dialog may use the right half minus 8 pixels and must be at least 200 wide, or minW
		// if that is larger; it keeps prefH only from 220 wide.
		int maxPW = rightX - ((leftX + rightX) / 2) - 8;
		int actualW = Math.min(prefW, maxPW);
		if (actualW >= Math.max(minW, 200)) {
			int actualH = actualW >= 220 ? prefH : minH;
			int panelX = ((leftX + rightX) / 2) + ((rightX - ((leftX + rightX) / 2) - actualW) / 2);
			int panelY = topY;
			int panelBottom = freeBottom;
			// If the panel does not fit above the slot, it may use the full height only when it
			// starts at least 6 pixels right of the slot, after being pushed to the right edge if
			// needed.
			if (freeBottom - topY < actualH) {
				if (slot != null && bottomY - topY >= actualH) {
					if (panelX < slot[2] + 6) {
						panelX = Math.max((leftX + rightX) / 2, rightX - actualW);
						if (panelX < slot[2] + 6)
							return null;
					}
					panelBottom = bottomY;
				} else {
					return null;
				}
			}
			// The logo gets the left part, ending 8 pixels before the panel, and is centred
			// vertically in the space above the slot.
			int logoRight = Math.min((leftX + rightX) / 2, panelX - 8);
			int logoMaxW = logoRight - leftX - 16;
			int logoMaxH = freeBottom - topY - 8;
			Image logo = SceneBackdrop.getLogoForSize(logoMaxW, logoMaxH);
			if (logo == null)
				return null;
			int logoCenterX = (leftX + logoRight) / 2;
			int logoY = topY + (freeBottom - topY - logo.getHeight()) / 2;
			layoutBottom = logoY + logo.getHeight();
			layoutLeft = logoCenterX - logo.getWidth() / 2;
			layoutRight = logoCenterX + logo.getWidth() / 2;
			UiDrawing.resetClip(g);
			g.drawImage(logo, logoCenterX, logoY, 17);
			return new int[] { panelX, panelY + (panelBottom - panelY - actualH) / 2,
					actualW, actualH };
		}
		return null;
	}

	static int getMargin() {
		return 10;
	}

	/**
	 * Clears layoutFlag on entry, then tries three placements in order and returns the first that
	 * fits.
	 */
	public static int[] computeLayout(int prefW, int prefH, int minH, int minW) {
		layoutFlag = false;
		int sw = Game.screenWidth;
		int sh = Game.screenHeight - GameScreen.defaultHeight;
		int leftX = getMargin() + WidgetDraw.marginLeft;
		int rightX = sw - getMargin() - WidgetDraw.marginRight;
		int topY = getMargin() + WidgetDraw.marginTop;
		int bottomY = sh - getMargin() - WidgetDraw.marginBottom;
		int[] slot = SceneBackdrop.getSlotBounds();
		int actualW = Math.min(prefW, rightX - leftX);
		int actualH = actualW >= 220 ? prefH : minH;
		// The dialog starts at least 6 pixels below the bottom of the logo recorded by the last
		// loader.
		int minTop = Math.max(topY, layoutBottom + 6);
		int freeBottom = slot != null ? Math.min(bottomY, slot[1] - 4) : bottomY;

		// First choice: centred horizontally, and vertically between minTop and freeBottom.
		// Example: minTop 100, freeBottom 300 and height 150 give y 125.
		if (freeBottom - minTop >= actualH) {
			return new int[] { (leftX + rightX) / 2 - actualW / 2,
					minTop + (freeBottom - minTop - actualH) / 2, actualW,
					actualH };
		}
		// Second choice: the strip right of the slot, then the strip left of it. slot[1] serves as
		// the slot's top, and slot[0] and slot[2] as its left and right edges. A strip drops below
		// the logo only when it overlaps the logo's span widened by 4 pixels.
		if (slot != null) {
			for (int side = 0; side < 2; side++) {
				int availLeft, availRight;
				if (side == 0) {
					availLeft = slot[2] + 6;
					availRight = rightX;
				} else {
					availLeft = leftX;
					availRight = slot[0] - 6;
				}
				int maxW = Math.min(prefW, availRight - availLeft);
				if (maxW < minW)
					continue;
				int tryH = maxW >= 220 ? prefH : minH;
				int tryX = side == 0 ? availRight - maxW : availLeft;
				boolean overlaps = tryX < layoutRight + 4
						&& tryX + maxW > layoutLeft - 4;
				int tryTop = overlaps ? Math.max(topY, layoutBottom + 6) : topY;
				if (bottomY - tryTop >= tryH) {
					return new int[] { tryX,
							tryTop + (bottomY - tryTop - tryH) / 2, maxW,
							tryH };
				}
			}
		}
		// Last resort: below the logo, with the height clipped to what is left but never under 40;
		// the flag tells the caller to retry.
		layoutFlag = true;
		int h = Math.min(actualH, bottomY - minTop);
		return new int[] { (leftX + rightX) / 2 - actualW / 2, minTop, actualW,
				Math.max(40, h) };
	}

	/**
	 * Rows are at least 26 pixels tall, or the minimum hit region if that is larger.
	 */
	public static int getRowHeight() {
		return Math.max(26, HitRegions.minRegion);
	}

	public static int getPadding() {
		return Math.max(6, WidgetDraw.gapSize());
	}

	/**
	 * Field height is the text row height plus 4, raised to min(26, minRegion) if that is larger.
	 */
	public static int getFieldHeight() {
		return Math.max(GameScreen.rowHeight + 4,
				Math.min(26, HitRegions.minRegion));
	}

	public static int getLineHeight() {
		return UiHelper.getFontHeight(3) + 2;
	}

	/**
	 * Splits w into equal buttons with padding between them, and the last button takes the
	 * rounding remainder. Example: w 100, pad 6 and three labels give width 29 at offsets 0, 35
	 * and 70, with the last one 30 wide. labels must be non-empty, and imageIds and targets must
	 * be at least as long. Each button's id is tag plus its index. Returns the y just below the
	 * row.
	 */
	public static int drawButtonRow(Graphics g, int x, int y, int w,
			String[] labels, int[] imageIds, Object[] targets, String tag) {
		int count = labels.length;
		int pad = getPadding();
		int h = getRowHeight();
		int btnW = (w - pad * (count - 1)) / count;
		for (int i = 0; i < count; i++) {
			int bx = x + i * (btnW + pad);
			int bw = (i == count - 1) ? (x + w - bx) : btnW;
			WidgetDraw.drawLabeledItem(g, bx, y, bw, h, labels[i], imageIds[i],
					targets[i], tag + "-" + i);
		}
		return y + h;
	}

	/**
	 * Draws the label with one trailing colon removed and places the field one line below it. It
	 * stores the field's bounds in the field and can draw a box 2 pixels larger on every side.
	 * Returns the y under the field.
	 */
	public static int drawField(Graphics g, Field field, String label, int x,
			int y, int w, boolean showBox) {
		if (label.endsWith(":"))
			label = label.substring(0, label.length() - 1);
		UiHelper.drawText(g, label, x + 1, y, 3, 0x00687887, 0);
		int fieldY = y + getLineHeight();
		field.x = x;
		field.y = fieldY;
		field.width = w;
		field.height = getFieldHeight();
		if (showBox) {
			UiDrawing.fillRoundRect(g, x - 2, fieldY - 2, w + 4,
					field.height + 4, 4, 0x00E8412C);
		}
		field.paint(g);
		// Reset to a full-screen clip, so any clip left by the field's paint does not carry over
		// to later drawing.
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		return fieldY + field.height;
	}

	/**
	 * Hands the URL to the platform; if the request throws anything, a message with the URL is
	 * shown instead.
	 */
	public static void openUrl(String url) {
		try {
			GameMidlet.instance.platformRequest(url);
		} catch (Throwable t) {
			Game.showMessage("Mở trình duyệt và vào: " + url);
		}
	}

}

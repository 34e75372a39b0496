/*
 * Immediate-mode drawing helpers for menu widgets. Each call paints one widget through Graphics
 * and, when given a provider object, registers a tap region with HitRegions matching what was just
 * drawn. Pressed looks come from testing the Game pointer against the widget's translated rect
 * while painting. Static fields carry state between calls: selectedIndex, tabBadges and chipBadges
 * are one-shot inputs that the next panel, tab row or chip row reads and clears. drawScrollList
 * sets a viewport that drawItemClipped trims regions to, and drawSizedPanel marks a panel as
 * floating so drawPanelAt records its bounds for drawAppearFade. Slider drag state outlives a
 * frame, so a released slider briefly keeps its dragged value.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WidgetDraw {
	public static int marginLeft;
	public static int marginTop;
	public static int marginRight;
	public static int marginBottom;

	/** Viewport of the scroll list being painted by {@link #drawScrollList} (absolute screen coords). */
	private static boolean clipping;
	/**
	 * Screen-space edges of that viewport, meaningful only while clipping is true; right and
	 * bottom are exclusive.
	 */
	private static int clipLeft;
	private static int clipTop;
	private static int clipRight;
	private static int clipBottom;

	/** Tint color for the next panel, or -1 for the default look. Consumed by {@link #drawPanelAt}. */
	public static int selectedIndex = -1;
	/** Time the current panel appeared. */
	private static long pressStart;
	/** Time the panel was last drawn. */
	private static long lastTouchTime;
	/**
	 * Rect {x, y, width, height} of the last floating panel, written by drawPanelAt and read by
	 * drawAppearFade.
	 */
	public static final int[] lastBounds = new int[4];
	/**
	 * Incremented on every floating-panel draw, so it counts draws rather than distinct panels.
	 */
	public static int openCount;
	/**
	 * True only while drawSizedPanel's call into drawPanelAt runs; a finally block clears it even
	 * if drawing throws.
	 */
	private static boolean highlighted;

	/** Badge flags for the next tab row, consumed by {@link #drawTabs}. */
	public static boolean[] tabBadges;
	/** Badge flags for the next chip row, consumed by {@link #drawChipRow}. */
	public static boolean[] chipBadges;

	/** Slider last dragged, its value and the time of the drag. */
	static String dragSliderId;
	static int dragSliderValue;
	static long dragSliderTime;

	/** Geometry of the slider under the pointer. */
	private static int sliderX;
	/**
	 * With these nonzero defaults, sliderValueAtPointer before any active slider fails the range
	 * check in sliderValueAt and returns sliderMin.
	 */
	private static int sliderWidth = 1;
	private static int sliderHeight = 1;
	private static int sliderMin;
	private static int sliderMax;
	private static int sliderStep = 1;

	/**
	 * Id, value and screen-space knob x from the latest drawSlider call whose press lay on the
	 * slider; nothing here clears them.
	 */
	public static String activeSliderId;
	public static int activeSliderValue;
	public static int activeSliderKnobX;

	/**
	 * Order-sensitive hash of element identities (not equals), seeded with the size; null and an
	 * empty vector both give 0. For two elements with identity hashes a and b it is (2*31 + a)*31
	 * + b.
	 */
	public static int hashVector(Vector items) {
		if (items == null) {
			return 0;
		}
		int hash = items.size();
		for (int i = 0; i < items.size(); i++) {
			hash = hash * 31 + System.identityHashCode(items.elementAt(i));
		}
		return hash;
	}

	/**
	 * Same scheme over values: {1, 2} gives 2*31+1 = 63, then 63*31+2 = 1955; overflow wraps
	 * silently.
	 */
	public static int hashInts(int[] values) {
		if (values == null) {
			return 0;
		}
		int hash = values.length;
		for (int i = 0; i < values.length; i++) {
			hash = hash * 31 + values[i];
		}
		return hash;
	}

	/**
	 * Same as hashInts with shorts widened to int, so negative shorts add negative terms.
	 */
	public static int hashShorts(short[] values) {
		if (values == null) {
			return 0;
		}
		int hash = values.length;
		for (int i = 0; i < values.length; i++) {
			hash = hash * 31 + values[i];
		}
		return hash;
	}

	/** The given size, but never below the base tap size. */
	public static int widthAtLeast(int base) {
		return Math.max(HitRegions.minRegion, base);
	}

	/**
	 * Spacing of at least 4 px and a fifth of the base tap size, raised to HitRegions.hoverId when
	 * that is larger; minRegion 30 with hoverId 0 gives 6.
	 */
	public static int gapSize() {
		return Math.max(HitRegions.hoverId, Math.max(4, HitRegions.minRegion / 5));
	}

	public static int textHeight() {
		return UiHelper.getLineHeight();
	}

	/** Uniform height for tabs and chips. */
	public static int rowHeight() {
		return widthAtLeast(22);
	}

	/**
	 * minRegion 44 gives 44*12/11+1 = 49; a minRegion of 29 or less stays at the 32 floor.
	 */
	public static int minTileSize() {
		return Math.max(32, HitRegions.minRegion * 12 / 11 + 1);
	}

	/**
	 * minRegion 44 gives 44*16/11+1 = 65; a minRegion of 38 or less stays at the 56 floor.
	 */
	public static int minBigTileSize() {
		return Math.max(56, HitRegions.minRegion * 16 / 11 + 1);
	}

	/** Registers a tap region, clipped to the enclosing scroll-list viewport while one is painted. */
	public static void drawItemClipped(Graphics g, int x, int y, int width, int height, Object obj, String id) {
		if (obj == null) {
			return;
		}
		if (!clipping) {
			HitRegions.addRegionTranslated(g, x, y, width, height, obj, id);
			return;
		}
		// The local rect is moved to screen space because the viewport is stored there.
		int sx0 = x + g.getTranslateX();
		int sy0 = y + g.getTranslateY();
		int cx0 = Math.max(sx0, clipLeft);
		int cy0 = Math.max(sy0, clipTop);
		int cx1 = Math.min(sx0 + width, clipRight);
		int cy1 = Math.min(sy0 + height, clipBottom);
		/* Regions clipped to less than half (or less than a base tap size) are not registered */
		if (cx1 - cx0 < Math.max(width / 2, Math.min(width, HitRegions.minRegion))
				|| cy1 - cy0 < Math.max(height / 2, Math.min(height, HitRegions.minRegion))) {
			return;
		}
		// Example with minRegion 40: a 100x30 row needs max(50, 40) = 50 px of visible width and
		// max(15, 30) = 30 px of visible height, so a row cut off by even 1 px at the top or
		// bottom is dropped. Kept regions use the clipped screen rect, so taps outside the
		// viewport never reach them.
		HitRegions.addRegion(cx0, cy0, cx1 - cx0, cy1 - cy0, obj, id);
	}

	/**
	 * Renders a vertically scrolling row list. The per-item callback draws each
	 * visible row; rows are clipped to the viewport and a scrollbar is drawn
	 * when the content is taller than the list.
	 */
	public static void drawScrollList(Graphics g, ScrollState state, int x, int y, int width, int height, int count,
			int itemHeight, SkillPainter item) {
		int gap = gapSize();
		// Gaps count only between rows: 3 rows of 40 px with gap 4 give 3*44-4 = 128; a count of
		// zero or less gives 0.
		int total = count <= 0 ? 0 : count * (itemHeight + gap) - gap;
		state.setViewport(g, x, y, width, height, total);
		state.handleDrag();
		boolean scrollbar = total > height;
		int itemWidth = scrollbar ? width - 10 : width;
		// The position is read only after setViewport and handleDrag have run for this frame.
		int offset = state.getPosition();
		int originX = g.getTranslateX();
		int originY = g.getTranslateY();
		g.setClip(x, y, width, height);
		// Set before any cell paints, so regions the cells register through drawItemClipped are
		// trimmed to this viewport.
		clipping = true;
		clipLeft = x + originX;
		clipTop = y + originY;
		clipRight = x + originX + width;
		clipBottom = y + originY + height;
		try {
			// Rows wholly above the viewport are skipped: with 40 px rows, gap 4 and offset 100,
			// first = 100/44 = 2, and row 2 starts at y+88-100 = y-12, partly hidden.
			int first = Math.max(0, offset / (itemHeight + gap));
			for (int i = first; i < count; i++) {
				int iy = y + i * (itemHeight + gap) - offset;
				if (iy >= y + height) {
					break;
				}
				item.paintCell(g, i, x, iy, itemWidth, itemHeight);
				// Reapplies the list clip after each cell so a painter that changes the clip
				// cannot affect the next row.
				g.setClip(x, y, width, height);
			}
		} finally {
			// Reset in finally so a throwing painter does not leave later regions clipped to this
			// list.
			clipping = false;
		}
		// The clip returns to the full screen before the scrollbar, so it and later drawing are
		// not limited to the list.
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		if (scrollbar) {
			state.drawScrollBar(g, x + width - 5, y + 2, height - 4);
		}
	}

	/** Draws a pill-shaped chip and returns its width. */
	public static int drawChip(Graphics g, int x, int y, String label, boolean selected, Object providerItem,
			String id) {
		int height = widthAtLeast(22);
		// Width is at least the height, so a short label makes a circle; otherwise it is text
		// width plus 20 px.
		int width = Math.max(height, UiHelper.measureText(label, 1) + 20);
		// Selected chips get a shadow 1 px below and a teal gradient; unselected ones a 1 px gray
		// border around white.
		if (selected) {
			UiDrawing.fillRoundRect(g, x, y + 1, width, height, height / 2, 0x0A0F2C);
			UiDrawing.fillGradientRoundRect(g, x, y, width, height, height / 2, 0x2FCDBE, 0x1FB5A8);
		} else {
			UiDrawing.fillRoundRect(g, x, y, width, height, height / 2, 0xDFE6EB);
			UiDrawing.fillRoundRect(g, x + 1, y + 1, width - 2, height - 2, height / 2 - 1, 0xFFFFFF);
		}
		UiHelper.drawTextCentered(g, label, x + width / 2, y, height, 1, selected ? 0xFFFFFF : 0x687887, 2);
		HitRegions.addRegionTranslated(g, x, y, width, height, providerItem, id);
		return width;
	}

	/** Lays chips out in wrapping rows and returns the total height used. */
	public static int drawChipRow(Graphics g, int x, int y, int width, String[] labels, int selected,
			Object[] providerItems) {
		int gap = gapSize();
		int height = widthAtLeast(22);
		int cx = x;
		int cy = y;
		// Read once and cleared at once, so the flags apply to this row only and must be set again
		// before each call.
		boolean[] badges = chipBadges;
		chipBadges = null;
		for (int i = 0; i < labels.length; i++) {
			// Wrapping predicts the width with drawChip's formula; the cx > x test puts a chip
			// wider than the whole row at the start of a line instead of leaving an empty line
			// before it.
			if (cx + Math.max(height, UiHelper.measureText(labels[i], 1) + 20) > x + width && cx > x) {
				cx = x;
				cy += height + gap;
			}
			// Ids follow the index (chip-0, chip-1, ...); a non-null providerItems needs an entry
			// for every label.
			int chipWidth = drawChip(g, cx, cy, labels[i], i == selected, providerItems == null ? null : providerItems[i],
					new StringBuffer().append("chip-").append(i).toString());
			if (badges != null && i < badges.length && badges[i]) {
				UiHelper.drawDotMarker(g, cx + chipWidth - 4, cy + 4);
			}
			cx += chipWidth + gap;
		}
		// Two rows of 22 px chips with gap 4 return 22+4+22 = 48; with no labels one row height is
		// still returned.
		return cy + height - y;
	}

	/* ---------- Content frame ---------- */

	public static int contentLeft() {
		return marginLeft + 4;
	}

	public static int contentTop() {
		return marginTop + 3;
	}

	public static int contentRight() {
		return Game.screenWidth - marginRight - 4;
	}

	public static int contentBottom() {
		return Game.screenHeight - marginBottom - 3;
	}

	public static void drawFrame(Graphics g) {
		UiHelper.drawBackground(g);
	}

	/* ---------- Panels ---------- */

	/**
	 * Desired width of in-game cards: 78 % of the content width, but at least
	 * 420 px (380 px on small screens) — never wider than the content width itself.
	 */
	public static int panelWidth() {
		int content = contentRight() - contentLeft();
		int proportional = content * 78 / 100;
		// Content 500 px on a small screen gives max(min(500, 380), 390) = 390; content 300 px
		// gives max(300, 234) = 300, the full width.
		return Math.max(Math.min(content, UiHelper.isLargeScreen() ? 420 : 380), proportional);
	}

	public static int panelHeight() {
		return contentBottom() - contentTop();
	}

	/**
	 * Panel rect centered in the content frame; cx/cy are the preferred width and
	 * height (clamped to the frame), ≤ 0 → the full frame size.
	 */
	public static int[] computePanelBounds(int cx, int cy) {
		int maxWidth = panelWidth();
		int maxHeight = panelHeight();
		// A positive preferred width is capped at panelWidth and raised to 300 px (260 on small
		// screens) unless panelWidth is smaller: cx 100 with maxWidth 390 on a small screen gives
		// 260.
		int width = cx <= 0 ? maxWidth : Math.max(Math.min(maxWidth, UiHelper.isLargeScreen() ? 300 : 260), Math.min(maxWidth, cx));
		// Height follows the same rule with a 140 px floor: cy 80 in a 400 px frame gives 140.
		int height = cy <= 0 ? maxHeight : Math.max(Math.min(maxHeight, 140), Math.min(maxHeight, cy));
		int x = contentLeft() + (contentRight() - contentLeft() - width) / 2;
		int y = contentTop() + (contentBottom() - contentTop() - height) / 2;
		return new int[] {x, y, width, height};
	}

	/** Height of a panel header: title row plus, optionally, a tab row, with margins. */
	public static int dialogHeight(boolean detail) {
		// Equals the offset drawPanelAt puts above its content rect (3 px, the title, spacing and,
		// with detail, a rowHeight tab row plus a gap) plus its 8 px bottom inset.
		return 3 + textHeight() + Math.max(6, gapSize()) + (detail ? rowHeight() + gapSize() : 0) + 8;
	}

	public static int[] drawPanel(Graphics g, String title, String[] tabs, int selectedTab, Object[] tabItems,
			Object closeItem) {
		return drawSizedPanel(g, 0, 0, title, tabs, selectedTab, tabItems, closeItem);
	}

	public static int[] drawSizedPanel(Graphics g, int width, int height, String title, String[] tabs, int selectedTab,
			Object[] tabItems, Object closeItem) {
		Game.resetGraphics(g);
		int[] bounds = computePanelBounds(width, height);
		// Marks the panel as floating for drawPanelAt; direct drawPanelAt calls get the plain
		// white card.
		highlighted = true;
		try {
			return drawPanelAt(g, bounds[0], bounds[1], bounds[2], bounds[3], title, tabs, selectedTab, tabItems,
					closeItem);
		} finally {
			highlighted = false;
		}
	}

	/**
	 * Draws a panel card (title row, optional close button, optional tab row)
	 * and returns its content rect {x, y, w, h}.
	 */
	public static int[] drawPanelAt(Graphics g, int x, int y, int width, int height, String title, String[] tabs,
			int selectedTab, Object[] tabItems, Object closeItem) {
		Game.resetGraphics(g);
		int tint = selectedIndex;
		// Cleared before drawing, so a tint colors only this one panel.
		selectedIndex = -1;
		boolean floating = highlighted;
		// Every panel draw, floating or not, refreshes the appear timer.
		markPanelShown();
		if (floating) {
			// Only floating panels record bounds, so drawAppearFade keeps covering the last
			// floating panel even after plain panels are drawn.
			lastBounds[0] = x;
			lastBounds[1] = y;
			lastBounds[2] = width;
			lastBounds[3] = height;
			openCount++;
			// -1 selects the fixed light gradient; any other tint is blended toward white for both
			// ends.
			int fillTop = tint < 0 ? 0xE3F5F2 : UiDrawing.lerpColor(tint, 0xFFFFFF, 6, 7);
			int fillBottom = tint < 0 ? 0xF7FAFB : UiDrawing.lerpColor(tint, 0xFFFFFF, 15, 16);
			UiDrawing.fillRoundRect(g, x, y + 2, width, height, 14, 0x0A0F2C);
			UiDrawing.fillGradientRoundRect(g, x, y, width, height, 14, fillTop, fillBottom);
		} else {
			UiDrawing.fillRoundRect(g, x, y + 2, width, height, 14, 0x0A0F2C);
			UiDrawing.fillRoundRect(g, x, y, width, height, 14, 0xFFFFFF);
		}
		Fonts.panelDrawn = true;
		int titleHeight = textHeight();
		int titleFont = floating ? 6 : 0;
		if (title != null) {
			// The title leaves a title-height slot plus margins on both sides, so it clears the
			// close button on either edge.
			UiHelper.drawTextCentered(g, UiHelper.truncateText(title, titleFont, width - 2 * titleHeight - 24),
					x + width / 2, y + 3, titleHeight, titleFont, 0x24323F, 2);
		}
		if (closeItem != null) {
			// The close button goes at the left edge of floating panels and at the right edge of
			// plain ones.
			drawRoundItem(g, floating ? x + 8 - 2 : x + width - titleHeight - 8 + 2, y + 3, titleHeight, closeItem);
		}
		int top = y + 3 + titleHeight + Math.max(6, gapSize());
		if (tabs != null && tabs.length > 0) {
			int tabHeight = rowHeight();
			// Tabs get 150 px each (110 on small screens), capped at the panel width minus 16, and
			// the row is centered.
			int tabWidth = Math.min(width - 16, tabs.length * (UiHelper.isLargeScreen() ? 150 : 110));
			drawTabs(g, x + (width - tabWidth) / 2, top, tabWidth, tabHeight, tabs, selectedTab, tabItems);
			top += tabHeight + gapSize();
		}
		// The content rect is inset 8 px at the left, right and bottom and starts below the title
		// and tab rows.
		return new int[] {x + 8, top, width - 16, y + height - 8 - top};
	}

	/** Restarts the appear timer when the panel was not drawn for more than 300 ms. */
	public static void markPanelShown() {
		long now = System.currentTimeMillis();
		// Drawing every frame keeps lastTouchTime fresh, so pressStart stays at the first draw; a
		// gap over 300 ms makes the next draw a new appearance.
		if (now - lastTouchTime > 300L) {
			pressStart = now;
		}
		lastTouchTime = now;
	}

	/** Fades a white overlay out over the last floating panel during its first 140 ms. */
	public static void drawAppearFade(Graphics g) {
		int elapsed = appearElapsed();
		if (elapsed >= 140) {
			return;
		}
		Game.resetGraphics(g);
		// Alpha falls linearly from 176 at 0 ms to 88 at 70 ms and toward 0 at 140, then goes into
		// the top byte of an ARGB white.
		int alpha = 176 * (140 - elapsed) / 140;
		ColorUtil.fillTranslucentRect(g, lastBounds[0], lastBounds[1], lastBounds[2], lastBounds[3], alpha << 24 | 0xFFFFFF);
	}

	public static int appearElapsed() {
		// Capped at 140 so the long-to-int cast cannot overflow and a finished fade reads exactly
		// 140.
		return (int) Math.min(140L, System.currentTimeMillis() - pressStart);
	}

	/* ---------- Tabs ---------- */

	public static void drawTabs(Graphics g, int x, int y, int width, int height, String[] labels, int selected,
			Object[] providerItems) {
		int count = labels.length;
		boolean[] badges = tabBadges;
		// Consumed like chipBadges: only this row sees the flags.
		tabBadges = null;
		UiDrawing.fillRoundRect(g, x, y, width, height, height / 2, 0xE2E9EE);
		int inset = 2;
		// Width 300 with 3 tabs gives (300-4)/3 = 98 px each, and the last tab takes x+300-2-tx =
		// 100 px so the row ends flush. drawPanelAt only calls here with at least one label.
		int tabWidth = (width - 2 * inset) / count;
		for (int i = 0; i < count; i++) {
			int tx = x + inset + i * tabWidth;
			int tw = i == count - 1 ? x + width - inset - tx : tabWidth;
			if (i == selected) {
				UiDrawing.fillRoundRect(g, tx, y + inset + 1, tw, height - 2 * inset, (height - 2 * inset) / 2, 0x0A0F2C);
				UiDrawing.fillRoundRect(g, tx, y + inset, tw, height - 2 * inset, (height - 2 * inset) / 2, 0xFFFFFF);
			}
			String label = UiHelper.truncateText(labels[i], 1, tw - 14);
			UiHelper.drawTextCentered(g, label, tx + tw / 2, y, height, i == selected ? 4 : 1,
					i == selected ? 0x138C82 : 0x687887, 2);
			if (badges != null && i < badges.length && badges[i]) {
				// The dot sits 5 px past the label's right end but no closer than 5 px to the
				// tab's edge.
				UiHelper.drawDotMarker(g, Math.min(tx + tw - 5, tx + tw / 2 + UiHelper.measureText(label, 4) / 2 + 5),
						y + height / 2 - 4);
			}
			int gap = gapSize();
			// Inner edges of adjacent hit regions each give up part of the gap, leaving a dead
			// band exactly gap wide (gap 5 gives 3 + 2), while the outer edges of the first and
			// last tab stay flush.
			int left = i == 0 ? tx : tx + (gap + 1) / 2;
			HitRegions.addRegionTranslated(g, left, y, (i == count - 1 ? tx + tw : tx + tw - gap / 2) - left, height,
					providerItems == null ? null : providerItems[i],
					new StringBuffer().append("tab-").append(i).toString());
		}
	}

	/* ---------- Reusable UI primitives ---------- */

	public static void drawRoundItem(Graphics g, int x, int y, int size, Object providerItem) {
		drawRoundItemState(g, x, y, size, providerItem, false);
	}

	public static void drawRoundItemState(Graphics g, int x, int y, int size, Object providerItem, boolean selected) {
		int r = size / 2;
		// The drawn radius is capped at r-1 and at 13 px (10 on small screens): size 24 gives
		// min(11, 10) = 10 on a small screen.
		int rr = Math.min(r - 1, UiHelper.isLargeScreen() ? 13 : 10);
		boolean down = providerItem != null && isPointerInside(g, x, y, size, size);
		if (down) {
			// Pressed buttons shrink to 24/25 of their radius, 10 becoming 9.
			rr = rr * 24 / 25;
		}
		drawRingButton(g, x + r, y + r, rr, down);
		UiHelper.drawCross(g, x + r, y + r, Math.max(3, rr * 2 / 5), 0x24323F);
		HitRegions.addRegionTranslated(g, x, y, size, size, providerItem, "dong");
	}

	public static void drawRingButton(Graphics g, int cx, int cy, int r, boolean down) {
		UiDrawing.fillRoundRect(g, cx - r, cy - r + 1, 2 * r, 2 * r, r, 0x0A0F2C);
		UiDrawing.fillGradientRoundRect(g, cx - r, cy - r, 2 * r, 2 * r, r,
				down ? 0xEEF3F6 : 0xFFFFFF, down ? 0xE2E9EE : 0xF6F9FA);
	}

	/** Round icon button with an optional caption below it. */
	public static void drawIconButton(Graphics g, int cx, int cy, int r, int icon, int color, boolean filled,
			String label, Object providerItem, String id) {
		// The pressed test covers only the circle's bounding square, not the caption.
		boolean down = providerItem != null && isPointerInside(g, cx - r, cy - r, 2 * r, 2 * r);
		int rr = down ? r * 24 / 25 : r;
		if (filled) {
			// Filled buttons get a 2 px white ring with a shadow, then a gradient from a lighter
			// tint down to color.
			UiDrawing.fillRoundRect(g, cx - rr - 2, cy - rr - 1, 2 * rr + 4, 2 * rr + 4, rr + 2, 0x0A0F2C);
			UiDrawing.fillRoundRect(g, cx - rr - 2, cy - rr - 2, 2 * rr + 4, 2 * rr + 4, rr + 2, 0xFFFFFF);
			UiDrawing.fillGradientRoundRect(g, cx - rr, cy - rr, 2 * rr, 2 * rr, rr,
					UiDrawing.lerpColor(color, 0xFFFFFF, 1, 4), color);
		} else {
			drawRingButton(g, cx, cy, rr, down);
		}
		int iconSize = rr;
		// Icon 0 draws a compass instead of a vector icon; filled buttons swap the icon and
		// background colors.
		if (icon == 0) {
			UiDrawing.drawCompass(g, cx, cy, rr * 3 / 4, 0);
		} else {
			VectorIcons.drawIcon(g, icon, cx - iconSize / 2, cy - iconSize / 2, iconSize, filled ? 0xFFFFFF : color,
					filled ? color : 0xFFFFFF);
		}
		int labelHeight = 0;
		if (label != null) {
			labelHeight = UiHelper.getFontHeight(1) + 2;
			UiHelper.drawText(g, label, cx, cy + r + 3, 1, 0x24323F, 2);
		}
		if (providerItem != null) {
			// The tap area widens to the caption width plus 4 px when that exceeds the diameter,
			// and reaches below the circle over the caption.
			int tapWidth = Math.max(2 * r, label == null ? 0 : UiHelper.measureText(label, 1) + 4);
			HitRegions.addRegionTranslated(g, cx - tapWidth / 2, cy - r, tapWidth,
					2 * r + (labelHeight > 0 ? labelHeight + 3 : 0), providerItem, id);
		}
	}

	/** Light card with a drop shadow. */
	public static void drawPastelLabel(Graphics g, int x, int y, int width, int height) {
		UiDrawing.fillRoundRect(g, x, y + 1, width, height, 12, 0x0A0F2C);
		UiDrawing.fillRoundRect(g, x, y, width, height, 12, 0xDFE6EB);
		UiDrawing.fillGradientRoundRect(g, x + 1, y + 1, width - 2, height - 2, 11,
				0xFFFFFF, 0xF6F9FA);
		Fonts.panelDrawn = true;
	}

	/** Fill color of a tone; tones without a colored fill give white. */
	static int toneColor(int tone) {
		switch (tone) {
			case 1:
			case 2:
				return 0x1FB5A8;
			case 3:
				return 0xC3CCD4;
			case 5:
				return 0xE8412C;
			default:
				return 0xFFFFFF;
		}
	}

	static boolean isToneType(int tone) {
		return tone == 1 || tone == 2 || tone == 5 || tone == 3;
	}

	/** Rounded label box; tones 1, 2, 3 and 5 get a colored fill, others a light base. */
	public static void drawLabelBox(Graphics g, int x, int y, int width, int height,
			String label, int tone, boolean pressed) {
		if (pressed) {
			/* Down-state: the box shrinks slightly */
			int sx = Math.max(1, width / 50);
			int sy = Math.max(1, height / 50);
			x += sx;
			y += sy;
			width -= 2 * sx;
			height -= 2 * sy;
		}
		// A pressed 200x30 box moves 4 px right and 1 px down and becomes 192x28.
		int radius = height / 2;
		int accent = toneColor(tone);
		if (tone != 3) { /* tone 3 draws without a shadow */
			UiDrawing.fillRoundRect(g, x, y + 1, width, height, radius, 0x0A0F2C);
		}
		if (isToneType(tone)) {
			// Colored tones use a lighter top over toneColor; pressed, the gradient instead runs
			// from toneColor to a darker blend toward black.
			int top = tone == 1 || tone == 2 ? 0x2FCDBE : tone == 5 ? 0xF7735F : 0xCDD5DC;
			if (pressed) {
				top = accent;
				accent = UiDrawing.lerpColor(accent, 0x000000, 1, 7);
			}
			UiDrawing.fillGradientRoundRect(g, x, y, width, height, radius, top, accent);
		} else {
			// Tone 0 gets a teal-tinted border and other plain tones a gray one, each around a
			// white gradient inset 1 px.
			UiDrawing.fillRoundRect(g, x, y,
					width, height, radius, tone == 0 ? UiDrawing.lerpColor(0x1FB5A8, 0xFFFFFF, 3, 5) : 0xDFE6EB);
			UiDrawing.fillGradientRoundRect(g, x + 1, y + 1, width - 2, height - 2, radius - 1,
					pressed ? 0xEEF3F6 : 0xFFFFFF, pressed ? 0xE2E9EE : 0xF6F9FA);
		}
		if (label != null && label.length() > 0) {
			// White text on colored tones, teal on tone 0, dark otherwise.
			int ink = isToneType(tone) ? 0xFFFFFF : tone == 0 ? 0x138C82 : 0x24323F;
			UiHelper.drawTextCentered(g, UiHelper.truncateText(label, 1, width - 12),
					x + width / 2, y, height, isToneType(tone) ? 4 : 1, ink, 2);
		}
	}

	/** Label box that is tappable unless its tone is 3. */
	public static void drawLabeledItem(Graphics g, int x, int y, int width, int height,
			String label, int tone, Object providerItem, String id) {
		// The pressed look needs a provider and a tone other than 3.
		WidgetDraw.drawLabelBox(g, x, y, width, height, label, tone,
				providerItem != null && tone != 3 && WidgetDraw.isPointerInside(g, x, y, width, height));
		if (tone != 3) {
			drawItemClipped(g, x, y, width, height, providerItem, id);
		}
	}

	public static boolean isPointerInRound(Graphics g, int cx, int cy, int r) {
		return isPointerInside(g, cx - r, cy - r, 2 * r, 2 * r);
	}

	public static boolean isPointerInside(Graphics g, int x, int y, int width, int height) {
		// Moves the rect by the current translation and compares it with the screen-space pointer;
		// edges are half-open and the result is false whenever the pointer is not pressed.
		return Game.pointerPressed
				&& Game.pointerX >= x + g.getTranslateX() && Game.pointerX < x + g.getTranslateX() + width
				&& Game.pointerY >= y + g.getTranslateY() && Game.pointerY < y + g.getTranslateY() + height;
	}

	/** Round button with a left-pointing arrow. */
	public static void drawArrowButton(Graphics g, int x, int y, int size, Object providerItem) {
		int r = size / 2;
		int rr = Math.min(r - 1, UiHelper.isLargeScreen() ? 13 : 10);
		boolean down = providerItem != null && isPointerInside(g, x, y, size, size);
		drawRingButton(g, x + r, y + r, down ? rr * 24 / 25 : rr, down);
		int cx = x + r;
		int cy = y + r;
		int a = Math.max(3, rr * 2 / 5);
		g.setColor(0x24323F);
		// The tip at cx - a points left; the base at cx + a/2 + 1 spans 2a vertically.
		g.fillTriangle(cx - a, cy, cx + a / 2 + 1, cy - a, cx + a / 2 + 1, cy + a);
		drawItemClipped(g, x, y, size, size, providerItem, "lui");
	}

	public static void drawOptionBox(Graphics g, int x, int y, int width, int height, int value, boolean selected,
			Object providerItem, String id) {
		boolean down = providerItem != null && isPointerInside(g, x, y, width, height);
		UiDrawing.fillRoundRect(g, x, y + 1, width, height, 10, 0x0A0F2C);
		UiDrawing.fillRoundRect(g, x, y, width, height, 10, selected ? 0x1FB5A8 : 0xDFE6EB);
		// The pressed shade shows only when the box is not selected.
		UiDrawing.fillRoundRect(g, x + 1, y + 1, width - 2, height - 2, 9,
				selected ? 0xE2F6F3 : down ? 0xEEF3F6 : 0xFFFFFF);
		drawItemClipped(g, x, y, width, height, providerItem, id);
	}

	/** Centered placeholder icon with a wrapped title and optional detail text. */
	public static void drawEmptyState(Graphics g, int x, int y, int width, int height, String title, String detail) {
		// The icon sits 22 px above the middle; the title starts 18 px below the icon center and
		// the detail 2 px under the title.
		int top = y + height / 2 - 22;
		UiDrawing.drawCompass(g, x + width / 2, top, 12, 0);
		int next = drawWrappedText(g, 1, title, x + 6, top + 18, width - 12, true, 0x24323F);
		if (detail != null) {
			drawWrappedText(g, 3, detail, x + 6, next + 2, width - 12, true, 0x687887);
		}
	}

	/** Draws up to 8 wrapped lines and returns the y below the last one. */
	public static int drawWrappedText(Graphics g, int font, String text, int x, int y, int width, boolean centered,
			int color) {
		if (text == null) {
			return y;
		}
		String[] lines = UiHelper.wrapText(text, font, width, 8);
		int lineHeight = UiHelper.getFontHeight(font);
		for (int i = 0; i < lines.length; i++) {
			UiHelper.drawText(g, lines[i], centered ? x + width / 2 : x, y, font, color, centered ? 2 : 0);
			y += lineHeight;
		}
		return y;
	}

	/** Word-wraps text in the given font (at most 8 lines) and returns the y below the last line. */
	public static int drawWrappedFontText(Graphics g, Fonts font, String text, int x, int y, int width,
			boolean centered) {
		if (text == null) {
			return y;
		}
		// Lines are one pixel taller than the font's line height.
		int lineHeight = font.lineHeight() + 1;
		int lines = 0;
		int length;
		// Each pass draws one line and drops it; the remainder is trimmed so no line starts with a
		// space, and text past 8 lines is not drawn.
		for (String rest = text; rest.length() > 0 && lines < 8; rest = rest.substring(length).trim(), lines++) {
			int lastSpace;
			/* Shorten to the last space that fits, or one character at a time */
			for (length = rest.length(); length > 1 && font.textWidth(rest.substring(0, length)) > width; length = lastSpace > 0
					? lastSpace : length - 1) {
				lastSpace = rest.lastIndexOf(32, length - 1);
			}
			font.draw(g, rest.substring(0, length).trim(), centered ? x + width / 2 : x, y, centered ? 2 : 0);
			y += lineHeight;
		}
		return y;
	}

	public static void drawSquareButton(Graphics g, int x, int y, int size, boolean down, boolean selected,
			Object providerItem, String id) {
		// The shadow appears only when pressed or selected; selection gives a teal border.
		if (down || selected) {
			UiDrawing.fillRoundRect(g, x, y + 1, size, size, 10, 0x0A0F2C);
		}
		UiDrawing.fillRoundRect(g, x, y, size, size, 10,
				selected ? 0x1FB5A8 : down ? 0xDFE6EB : 0xE2E9EE);
		// Pressed face is a white gradient; unpressed is flat light gray.
		UiDrawing.fillGradientRoundRect(g, x + 1, y + 1, size - 2, size - 2, 9,
				down ? 0xFFFFFF : 0xEEF3F6,
				down ? 0xF6F9FA : 0xEEF3F6);
		drawItemClipped(g, x, y, size, size, providerItem, id);
	}

	public static void drawRoundButton(Graphics g, int cx, int cy, int r, boolean down, boolean selected,
			Object providerItem, String id) {
		if (selected) {
			UiDrawing.fillRoundRect(g, cx - r - 2, cy - r - 2, 2 * r + 4, 2 * r + 4, r + 2, 0x1FB5A8);
		}
		// Down draws the raised ring style; otherwise a flat gray disc with a 1 px border.
		if (down) {
			drawRingButton(g, cx, cy, r, false);
		} else {
			UiDrawing.fillRoundRect(g, cx - r, cy - r, 2 * r, 2 * r, r, 0xE2E9EE);
			UiDrawing.fillRoundRect(g, cx - r + 1, cy - r + 1, 2 * r - 2, 2 * r - 2, r - 1, 0xEEF3F6);
		}
		drawItemClipped(g, cx - r, cy - r, 2 * r, 2 * r, providerItem, id);
	}

	/* ---------- Slider ---------- */

	/**
	 * Horizontal slider. While dragged it follows the pointer; shortly after a
	 * drag the dragged value is kept. Returns the value shown.
	 */
	public static int drawSlider(Graphics g, int x, int y, int width, int height, int value, int min, int max,
			int step, boolean disabled, Object providerItem, String id) {
		int knob = knobRadius(height);
		int left = x + knob;
		int right = x + width - knob;
		int originX = g.getTranslateX();
		int originY = g.getTranslateY();
		// Activity depends on where the press began, not where the pointer is now, so a drag that
		// leaves the slider keeps controlling it.
		boolean active = !disabled
				&& HitRegions.containsPoint(x + originX, y + originY, width, height, Game.pressX, Game.pressY);
		if (active) {
			sliderX = x + originX;
			sliderWidth = width;
			sliderHeight = height;
			sliderMin = min;
			sliderMax = max;
			sliderStep = step;
			if (Game.pointerDragged) {
				// While dragging, the pointer position replaces the caller's value, and it is
				// saved with the id and time.
				value = sliderValueAt(Game.pointerX, sliderX, width, height, min, max, step);
				dragSliderId = id;
				dragSliderValue = value;
				dragSliderTime = System.currentTimeMillis();
			} else if (id != null && id.equals(dragSliderId) && System.currentTimeMillis() - dragSliderTime < 300L) {
				// For 300 ms after the last drag frame, a slider with the same id shows the saved
				// value instead of the one passed in.
				value = dragSliderValue;
			}
		}
		int cy = y + height / 2;
		int track = Math.max(3, height / 7);
		UiDrawing.fillRoundRect(g, left, cy - track / 2, right - left, track, track / 2, 0xE2E9EE);
		// Linear map of value onto left..right, with the product in long so it cannot overflow
		// int: range 0..10 with left 7 and right 93 puts value 5 at 7 + 5*86/10 = 50. An empty
		// range puts the knob at left.
		int knobX = max > min ? left + (int) ((long) (value - min) * (right - left) / (max - min)) : left;
		if (knobX > left) {
			// The fill runs half a track height past the knob center.
			UiDrawing.fillRoundRect(g, left, cy - track / 2, knobX - left + track / 2, track, track / 2,
					disabled ? 0xA3AEB8 : 0x1FB5A8);
		}
		UiDrawing.fillRoundRect(g, knobX - knob, cy - knob + 1, 2 * knob, 2 * knob, knob, 0x0A0F2C);
		UiDrawing.fillRoundRect(g, knobX - knob, cy - knob, 2 * knob, 2 * knob, knob, disabled ? 0xDFE6EB : 0x1FB5A8);
		UiDrawing.fillRoundRect(g, knobX - knob + 2, cy - knob + 2, 2 * knob - 4, 2 * knob - 4, knob - 2, 0xFFFFFF);
		if (!disabled) {
			HitRegions.addRegionTracked(g, x, y, width, height, providerItem, id);
		}
		if (active) {
			activeSliderId = id;
			activeSliderValue = value;
			activeSliderKnobX = knobX + originX;
		}
		return value;
	}

	/** Value of the last active slider at the current pointer position. */
	public static int sliderValueAtPointer() {
		return sliderValueAt(Game.pointerX, sliderX, sliderWidth, sliderHeight, sliderMin, sliderMax, sliderStep);
	}

	static int knobRadius(int height) {
		// Height 20 gives min(9, 7) = 7 on a small screen; height 10 gives 4, raised to the floor
		// of 5.
		return Math.max(5, Math.min(height / 2 - 1, UiHelper.isLargeScreen() ? 9 : 7));
	}

	/** Maps a pointer x onto the slider range, rounded to the step. */
	public static int sliderValueAt(int px, int x, int width, int height, int min, int max, int step) {
		int knob = knobRadius(height);
		int left = x + knob;
		int right = x + width - knob;
		// With x 0, width 100, height 20 on a small screen, left is 7 and right 93; range 0..10,
		// step 2 and px 50 give 43*10/86 = 5, then (5+1)/2*2 = 6, the nearest step. The pointer is
		// clamped to the track and the result to min..max; a track without width or an empty range
		// returns min.
		if (right > left && max > min) {
			return Math.max(min,
					Math.min(max,
					min + (min + (int) ((long) (Math.max(left, Math.min(right, px)) - left) * (max - min) / (right - left)) - min + step / 2)
					/ step * step));
		}
		return min;
	}

	/** Toggle switch at (x,top); the knob sits right when on. Returns the switch width. */
	public static int drawToggleSwitch(Graphics g, int x, int top, int height, boolean on, boolean down) {
		// Height 15 gives width 27; the knob radius of height/2 - 2 leaves a 2 px margin.
		int width = height * 9 / 5;
		UiDrawing.fillRoundRect(g, x, top, width, height, height / 2, on ? down ? 0xA3AEB8 : 0x1FB5A8 : 0xE2E9EE);
		int r = height / 2 - 2;
		int knobX = on ? x + width - 2 - r : x + 2 + r;
		UiDrawing.fillRoundRect(g, knobX - r, top + 3, 2 * r, 2 * r, r, 0x0A0F2C);
		UiDrawing.fillRoundRect(g, knobX - r, top + 2, 2 * r, 2 * r, r, 0xFFFFFF);
		return width;
	}

	/** Settings row: title, optional detail line and a toggle; a disabled row is grayed and not tappable. */
	public static void drawRowItem(Graphics g, int x, int y, int width, int height, String label,
			String suffix, boolean valueOn, boolean canDown, Object providerItem, String id) {
		int toggleHeight = Math.min(height - 6, UiHelper.isLargeScreen() ? 20 : 15);
		int toggleWidth = toggleHeight * 9 / 5;
		int textWidth = width - toggleWidth - 18;
		int lineHeight = UiHelper.getFontHeight(1);
		// Centers the title plus the optional detail line vertically.
		int top = y + (height - lineHeight - (suffix == null ? 0 : UiHelper.getFontHeight(3))) / 2;
		UiHelper.drawText(g, UiHelper.truncateText(label, 1, textWidth), x + 8, top, 1,
				canDown ? 0xA3AEB8 : 0x24323F, 0);
		if (suffix != null) {
			UiHelper.drawText(g, UiHelper.truncateText(suffix, 3, textWidth), x + 8, top + lineHeight, 3,
					0x687887, 0);
		}
		drawToggleSwitch(g, x + width - toggleWidth - 8, y + (height - toggleHeight) / 2,
				toggleHeight, valueOn, canDown);
		// canDown true grays the title, shows the switch's down color and registers no tap region.
		if (!canDown) {
			drawItemClipped(g, x, y, width, height, providerItem, id);
		}
	}

	/* ---------- Loading indicator on a light card ---------- */

	/** Returns the card's total width. */
	public static int drawLoadingRow(Graphics g, int cx, int baseline, String message) {
		int cardHeight = UiHelper.getFontHeight(3) + 6;
		// Adds one card height for the spinner and 12 px to the message width.
		int width = UiHelper.measureText(message, 3) + cardHeight + 12;
		int x = cx - width / 2;
		UiDrawing.fillRoundRect(g, x, baseline + 1, width, cardHeight, cardHeight / 2, 0x0A0F2C);
		UiDrawing.fillRoundRect(g, x, baseline, width, cardHeight, cardHeight / 2, 0xFFFFFF);
		int r = cardHeight / 2 - 3;
		int ccx = x + 5 + r;
		int ccy = baseline + cardHeight / 2;
		g.setColor(0xE2E9EE);
		g.drawArc(ccx - r, ccy - r, 2 * r, 2 * r, 0, 360);
		g.setColor(0x1FB5A8);
		// The phase gains one degree every 3 ms, a full turn in 1080 ms; the 100-degree arc is
		// drawn twice, 1 px apart, over the gray ring for a thicker stroke.
		int phase = (int)(System.currentTimeMillis() / 3L % 360L);
		g.drawArc(ccx - r, ccy - r, 2 * r, 2 * r, -phase, 100);
		g.drawArc(ccx - r + 1, ccy - r + 1, 2 * r - 2, 2 * r - 2, -phase, 100);
		UiHelper.drawTextCentered(g, message, x + cardHeight + 4, baseline, cardHeight, 3, 0x687887, 0);
		return width;
	}

	/** Draws a sprite at the given scale of its 22 px base size. */
	public static void drawScaledSprite(Graphics g, short id, int x, int y, float scale) {
		// Scale 1.5 passes a size of 33.
		IconCache.drawItemIcon(g, id, x, y, (int)(22.0F * scale), 27);
	}

	/**
	 * Draws a sprite enlarged by the given scale when a scaling painter is
	 * available, restoring translation and clip afterwards; otherwise unscaled.
	 */
	static void drawSpriteZoomed(Graphics g, short id, int x, int y, float origScale) {
		// Only scales above 1.05 take the painter path, so near-1 scales draw unscaled.
		if (origScale > 1.05F && Painter.hasCurrent()) {
			int tx = g.getTranslateX();
			int ty = g.getTranslateY();
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			Painter.current.paintWithAlpha(g, origScale);
			// Adds the saved translation and divides by the scale so the sprite lands at the same
			// screen spot once scaled.
			IconCache.drawIcon(g, id, (int)((x + tx) / origScale), (int)((y + ty) / origScale));
			Painter.current.paint(g);
			// Reapplies the saved translation and clip after the painter's calls.
			g.translate(tx, ty);
			g.setClip(clipX, clipY, clipW, clipH);
			return;
		}
		IconCache.drawIcon(g, id, x, y);
	}

	/** Progress bar with an optional centered message. */
	public static void drawTimeBar(Graphics g, int x, int y, int width, int height,
			long elapsed, long total, int color, String message) {
		UiDrawing.drawProgressBar(g, x, y, width, height, elapsed, total, color);
		if (message != null) {
			UiHelper.drawTextCentered(g, message, x + width / 2, y, height, 4, 0x24323F, 2);
		}
	}

}

/*
 * Receives notice packets and local messages, keeps them in two channels and draws them over the
 * screen each frame. Ordinary notices wait in queue and move one at a time into up to three
 * stacked slots, while kind 4 notices wait in pending for the single current banner. enqueueNotice
 * adds notices and merges repeats, advanceQueue expires and promotes them, and paint shifts
 * timers, calls advanceQueue, then lays out and draws, registering tap regions that dismiss or
 * open notices. All state is static and shared with the slot actions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NoticeHud {
	/**
	 * Counts item-use requests sent by useItem and consumeItem.
	 */
	public static int useCount;
	public static int packetCount;
	public static int lastType = -1;
	public static String lastText;
	/**
	 * Visible stack, index 0 newest and drawn highest; advanceQueue keeps live entries packed at
	 * the front.
	 */
	static final Notice[] slots = new Notice[3];
	/**
	 * Notices waiting for a slot, oldest first, capped at 12.
	 */
	static final Vector queue = new Vector();
	/**
	 * The one kind 4 notice, drawn as a wide banner above the slots.
	 */
	static Notice current;
	/**
	 * Kind 4 notices waiting for current, capped at 6.
	 */
	final static Vector pending = new Vector();
	/**
	 * Time of the last promotion into a slot, used to space promotions 350 ms apart.
	 */
	private static long lastShownAt;
	private static String banner;
	private static long bannerTime;
	/**
	 * Stays -1 until the first banner is accepted.
	 */
	private static long bannerShownAt = -1L;
	/**
	 * Zero before the first paint, so the first frame counts no elapsed time.
	 */
	private static long lastFrameTime;
	/**
	 * Built once per slot index, so paint registers touch regions without allocating.
	 */
	private static final Action[] dismissActions = new Action[3];
	private static final Action[] viewActions = new Action[3];
	private static final Action closeAction = new DismissCurrentAction();
	/**
	 * Reused each frame for the measured slot heights.
	 */
	private static final int[] slotHeights = new int[3];

	static {
		// Each action keeps its slot index and reads slots only when tapped.
		for (int index = 0; index < 3; ++index) {
			final int slot = index;
			dismissActions[index] = new DismissSlotAction(slot);
			viewActions[index] = new ShowSlotMessageAction(slot);
		}
	}

	/**
	 * Handles only packets of type -104 and returns false for any other type; a -104 packet
	 * returns true even when reading fails, so it counts as consumed. Layout: kind byte, UTF text,
	 * then an optional type byte and an optional icon type followed by an id.
	 */
	public static boolean handlePacket(CacheEntry2 packet) {
		if (packet.type != -104) {
			return false;
		} else {
			try {
				byte kind = packet.getInput().readByte();
				String text = packet.getInput().readUTF();

				byte type;
				try {
					// The trailing fields are optional, so a short packet falls back to type -1
					// and no icon.
					type = packet.getInput().available() > 0 ? packet.getInput().readByte() : -1;
				} catch (Throwable e) {
					type = -1;
				}

				byte iconType = 0;
				short iconId = 0;

				try {
					if (packet.getInput().available() > 0) {
						iconType = packet.getInput().readByte();
						// Icon types 1 and 2 carry a short id and type 3 a byte id; other types
						// carry none.
						if (iconType == 1 || iconType == 2) {
							iconId = packet.getInput().readShort();
						} else if (iconType == 3) {
							iconId = packet.getInput().readByte();
						}
					}
				} catch (Throwable e) {
					iconType = 0;
				}

				// Recorded before any filtering, so suppressed and fishing notices are counted as
				// well.
				lastType = type;
				lastText = text;
				++packetCount;
				// Kind 2, type 3 notices are dropped while GameWorld.suppressNotices is set.
				if (kind == 2 && type == 3 && GameWorld.suppressNotices) {
					return true;
				}

				// Every notice passes the fishing effects: a bite, a catch or a failed cast.
				if (FishingEffects.handleMessage(text)) {
					NoticeClassifier.setPending(text, kind, iconType, iconId);
					return true;
				}

				int finalKind;
				// Only plain kind 2 notices without an icon are reclassified from their text. A
				// class of 5 goes to showNoticeType when NoticeClassifier.canShowNotice allows it
				// and otherwise falls back to kind 2.
				if (kind == 2 && iconType == 0) {
					int classified = NoticeClassifier.classify(text);
					if (classified == 5 && NoticeClassifier.canShowNotice()) {
						NoticeClassifier.showNoticeType(text, 5);
						return true;
					}
					finalKind = classified == 5 ? 2 : classified;
				} else {
					finalKind = kind;
				}

				NoticeClassifier.showNotice(text, finalKind, iconType, iconId);
				// The effect id follows the final kind: 16 for kind 1, 1 for kinds 0 and 3, none
				// otherwise.
				if (finalKind == 1) {
					EnvironmentController.fireFx(16);
				} else if (finalKind == 0 || finalKind == 3) {
					EnvironmentController.fireFx(1);
				}
			} catch (Throwable e) {
			}

			return true;
		}
	}

	/**
	 * Refuses items listed for sale or whose gender requirement differs from the player's; a zero
	 * requirement or a zero player gender passes. Only a passing item bumps useCount and sends the
	 * use request.
	 */
	public static void useItem(BagItem item) {
		if (item != null) {
			if (item.onSale) {
				showWarning("Vật phẩm đang được bán trong gian hàng.");
			} else {
				PlayerState player = Game.world == null ? null : Game.world.player;
				ItemInfo template = GameData.itemInfo(item.templateId, item.templateVariant);
				if (template != null && player != null && template.genderReq != 0 && player.gender != 0 && template.genderReq != player.gender) {
					showWarning(template.genderReq == 1 ? "Vật phẩm này chỉ dành cho Pokémon đực." : "Vật phẩm này chỉ dành cho Pokémon cái.");
				} else {
					++useCount;
					GameClient.getInstance().sendUseItem(item.id);
				}
			}
		}
	}

	/**
	 * Sends the use request with none of useItem's checks.
	 */
	public static void consumeItem(BagItem item) {
		if (item != null) {
			++useCount;
			GameClient.getInstance().sendUseItem(item.id);
		}
	}

	public static void showInfo(String text) {
		showNotice(text, 0);
	}

	public static void showWarning(String text) {
		showNotice(text, 1);
	}

	/**
	 * A kind 2 notice takes the classifier's result only when it is 0, 1 or 3; any other result
	 * keeps kind 2.
	 */
	public static void showNotice(String text, int kind) {
		if (text != null) {
			if (kind == 2) {
				int classified = NoticeClassifier.classify(text);
				if (classified == 1 || classified == 3 || classified == 0) {
					kind = classified;
				}
			}

			enqueueNotice(text, kind, 0, 0, false);
		}
	}

	/**
	 * Ignores null or blank text and merges repeats instead of adding them. With front set, a new
	 * queued notice goes ahead of the others.
	 */
	public static void enqueueNotice(String text, int kind, int iconType, int iconId, boolean front) {
		if (text != null) {
			String trimmed = text.trim();
			if (trimmed.length() != 0) {
				// Kinds outside 0..4 become 2.
				if (kind < 0 || kind > 4) {
					kind = 2;
				}

				long now = System.currentTimeMillis();
				Notice notice;
				int index;
				// Kind 4 notices use only current and pending. A repeat of a live current counts
				// up and restarts its timer; a repeat still in pending only counts up.
				if (kind == 4) {
					if (current != null && current.text.equals(trimmed) && current.remainingMs(now) > 0) {
						++current.count;
						current.shownAt = now;
						return;
					}

					if (bumpIfPresent(pending, trimmed)) {
						return;
					}

					pending.addElement(new Notice(trimmed, kind, iconType, iconId));
					// Above 6, the oldest pending notice is dropped.
					if (pending.size() > 6) {
						pending.removeElementAt(0);
					}

					advanceQueue(now);
					return;
				}

				// A live repeat in a slot counts up, restarts its timer and moves to slot 0; e.g.
				// one found at slot 2 pushes slots 0 and 1 down to 1 and 2.
				for (index = 0; index < 3; ++index) {
					notice = slots[index];
					if (notice != null && notice.text.equals(trimmed) && notice.remainingMs(now) > 0) {
						++notice.count;
						notice.shownAt = now;

						for (int shift = index; shift > 0; --shift) {
							slots[shift] = slots[shift - 1];
						}

						slots[0] = notice;
						return;
					}
				}

				// A repeat still queued counts up and keeps its place.
				if (bumpIfPresent(queue, trimmed)) {
					return;
				}

				notice = new Notice(trimmed, kind, iconType, iconId);
				if (front) {
					queue.insertElementAt(notice, 0);
				} else {
					queue.addElement(notice);
				}

				// Above 12, the oldest is dropped; when the new notice went to the front, index 1
				// is dropped instead so the new one stays.
				if (queue.size() > 12) {
					queue.removeElementAt(front ? 1 : 0);
				}

				advanceQueue(now);
			}
		}
	}

	/**
	 * Counts up the first notice whose trimmed text equals text, without touching its timer.
	 */
	private static boolean bumpIfPresent(Vector list, String text) {
		for (int index = 0; index < list.size(); ++index) {
			Notice notice = (Notice) list.elementAt(index);
			if (notice.text.equals(text)) {
				++notice.count;
				return true;
			}
		}

		return false;
	}

	/**
	 * A true result holds the queue head back: any notice except kind 1 waits while
	 * FishingEffects.isFishing() is true.
	 */
	static boolean canShow(Notice notice) {
		return notice.kind != 1 && FishingEffects.isFishing();
	}

	/**
	 * Three steps in order: drop expired or empty slots and pack the rest, promote from queue,
	 * then expire and refill current. It runs after each change and on every frame.
	 */
	static void advanceQueue(long now) {
		int count = 0;

		int shift;
		int index;
		Notice notice;
		// Packing keeps the order, so slot 0 stays the newest live notice.
		for (index = 0; index < 3; ++index) {
			notice = slots[index];
			slots[index] = null;
			if (notice != null && notice.remainingMs(now) > 0) {
				slots[count++] = notice;
			}
		}

		while (queue.size() > 0) {
			// The head moves only if canShow does not hold it and either no slot is live or 350 ms
			// passed since the last promotion. A promotion sets lastShownAt to now, so the next
			// pass fails this test and at most one notice moves per call.
			if (!canShow((Notice) queue.elementAt(0)) && (count <= 0 || now - lastShownAt >= 350L)) {
				// With all three slots full, the oldest in slot 2 gives way only after its holdMs;
				// until then the queue waits.
				if (count == 3) {
					Notice last = slots[2];
					if (now - last.shownAt < (long) last.holdMs) {
						break;
					}

					slots[2] = null;
					--count;
				}

				// Shifts the live slots down to free slot 0 for the newcomer.
				for (shift = count; shift > 0; --shift) {
					slots[shift] = slots[shift - 1];
				}

				notice = (Notice) queue.elementAt(0);
				queue.removeElementAt(0);
				notice.shownAt = now;
				slots[0] = notice;
				++count;
				lastShownAt = now;
			} else {
				break;
			}
		}

		// An expired current is cleared even when nothing is pending.
		if (current != null && current.remainingMs(now) <= 0) {
			current = null;
		}

		// A pending notice replaces current once current has shown for holdMs, even before its
		// durationMs runs out.
		if (pending.size() > 0 && (current == null || now - current.shownAt >= (long) current.holdMs)) {
			current = (Notice) pending.elementAt(0);
			pending.removeElementAt(0);
			current.shownAt = now;
		}
	}

	/**
	 * Accepts a banner only the first time or at least one hour after the last accepted one; any
	 * other call is ignored.
	 */
	public static void setBanner(String text) {
		long now = System.currentTimeMillis();
		if (bannerShownAt < 0L || now - bannerShownAt >= 3600000L) {
			banner = text;
			bannerShownAt = now;
			bannerTime = now;
		}
	}

	/**
	 * Matches any of the given phrases; null gives false.
	 */
	public static boolean isHealthTip(String text) {
		return text != null && (text.indexOf("phút mỗi ngày") >= 0 || text.indexOf("sức khoẻ") >= 0 || text.indexOf("sức khỏe") >= 0);
	}

	/**
	 * Kinds 1 and 3 decide the color first; otherwise the icon id chosen in paintNotice decides,
	 * with kind 2 sharing icon 45's color.
	 */
	static int colorFor(Notice notice, int icon) {
		if (notice.kind == 1) {
			return 15221036;
		} else if (notice.kind == 3) {
			return 14260736;
		} else if (icon == 48) {
			return 15964715;
		} else if (notice.kind == 2 || icon == 45) {
			return 2985942;
		} else {
			return icon == 46 ? 14260736 : 4436060;
		}
	}

	/**
	 * Draws the banner, then the notices. Timer shifting must come before advanceQueue so that
	 * paused frames expire nothing.
	 */
	public static void paint(Graphics graphics) {
		paintBanner(graphics);
		long now = System.currentTimeMillis();
		long elapsed = lastFrameTime == 0L ? 0L : now - lastFrameTime;
		lastFrameTime = now;
		boolean onGameScreen = Game.currentScreen == Game.world;
		// timers are held while a dialog is open or after a long frame gap
		boolean paused = Game.dialog != null || elapsed > 600L;

		int index;
		Notice notice;
		// Adding elapsed to shownAt freezes remainingMs for that frame. Slots freeze only while
		// paused; current also freezes off the game screen, where it is not drawn.
		if (elapsed > 0L) {
			for (index = 0; index < 3; ++index) {
				if (slots[index] != null && paused) {
					notice = slots[index];
					notice.shownAt += elapsed;
				}
			}

			if (current != null && (paused || !onGameScreen)) {
				current.shownAt += elapsed;
			}
		}

		advanceQueue(now);
		if (slots[0] != null || current != null) {
			// Nothing is drawn while a dialog is open, though the timers were held above.
			if (Game.dialog == null) {
				Game.resetGraphics(graphics);
				// The touch frame and the shadow flag are saved here and restored at the end,
				// since drawing changes both.
				index = TouchRegions.getFrame();
				TouchRegions.setFrame(-1);
				boolean savedShadow = Fonts.shadowEnabled;
				// Slot width limit: screenWidth - 280 clamped to 170..360, or to 170..400 on large
				// screens. E.g. width 640 gives 360; width 400 gives 120, raised to 170.
				int maxWidth = Math.max(170, Math.min(UiHelper.isLargeScreen() ? 400 : 360, Game.screenWidth - 280));
				int y = WidgetDraw.marginTop + 40;
				if (onGameScreen) {
					int bannerWidth = Math.max(maxWidth, Math.max(200, Math.min(UiHelper.isLargeScreen() ? 460 : 420, Game.screenWidth - 280)));
					// Asks TouchRegions for hud- regions across the banner's span; when the value
					// plus 4 lies below y, the notices start there instead.
					int hudEdge = TouchRegions.maxRightEdge("hud-", Game.centerX - bannerWidth / 2, Game.centerX + bannerWidth / 2, y + 30);
					if (hudEdge >= 0 && hudEdge + 4 > y) {
						y = hudEdge + 4;
					}
				}

				// current is drawn only on the game screen, above the slots.
				if (onGameScreen && current != null) {
					notice = current;
					int bottom = paintSpecial(graphics, notice, y, now);
					y = bottom + 6;
				}

				int[] heights = slotHeights;
				int totalHeight = 0;

				// Heights are measured before drawing because the bottom-anchored layout off the
				// game screen needs their total.
				for (int slot = 0; slot < 3; ++slot) {
					if (slots[slot] != null) {
						heights[slot] = measureNotice(slots[slot], maxWidth, onGameScreen);
						totalHeight += heights[slot] + 4;
					}
				}

				// Off the game screen the stack rests above the bottom margin instead of starting
				// at the top.
				if (!onGameScreen) {
					y = Game.screenHeight - WidgetDraw.marginBottom - 10 - totalHeight;
				}

				// Each slot starts 4 px below the one above it.
				for (int slot = 0; slot < 3; ++slot) {
					if (slots[slot] != null) {
						y = paintNotice(graphics, slots[slot], slot, y, heights[slot], maxWidth, onGameScreen, now) + 4;
					}
				}

				Fonts.shadowEnabled = savedShadow;
				TouchRegions.setFrame(index);
			}
		}
	}

	/**
	 * Height of a slot notice. Wraps the title to at most 3 lines so paintNotice can tell it was
	 * cut, but counts at most 2. The lines are cached on the notice and rewrapped only when
	 * maxWidth changes. Detail adds a small-font line, kind 3 adds 4 px, and the result is at
	 * least the minimum touch size.
	 */
	static int measureNotice(Notice notice, int maxWidth, boolean onGameScreen) {
		int font = notice.detail != null ? 1 : 2;
		int wrapWidth = maxWidth - 40;
		if (notice.lines == null || notice.linesWidth != maxWidth) {
			notice.lines = UiHelper.wrapText(notice.title, font, wrapWidth, 3);
			notice.linesWidth = maxWidth;
		}

		int lineCount = Math.min(2, notice.lines.length);
		int textHeight = lineCount * UiHelper.getFontHeight(font) + (notice.detail != null ? UiHelper.getFontHeight(3) + 1 : 0);
		int height = textHeight + 12;
		if (notice.kind == 3) {
			height += 4;
		}

		return Math.max(TouchRegions.minTouchSize, height);
	}

	/**
	 * Draws one slot at y and returns its bottom; measureNotice must already have filled
	 * notice.lines. The view button appears only when interactive and the title wrapped past 2
	 * lines.
	 */
	static int paintNotice(Graphics graphics, Notice notice, int slot, int y, int height, int maxWidth, boolean interactive, long now) {
		long age = now - notice.shownAt;
		int font = notice.detail != null ? 1 : 2;
		int lineHeight = UiHelper.getFontHeight(font);
		String[] lines = notice.lines;
		boolean truncated = lines.length > 2 && interactive;
		int lineCount = Math.min(2, lines.length);
		int viewWidth = truncated ? UiHelper.measureText("Xem", 1) + 14 : 0;
		String countText = notice.count > 1 ? "×" + notice.count : null;
		int countWidth = countText == null ? 0 : UiHelper.measureText(countText, 1) + 8;
		int iconSize = Math.min(height - 8, 34);
		int textWidth = 0;

		for (int line = 0; line < lineCount; ++line) {
			textWidth = Math.max(textWidth, UiHelper.measureText(lines[line], font));
		}

		if (notice.detail != null) {
			textWidth = Math.max(textWidth, UiHelper.measureText(notice.detail, 3));
		}

		// The box fits text, icon, padding, count and view button, is capped at maxWidth and
		// centered.
		int width = Math.min(maxWidth, textWidth + iconSize + 22 + viewWidth + countWidth);
		int x = Game.centerX - width / 2;
		// Slide-in: during the first 160 ms the box sits (160 - age) / 20 px higher, e.g. 8 px at
		// age 0 and 3 px at age 100.
		long slide = age >= 160L ? 0L : (160L - age) / 20L;
		int top = y - (int) slide;
		// Icon type 3 names the glyph directly; otherwise the glyph comes from the text.
		int icon = notice.iconType == 3 ? notice.iconId : classify(notice.text, notice.kind);
		if (notice.iconType == 0 && notice.kind == 3) {
			icon = 6;
		}

		int color = colorFor(notice, icon);
		boolean sparkling = notice.kind == 3;
		// A single line without detail gets fully round ends; taller boxes cap the radius at 14.
		int radius = lineCount == 1 && notice.detail == null ? height / 2 : Math.min(height / 2, 14);
		if (sparkling) {
			ColorUtil.fillTranslucentRect(graphics, x + 2, top + 3, width - 4, height, 537530156);
			UiDrawing.fillRoundRect(graphics, x - 2, top - 1, width + 4, height + 2, radius + 2, 16763196);
			UiDrawing.fillGradientRoundRect(graphics, x, top + 1, width, height - 2, radius, 16777215, 16774354);
		} else {
			UiHelper.drawPanel(graphics, x, top, width, height, radius);
		}

		Fonts.shadowEnabled = true;
		int iconX = x + 5;
		int iconOffset = height - iconSize >> 1;
		paintSlotIcon(graphics, notice, icon, color, iconX, top + iconOffset, iconSize);
		int textX = iconX + iconSize + 7;
		int blockHeight = lineCount * lineHeight + (notice.detail != null ? UiHelper.getFontHeight(3) + 1 : 0);
		int textY = top + (height - blockHeight) / 2;
		// The text space leaves room for the count and the view button on the right.
		int available = width - (textX - x) - 8 - viewWidth - countWidth;

		for (int line = 0; line < lineCount; ++line) {
			String shown;
			// The last shown line of a cut title gets an ellipsis.
			if (line == lineCount - 1 && truncated) {
				shown = UiHelper.truncateText(lines[line] + "…", font, available);
			} else {
				shown = UiHelper.truncateText(lines[line], font, available);
			}

			UiHelper.drawText(graphics, shown, textX, textY + line * lineHeight, font, 2372159, 0);
		}

		if (notice.detail != null) {
			String detail = UiHelper.truncateText(notice.detail, 3, available);
			UiHelper.drawText(graphics, detail, textX, textY + lineCount * lineHeight + 1, 3, 6846599, 0);
		}

		if (countText != null) {
			UiHelper.drawTextCentered(graphics, countText, x + width - viewWidth - 6, top, height, 1, 6846599, 1);
		}

		int remaining = notice.remainingMs(now);
		// The countdown bar shrinks with remainingMs; e.g. width 200, radius 14 and 2000 of 4000
		// ms left give 86 px. Narrow boxes skip it, and max(1, ...) keeps the divisor above zero.
		if (width > 60 && remaining > 0) {
			int barWidth = (width - 2 * radius) * remaining / Math.max(1, notice.durationMs);
			graphics.setColor(UiDrawing.lerpColor(color, 16777215, 1, 2));
			graphics.fillRect(x + radius, top + height - 3, Math.max(1, barWidth), 2);
		}

		if (sparkling) {
			paintSparkle(graphics, x, top, width, height, now);
		}

		// The dismiss region leaves out the view button, so both can be tapped.
		if (interactive) {
			TouchRegions.addRegionTranslated(graphics, x, top, width - viewWidth, height, dismissActions[slot], "thong-bao-" + slot);
		}

		if (truncated) {
			int viewX = x + width - viewWidth - 4;
			UiHelper.drawTextCentered(graphics, "Xem", viewX + viewWidth / 2, top, height, 1, 2985942, 2);
			TouchRegions.addRegionTranslated(graphics, viewX, top, viewWidth + 4, height, viewActions[slot], "thong-bao-xem-" + slot);
		}

		return top + height;
	}

	/**
	 * For type 2, a cached badge image ends drawing when it succeeds. Type 1 draws the item icon
	 * on a tinted circle; anything else gets a gradient circle with a vector glyph, type 2 falling
	 * back to glyph 4.
	 */
	static void paintSlotIcon(Graphics graphics, Notice notice, int icon, int color, int x, int y, int size) {
		int centerX = x + size / 2;
		int centerY = y + size / 2;
		int glyphSize;
		if (notice.iconType == 2 && notice.iconId > 0 && BadgeRenderer.drawCachedImage(graphics, notice.iconId, false, centerX, centerY, size)) {
			return;
		}

		if (notice.iconType == 1 && notice.iconId > 0) {
			UiDrawing.fillRoundRect(graphics, x, y, size, size, size / 2, UiDrawing.lerpColor(color, 16777215, 1, 5));
			IconCache.drawItemIcon(graphics, (short) notice.iconId, centerX, centerY, size, 27);
			return;
		}

		if (notice.iconType == 2) {
			icon = 4;
		}

		UiDrawing.fillGradientRoundRect(graphics, x, y, size, size, size / 2, UiDrawing.lerpColor(color, 16777215, 1, 4), color);
		// The glyph fills 3/5 of the circle, centered.
		glyphSize = size * 3 / 5;
		VectorIcons.drawIcon(graphics, icon, x + (size - glyphSize) / 2, y + (size - glyphSize) / 2, glyphSize, 16777215, color);
	}

	/**
	 * Three twinkling crosses at fixed points of the box.
	 */
	static void paintSparkle(Graphics graphics, int x, int y, int width, int height, long now) {
		int[][] points = new int[][]{{width - 10, 3}, {width / 2 + 6, height - 2}, {6, 2}};

		for (int index = 0; index < points.length; ++index) {
			// Each point steps through a 14-phase cycle, one step per 90 ms, offset by 5 phases
			// per point. arm rises 0..3 then falls, e.g. phase 5 gives arm 2, a 5 px cross; arm 0
			// draws nothing.
			int phase = (int) ((now / 90L + (long) (index * 5)) % 14L);
			int arm = phase < 7 ? phase / 2 : (13 - phase) / 2;
			if (arm > 0) {
				int px = x + points[index][0];
				int py = y + points[index][1];
				graphics.setColor(16777215);
				graphics.fillRect(px - arm, py, 2 * arm + 1, 1);
				graphics.fillRect(px, py - arm, 1, 2 * arm + 1);
				graphics.setColor(16763196);
				graphics.fillRect(px - 1, py - 1, 3, 3);
			}
		}
	}

	/**
	 * Draws current as a wide banner and returns its bottom. Its category (1 boss, 2 achievement,
	 * 0 other) is computed once from the normalized text and cached, picking color, title and
	 * glyph. The title wraps to at most 2 lines, all drawn, and a tap anywhere runs closeAction.
	 */
	static int paintSpecial(Graphics graphics, Notice notice, int y, long now) {
		if (notice.category < 0) {
			String normalized = NoticeClassifier.normalizeText(notice.text);
			notice.category = NoticeClassifier.isBossMessage(normalized) ? 1 : (NoticeClassifier.isAchievementMessage(normalized) ? 2 : 0);
		}

		boolean boss = notice.category == 1;
		boolean highlight = notice.category == 2;
		int color = boss ? 13185054 : (highlight ? 14260736 : 1281154);
		int darkColor = UiDrawing.lerpColor(color, 659244, 1, 4);
		int accent = UiDrawing.lerpColor(color, 16777215, 4, 5);
		String title = boss ? "BOSS" : (highlight ? "TIN NỔI BẬT" : "TOÀN MÁY CHỦ");
		int icon = boss ? 24 : 6;
		// Same width rule as the banner span in paint, so the hud- check there covers this box.
		int maxWidth = Math.max(200, Math.min(UiHelper.isLargeScreen() ? 460 : 420, Game.screenWidth - 280));
		int wrapWidth = maxWidth - 52;
		// Shares the lines cache with measureNotice, keyed by width.
		if (notice.lines == null || notice.linesWidth != maxWidth) {
			notice.lines = UiHelper.wrapText(notice.title, 2, wrapWidth, 2);
			notice.linesWidth = maxWidth;
		}

		int lineHeight = UiHelper.getFontHeight(2);
		int titleHeight = UiHelper.getFontHeight(5);
		int detailHeight = UiHelper.getFontHeight(3);
		int rows = Math.max(1, notice.lines.length);
		int height = Math.max(TouchRegions.minTouchSize, titleHeight + rows * lineHeight + (notice.detail != null ? detailHeight + 1 : 0) + 12);
		int textWidth = UiHelper.measureText(title, 5);

		for (int line = 0; line < notice.lines.length; ++line) {
			int lineWidth = UiHelper.measureText(notice.lines[line], 2);
			textWidth = Math.max(textWidth, lineWidth);
		}

		if (notice.detail != null) {
			textWidth = Math.max(textWidth, UiHelper.measureText(notice.detail, 3));
		}

		int width = Math.min(maxWidth, textWidth + 52);
		int x = Game.centerX - width / 2;
		long age = now - notice.shownAt;
		// Slides in over 220 ms, starting up to 22 px higher.
		long slide = age >= 220L ? 0L : (220L - age) / 10L;
		int top = y - (int) slide;
		ColorUtil.fillTranslucentRect(graphics, x + 2, top + 3, width - 4, height, 805965612);
		UiDrawing.fillGradientRoundRect(graphics, x, top, width, height, 12, color, darkColor);
		int iconSize = Math.min(height - 12, 30);
		int iconX = x + 8;
		int iconY = top + (height - iconSize) / 2;
		UiDrawing.fillRoundRect(graphics, iconX, iconY, iconSize, iconSize, iconSize / 2, 16777215);
		int glyphSize = iconSize * 3 / 5;
		VectorIcons.drawIcon(graphics, icon, iconX + (iconSize - glyphSize) / 2, iconY + (iconSize - glyphSize) / 2, glyphSize, color, 16777215);
		Fonts.shadowEnabled = false;
		int textX = iconX + iconSize + 8;
		int available = width - (textX - x) - 8;
		int titleY = top + 6;
		// The repeat count joins the title line.
		UiHelper.drawText(graphics, title + (notice.count > 1 ? "  ×" + notice.count : ""), textX, titleY, 5, accent, 0);
		int textY = titleY + titleHeight;

		for (int line = 0; line < notice.lines.length; ++line) {
			UiHelper.drawText(graphics, UiHelper.truncateText(notice.lines[line], 2, available), textX, textY + line * lineHeight, 2, 16777215, 0);
		}

		if (notice.detail != null) {
			String detail = UiHelper.truncateText(notice.detail, 3, available);
			UiHelper.drawText(graphics, detail, textX, textY + rows * lineHeight + 1, 3, accent, 0);
		}

		int remaining = notice.remainingMs(now);
		if (remaining > 0) {
			graphics.setColor(16777215);
			graphics.fillRect(x + 12, top + height - 3, Math.max(1, (width - 24) * remaining / Math.max(1, notice.durationMs)), 2);
		}

		TouchRegions.addRegionTranslated(graphics, x, top, width, height, closeAction, "thong-bao-bieu-ngu");
		return top + height;
	}

	/**
	 * Picks a glyph id for a slot notice from keywords; kind 1 always gets 49. The keyword groups
	 * are tested in the order written and the first match wins; if none matches, kind 2 gets 47
	 * and other kinds 52.
	 */
	static int classify(String text, int kind) {
		if (kind == 1) {
			return 49;
		} else {
			String lower = text.toLowerCase();
			if (lower.indexOf("album") < 0 && lower.indexOf("chụp") < 0 && lower.indexOf("sưu tầm") < 0 && lower.indexOf("bộ sưu tập") < 0) {
				if (lower.indexOf("nhiệm vụ") >= 0) {
					return 2;
				} else if (lower.indexOf(" xu") >= 0 || lower.startsWith("xu") || lower.indexOf("lượng") >= 0 || lower.indexOf("tiền") >= 0) {
					return 46;
				} else if (lower.indexOf("không") < 0 && lower.indexOf("chưa") < 0 && lower.indexOf("hết") < 0 && lower.indexOf("đầy") < 0) {
					return lower.indexOf("nhận") < 0 && lower.indexOf("dùng") < 0 && lower.indexOf("mặc") < 0 && lower.indexOf("tháo") < 0 && lower.indexOf("nhặt") < 0 ? (kind == 2 ? 47 : 52) : 52;
				} else {
					return 48;
				}
			} else {
				return 45;
			}
		}
	}

	/**
	 * Shows the banner on the game screen for 6 s after setBanner accepts it, then clears it.
	 * Alpha stays 96 for 5 s and fades linearly over the last second, e.g. age 5500 gives 48; the
	 * text color switches once alpha reaches 48 or less.
	 */
	static void paintBanner(Graphics graphics) {
		if (banner != null) {
			long age = System.currentTimeMillis() - bannerTime;
			if (age > 6000L) {
				banner = null;
			} else if (Game.currentScreen == Game.world) {
				Game.resetGraphics(graphics);
				int alpha = age > 5000L ? (int) ((6000L - age) * 96L / 1000L) : 96;
				int width = Math.min(Game.screenWidth - 240, UiHelper.measureText(banner, 3) + 16);
				String shown = UiHelper.truncateText(banner, 3, width - 12);
				int height = UiHelper.getFontHeight(3) + 4;
				int top = Game.screenHeight - WidgetDraw.marginBottom - height - 4;
				ColorUtil.fillTranslucentRect(graphics, Game.centerX - width / 2, top, width, height, alpha << 24 | 0x101828);
				UiHelper.drawTextCentered(graphics, shown, Game.centerX, top, height, 3, alpha > 48 ? 16777215 : 13159896, 2);
			}
		}
	}
}

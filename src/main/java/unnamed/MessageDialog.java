package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends BaseScreen2 {

	static MessageDialog instance;
	String title;
	String message;
	int type;
	String[] buttonLabels;
	int [] buttonTypes;
	Action [] buttonActions;
	Action cancelAction;
	Action[] buttonHandlers;
	Action defaultHandler;
	boolean singleButton;
	final ScrollState scroller = new ScrollState();
	String[] wrappedLines;
	String wrappedSource;
	int wrappedWidth;
	private static long animStart;
	private static long lastFrame;

	static final String[] hopNutImages = { "hop-nut-0", "hop-nut-1", "hop-nut-2", "hop-nut-3" };
	static int hoverIndex = -1;
	static int iconSlot = -1;
	public static final int[] buttonBounds = new int[4];
	static int iconType = 47; 
	static int iconColor = 0x2D8FD6;
	static boolean iconPulse;

	public static MessageDialog getInstance(){
		if(instance==null)
			instance = new MessageDialog();
		return instance;
	}


	public static boolean showButtons(String[] lines, MenuItem accept, MenuItem alt, MenuItem decline) {
        StringBuffer msg = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            if (lines[i] != null && lines[i].length() > 0) {
                msg.append(msg.length() > 0 ? " " : "").append(lines[i].trim());
            }
        }
        Vector vector = new Vector();
        Vector actions = new Vector();
        MenuItem[] input = { decline, alt, accept };
        for (int i = 0; i < input.length; i++) {
            MenuItem item = input[i];
            if (item != null && item.label != null && item.label.length() != 0) {
                int count = 0;
                for (int j = 0; j < actions.size(); j++) {
                    if (actions.elementAt(j) == item.action) {
                        count = 1;
                    }
                }
                if (count == 0) {
                    vector.addElement(item.label);
                    actions.addElement(item.action);
                }
            }
        }
        String[] labels = new String[vector.size()];
        int[] styles = new int[vector.size()];
        Action[] handlers = new Action[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            labels[i] = (String) vector.elementAt(i);
            handlers[i] = (Action) actions.elementAt(i);
            styles[i] = i == vector.size() - 1 ? 2 : 4;
        }
        MenuItem selected = decline;
        Action fallback = selected != null && selected.action != null ? selected.action : vector.size() == 1 ? handlers[0] : null;
        showDialog(null, msg.toString(), vector.size() > 1 ? 3 : 0, labels, styles, handlers, fallback);
        return true;
	}

	public static void show(String title, String message) {
		showDialog(title, message, 0, new String [] {"OK"}, new int [] { 0x2 }, new Action[] { null }, (Action) null);
	}

	/** One-button message of a type (2: "Không thực hiện được"), titled from the text. */
	public static void show(String message, int type) {
		showDialog(null, message, type, new String [] {"OK"}, new int [] { 0x2 }, new Action[] { null }, (Action) null);
	}

	public static void showDialog(String title, String message, int type, String[] labels, int[] buttonTypes, Action[] actions, Action cancelAction) {
		MessageDialog dialog = MessageDialog.getInstance();
		dialog.title = (title == null || title.length() == 0) ? resolveTitle(message, type) : title;
		dialog.message = message == null ? "" : message;
		dialog.type = type;
		dialog.buttonLabels = labels;
		dialog.buttonTypes = buttonTypes;
		dialog.buttonActions = actions;
		dialog.cancelAction = cancelAction;
		dialog.leftCommand = null;
		dialog.centerCommand = null;
		dialog.rightCommand = null;
		dialog.scroller.setPosition(0);
		int count = labels == null ? 0 : labels.length;
		dialog.buttonHandlers = new Action[count];
		for (int i = 0; i < count; i++) {
			dialog.buttonHandlers[i] = new IndexedButtonAction(i);
		}
		dialog.defaultHandler = new CancelButtonAction();
		dialog.singleButton = count <= 1;
		dialog.cancelable = true;
		dialog.open();
	}

	static String resolveTitle(String message, int type) {
		String text = message == null ? "" : message.toLowerCase();
		if(type == 0){
			if (text.indexOf("tiến hoá thành") >= 0 || text.indexOf("tiến hóa thành") >= 0)
				return "Tiến hoá!";
			if (text.indexOf("lên cấp") >= 0)
				return "Lên cấp!";
			if (text.indexOf("hoàn thành nhiệm vụ") >= 0)
				return "Hoàn thành nhiệm vụ";
			if (text.indexOf("giftcode") >= 0 && text.indexOf("thành công") >= 0)
				return "Đổi quà thành công";
			if (text.indexOf("bảo trì") >= 0)
				return "Bảo trì máy chủ";
		}
		return getDefaultTitle(type);
	}

	static String getDefaultTitle(int type) {
		switch (type) {
			case 1: return "Lưu ý";
			case 2: return "Không thực hiện được";
			case 3: return "Xác nhận";
			default: return "Thông báo";
		}
	}

	static int getTypeColor(int type) {
		switch (type) {
			case 1: return 0xF39A2B;
			case 2: return 0xE8412C;
			case 3: return 0x1FB5A8;
			default: return 0x1FB5A8;
		}
	}

	void closeWith(Action action) {
		if (Game.dialog == this)
			Game.dialog = null;
		Game.onDialogClosed();
		if (action != null)
			action.run();
	}



	public void paint(Graphics graphics) {
		Game.resetGraphics(graphics);
		int dialogWidth = computeWidth(title, message, buttonLabels, 0);
		int bodyWidth = dialogWidth - 2 * getBorderWidth();
		if (wrappedLines == null || !message.equals(wrappedSource) || wrappedWidth != dialogWidth) {
			wrappedLines = wrapText(message, bodyWidth  );
			wrappedSource = message;
			wrappedWidth = dialogWidth;
		}
		showFromText(title, message, type);
		drawBody(graphics, dialogWidth, title, getTypeColor(type), wrappedLines, null, buttonLabels, buttonTypes, buttonHandlers, cancelable ? defaultHandler : null, singleButton, scroller, hopNutImages);
	}

	public static int getBorderWidth() {
		return UiHelper.isLargeScreen() ? 10 : 7;
	}

	public static int getDialogWidth() {
		int screenW = WidgetDraw.contentRight() - WidgetDraw.contentLeft();
		int widthPercent = !UiHelper.isLargeScreen() ? 40 : (Game.screenWidth * 10 > Game.screenHeight * 16 ? 50 : 62);
		int maxW = Math.min(screenW - 16, Math.max(getMinDialogWidth(), Game.screenWidth * widthPercent / 100));
		return maxW;
	}

	static int getMinDialogWidth() {
		return UiHelper.isLargeScreen() ? 200 : 140;
	}

	public static int getMaxDialogWidth() {
		int screenW = WidgetDraw.contentRight() - WidgetDraw.contentLeft();
		return Math.min(getMinDialogWidth(), screenW - 16);
	}

	public static int getMaxDialogHeight() {
		int screenH = WidgetDraw.contentBottom() - WidgetDraw.contentTop();
		return screenH * 7 / 10;
	}

	static int getLineHeight() {
		int fontMetrics = UiHelper.getFontHeight(2 ) + 1;
		int ratioSize = (int) ((UiHelper.getFontSize(2) * 1.45f) + 0.5f);
		return Math.max(fontMetrics, ratioSize);
	}

	static int getButtonWidth(String label) {
		int minWidth = UiHelper.isLargeScreen() ? 90 : 48;
		int padding = UiHelper.isLargeScreen() ? 32 : 20;
		return Math.max(minWidth, UiHelper.measureText(label, 1) + padding);
	}

	static int computeWidth(String title, String message, String[] labels, int minimumWidth) {
		int padding = getBorderWidth();
		int margin = 2 * padding;
		int spacing = WidgetDraw.gapSize();
		int lineHeight = UiHelper.getLineHeight();
		int titleWidth = UiHelper.measureText(title == null ? "" : title, 0) + lineHeight * 2 + 16;
		int messageWidth = 0;

		int start;
		if (message != null) {
			for (start = 0; start <= message.length(); ++start) {
				int nextlineIndex = message.indexOf('\n', start);
				if (nextlineIndex < 0) {
					nextlineIndex = message.length();
				}

				messageWidth = Math.max(messageWidth, UiHelper.measureText(message.substring(start, nextlineIndex), 2 ));
				start = nextlineIndex;
			}
		}

		int totalWidth = messageWidth + margin + 2 + (iconSlot >= 0 ? getScrollbarSpace() : 0);
		int naturalWidth = Math.max(Math.max(titleWidth, totalWidth), minimumWidth + margin);
		if (labels != null && labels.length > 0) {
			start = 0;

			for (int i = 0; i < labels.length; ++i) {
				start += getButtonWidth(labels[i]) + (i > 0 ? spacing : 0);
			}

			naturalWidth = Math.max(naturalWidth, start + margin);
		}

		return Math.max(getMaxDialogWidth(), Math.min(getDialogWidth(), naturalWidth ));
	}

	static void showFromText(String title, String message, int type) {
		String text = (title == null ? "" : title) + " " + (message == null ? "" : message);
		text = text.toLowerCase();
		if (type == 2) {
			setIcon(49, 0xE8412C, false);
		} else if (type == 1 ||  text.indexOf("mất kết nối") >= 0 || text.indexOf("bảo trì") >= 0) {
			setIcon(48, 0xF39A2B, false);
		} else if (text.indexOf("tiến hoá") >= 0 || text.indexOf("tiến hóa") >= 0) {
			setIcon(6, 0x8E5BD8, false);
		} else if (text.indexOf("chúc mừng") >= 0 || text.indexOf("hoàn thành") >= 0 || text.indexOf("thành công") >= 0
				|| text.indexOf("phần thưởng") >= 0 || text.indexOf("nhận được") >= 0) {
			setIcon(27, 0xF2B705, false);
		} else if (text.indexOf("sự kiện") >= 0) {
			setIcon(6, 0xF2B705, false);
		} else {
			setIcon(47, 0x2D8FD6, false);
		}
	}

	public static void setIcon(int typeId, int color, boolean centered) {
		iconType = typeId;
		iconColor = color;
		iconPulse = centered;
	}

	static int getIconBoxSize() {
		return UiHelper.isLargeScreen() ? 30 : 22;
	}

	static int getIconInnerSize() {
		return UiHelper.isLargeScreen() ? 14 : 10;
	}

	static int getHeaderHeight() {
		int minBoxMargin = getIconBoxSize() / 2 + 4 + UiHelper.getFontHeight(0);
		int buttonHalfHeight = 2 + Math.max(TouchRegions.minTouchSize, UiHelper.isLargeScreen() ? 24 : 16) + WidgetDraw.gapSize();
		return Math.max(minBoxMargin + 4, buttonHalfHeight);
	}

	public static int[] drawDialog(Graphics graphics, int dialogWidth, int contentHeight, String title, Action closeAction, boolean hasOverlay) {
		long now = System.currentTimeMillis();
		// restart the open animation when the dialog was not drawn recently
		if (now - lastFrame > 300) {
			animStart = now;
		}
		lastFrame = now;
		int t = (int) Math.min(140, now - animStart);

		Game.resetGraphics(graphics);

		ColorUtil.fillTranslucentRect(graphics, 0, 0, Game.screenWidth, Game.screenHeight, 0x101828 | ((40 + t * 60 / 140) * 115 / 100) << 24);

		if (hasOverlay && closeAction != null) {
			TouchRegions.addRegionTranslated(graphics, 0, 0, Game.screenWidth, Game.screenHeight, closeAction, "nen-ngoai");
		}

		int padding = getBorderWidth();
		int iconSize = getIconBoxSize();
		int headerHeight = getHeaderHeight();
		int maxHeight = getMaxDialogHeight();
		int neededHeight = headerHeight + contentHeight + padding;
		int dialogHeight = Math.min(maxHeight - iconSize / 2, neededHeight);
		int availableWidth = WidgetDraw.contentRight() - WidgetDraw.contentLeft();
		int dialogX = WidgetDraw.contentLeft() + (availableWidth - dialogWidth) / 2;

		int availableHeight = WidgetDraw.contentBottom() - WidgetDraw.contentTop() - dialogHeight - iconSize / 2;
		int dialogY = WidgetDraw.contentTop() + availableHeight / 2 + iconSize / 2;
		// slide in from slightly below during the animation
		int offsetY = dialogY + (140 - t) * 6 / 140;

		buttonBounds[0] = dialogX;
		buttonBounds[1] = dialogY - iconSize / 2;
		buttonBounds[2] = dialogWidth;
		buttonBounds[3] = dialogHeight + iconSize / 2;
		int cornerRadius = getIconInnerSize();
		ColorUtil.fillTranslucentRect(graphics, dialogX + 2, offsetY + 5, dialogWidth - 4, dialogHeight, 0x18101828);

		UiDrawing.fillRoundRect(graphics, dialogX - 1, offsetY + 2, dialogWidth + 2, dialogHeight + 1, cornerRadius + 1, 0xD5DBE6);
		UiDrawing.fillRoundRect(graphics, dialogX, offsetY, dialogWidth, dialogHeight, cornerRadius, 0xFFFFFF);

		Fonts.panelDrawn = true;

		int iconX = dialogX + dialogWidth / 2;
		int iconY = offsetY;
		long elapsed = now - animStart;
		// celebratory icons bounce once
		if ((iconType == 27 || iconType == 6) && elapsed < 520) {
			int j = (int) (Math.sin(Math.PI * elapsed / 520) * 5);
			iconY -= j;
		}
		UiDrawing.fillRoundRect(graphics, iconX - iconSize / 2 - 3, iconY - iconSize / 2 - 3, iconSize + 6, iconSize + 6, iconSize / 2 + 3, 0xFFFFFF);
		int color = iconColor;
		if (iconPulse) {
			UiDrawing.fillGradientRoundRect(graphics, iconX - iconSize / 2, iconY - iconSize / 2, iconSize, iconSize, iconSize / 2, UiDrawing.lerpColor(color, 0xFFFFFF, 7, 8), UiDrawing.lerpColor(color, 0xFFFFFF, 5, 7));
		} else {
			UiDrawing.fillGradientRoundRect(graphics, iconX - iconSize / 2, iconY - iconSize / 2, iconSize, iconSize, iconSize / 2, UiDrawing.lerpColor(color, 0xFFFFFF, 1, 4), UiDrawing.lerpColor(color, 0, 1, 8));
		}

		int iconGlyphSize = iconSize * 3 / 5;
		VectorIcons.drawIcon(graphics, iconType, iconX - iconGlyphSize / 2, iconY - iconGlyphSize / 2, iconGlyphSize, iconPulse ? color : 0xFFFFFF, iconPulse ? UiDrawing.lerpColor(color, 0xFFFFFF, 6, 8) : color);
		iconType = 47;
		iconColor = 0x1FB5A8;
		iconPulse = false;

		int titleY = offsetY + iconSize / 2 + 4;
		String displayTitle = UiHelper.truncateText(title == null ? "" : title, 0, dialogWidth - 2 * padding - 24);
		UiHelper.drawText(graphics, displayTitle, iconX, titleY, 0, 0x24323F, 2);

		if (closeAction != null) {
			int closeButtonSize = Math.max(TouchRegions.minTouchSize, UiHelper.isLargeScreen() ? 24 : 16);
			WidgetDraw.drawRoundItemState(graphics, dialogX + dialogWidth - closeButtonSize - 2, offsetY + 2, closeButtonSize, closeAction, false);
		}

		return new int[] {dialogX, offsetY, dialogWidth, dialogHeight, offsetY + headerHeight, dialogX + padding, dialogWidth - 2 * padding};
	}

	static int[] drawBody(Graphics graphics, int dialogWidth, String message, int type, String[] lines, int[] customX, String[] buttonLabels, int[] buttonTypes, Action[] buttonActions, Action closeAction, boolean hasOverlay, ScrollState scroller, String[] buttonImages) {
		UiHelper.getLineHeight();
		int lineHeight = getLineHeight();
		int buttonRowHeight = getButtonRowHeight();
		int padding = getBorderWidth();
		int firstLineExtra = customX == null ? 0 : customX[0];
		int messageHeight = lines.length * lineHeight + firstLineExtra;
		int buttonsHeight = buttonLabels != null && buttonLabels.length != 0 ? buttonRowHeight + padding : 0;
		int contentHeight = messageHeight + buttonsHeight + padding;
		int[] dialogRect = drawDialog(graphics, dialogWidth, contentHeight, message, closeAction, hasOverlay);
		int dialogX = dialogRect[0];
		int dialogY = dialogRect[1];
		int dialogHeight = dialogRect[3];
		int headerHeight = getHeaderHeight();
		int visibleMessageHeight = Math.min(messageHeight, dialogHeight - (headerHeight + 2 * padding + buttonsHeight));
		int contentX = dialogX + padding;
		int contentY = dialogRect[4] + 2;
		int contentWidth = dialogWidth - 2 * padding;
		int iconX = -1;
		hoverIndex = -1;
		if (iconX >= 0) {
			int iconSize = Math.min(18, lineHeight + 4);
			VectorIcons.drawIcon(graphics, iconX, contentX, contentY, iconSize, type, 0xFFFDF8);
			contentX += iconSize + 8;
			contentWidth -= iconSize + 8;
		}
		int horizontalScroll;
		if (visibleMessageHeight < messageHeight && scroller != null) {
			scroller.setViewport(graphics, contentX, contentY, contentWidth, visibleMessageHeight, messageHeight);
			scroller.handleDrag();

			horizontalScroll = scroller.getPosition();
			graphics.setClip(contentX, contentY, contentWidth, visibleMessageHeight);
			int firstVisibleIndex = Math.max(0, horizontalScroll / lineHeight);

			for (int j = firstVisibleIndex; j < lines.length; ++j) {
				int lineY = contentY + j * lineHeight - horizontalScroll;
				if (lineY > contentY + visibleMessageHeight) {
					break;
				}

				drawLine(graphics, lines[j], contentX, lineY, false);
			}

			graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			scroller.drawScrollBar(graphics, dialogX + dialogWidth - 7, contentY, visibleMessageHeight);
		} else {
			horizontalScroll = lines.length <= 1 ? 1 : 0;

			for (int j = 0; j < lines.length; ++j) {
				drawLine(graphics, lines[j], horizontalScroll != 0 ? contentX + contentWidth / 2 : contentX, contentY + j * lineHeight, horizontalScroll != 0);
			}
		}

		int messageEndY = contentY + Math.min(visibleMessageHeight, lines.length * lineHeight);
		if (buttonsHeight > 0) {
			drawButtons(graphics, dialogX, dialogY + dialogHeight - padding - buttonRowHeight, dialogWidth, buttonLabels, buttonTypes, buttonActions, buttonImages);
		}

		return new int[] {dialogX, dialogY, dialogWidth, dialogHeight, messageEndY};
	}

	public static int getButtonRowHeight() {
		return Math.max(TouchRegions.minTouchSize, UiHelper.isLargeScreen() ? WidgetDraw.minTileSize() : 17);
	}

	static int getScrollbarSpace() {
		return Math.min(18, getLineHeight() + 4) + 8;
	}

	static String[] wrapText(String text, int maxWidth) {
		if (text.indexOf('\n') < 0) {
			return UiHelper.wrapText(text, 2 , maxWidth, 200);
		} else {
			Vector vector = new Vector();
			int i = 0;

			while (i <= text.length()) {
				int newIndex = text.indexOf('\n', i);
				if (newIndex < 0) {
					newIndex = text.length();
				}

				String part = text.substring(i, newIndex).trim();
				i = newIndex + 1;
				if (part.length() != 0) {
					if (vector.size() > 0) {
						vector.addElement("");
					}

					// a short prefix before ':' becomes a heading line marked with \u0001
					int colonIndex = part.indexOf(':');
					String remaining = part;
					if (colonIndex > 0 && colonIndex < 48) {
						vector.addElement("\u0001" + part.substring(0, colonIndex).trim());
						remaining = part.substring(colonIndex + 1).trim();
					}

					if (remaining.length() > 0) {
						String[] wrapped = UiHelper.wrapText(remaining, 2 , maxWidth, 40);

						for (int k = 0; k < wrapped.length; ++k) {
							vector.addElement(wrapped[k]);
						}
					}
				}
			}

			String[] result = new String[vector.size()];
			vector.copyInto(result);
			return result;
		}
	}

	static void drawButtons(Graphics graphics, int dialogX, int startY, int dialogWidth, String[] buttons, int[] customX, Action[] handlers, String[] images) {
		int total = buttons.length;
		int dialogPadding = WidgetDraw.gapSize();
		int padding = getBorderWidth();
		int buttonHeight = getButtonRowHeight();
		int[] button = new int[total];
		int totalButtons = 0;

		for (int i = 0; i < total; ++i) {
			button[i] = UiHelper.isLargeScreen()
					? (dialogWidth - 2 * padding - (total - 1) * dialogPadding) / total
					: Math.min(getButtonWidth(buttons[i]), (dialogWidth - 2 * padding - (total - 1) * dialogPadding) / total);
			totalButtons += button[i] + (i > 0 ? dialogPadding : 0);
		}

		int startX = dialogX + (dialogWidth - totalButtons) / 2;

		for (int i = 0; i < total; ++i) {
			int buttonStyle = getButtonStyle(customX, i, total);
			String imageName = images != null && i < images.length ? images[i] : "hop-nut-" + i;
			drawButton(graphics, startX, startY, button[i], buttonHeight, buttons[i], buttonStyle, handlers[i], imageName);
			startX += button[i] + dialogPadding;
		}
	}

	public static void drawButton(Graphics graphics, int buttonX, int buttonY, int buttonWidth, int buttonHeight, String text, int style, Object action, String imageName) {
		WidgetDraw.drawLabelBox(graphics, buttonX, buttonY, buttonWidth, buttonHeight, text, style, action != null && WidgetDraw.isPointerInside(graphics, buttonX, buttonY, buttonWidth, buttonHeight));
		WidgetDraw.drawItemClipped(graphics, buttonX, buttonY, buttonWidth, buttonHeight, action, imageName);
	}

	static int getButtonStyle(int[] customX, int index, int totalButtons) {
		int style = customX == null ? index == totalButtons - 1 ? 1 : 4 : customX[index];
		if (style != 2 && style != 0) {
			if (style == 5) {
				return 5;
			}

			return style == 1 ? 1 : 4;
		} else {
			return 1;
		}
	}

	static void drawLine(Graphics graphics, String line, int lineX, int lineY, boolean center) {
		if (line.length() > 0 && line.charAt(0) == '\u0001') {
			UiHelper.drawText(graphics, line.substring(1), lineX, lineY, 1, 0x24323F, center ? 2 : 0);
		} else {
			UiHelper.drawText(graphics, line, lineX, lineY, 2 , 0x24323F, center ? 2 : 0);
		}

	}

	public void onHide() {

	}

	public void handleKey(int i) {
		int count = buttonLabels == null ? 0 : buttonLabels.length;
		switch (i) {
		case -5:
		case 10:
		case 13:
			closeWith(count > 0 ? buttonActions[count - 1] : cancelAction);
			break;
		case -7:
		case -6:
		case 27:
			if (cancelable)
				closeWith(cancelAction);
			break;
		case -1:
		case 2:
			scroller.scrollBy(-20);
			break;
		case -2:
		case 8:
			scroller.scrollBy(20);
			break;
		}

	}


}

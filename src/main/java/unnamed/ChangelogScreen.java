/*
 * Shows one shared full-screen panel of scrollable text: a version line followed by the UTF-8
 * resource /GHI_CONG.txt, word-wrapped to the panel width. open() records the screen to paint
 * underneath, resets scrolling and calls show(). paintScreen builds the wrapped lines through
 * loadLines when needed, recomputes maxScroll from them, and draws the visible rows and a
 * scrollbar. onUpdate turns keys and pointer drags into targetScroll and eases scrollOffset toward
 * it within 0..maxScroll. maxScroll is only set while painting, so scrolling stays at 0 until the
 * first paint.
 */
package unnamed;

import game.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ChangelogScreen extends GameScreen {
    private static ChangelogScreen instance;
    /**
     * Screen painted behind the panel, also exposed through getReturnScreen.
     */
    private BaseScreen returnScreen;
    /**
     * Wrapped rows, matched index for index by headingFlags; null until the first paint calls
     * loadLines.
     */
    private String[] lines;
    private boolean[] headingFlags;
    /**
     * Width the rows were wrapped for; -1 forces the first paint to wrap, and any later width
     * change re-wraps.
     */
    private int wrapWidth = -1;
    /**
     * Offset actually drawn; it eases toward targetScroll each update, except while dragging, when
     * both are set together.
     */
    private int scrollOffset;
    private int targetScroll;
    private int maxScroll;
    private boolean dragging;
    /**
     * Pointer Y and offset captured when a press begins, so the offset follows the pointer's total
     * movement.
     */
    private int dragStartY;
    private int dragStartScroll;

    public static ChangelogScreen getInstance() {
        if (instance == null) {
            instance = new ChangelogScreen();
        }
        return instance;
    }

    public static void open() {
        ChangelogScreen screen = getInstance();
        // Reopening while this screen is already current keeps the earlier return screen, so it
        // never points at itself.
        screen.returnScreen = Game.currentScreen == screen
                ? screen.returnScreen : Game.currentScreen;
        screen.targetScroll = 0;
        screen.scrollOffset = 0;
        screen.show();
    }

    private ChangelogScreen() {
        rightCommand = new MenuItem("Đóng", new ChangelogCloseAction(this));
    }

    /**
     * Skips a leading byte-order mark and decodes one-, two- and three-byte sequences. Every
     * carriage return is dropped, so CRLF text splits cleanly on newline. Any other lead byte, or
     * a sequence cut off by the end of the array, gives '?' and advances one byte. Example: 0xC3
     * 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
     */
    private static String decodeUtf8(byte[] bytes) {
        StringBuffer out = new StringBuffer(bytes.length);
        int i = 0;
        if (bytes.length >= 3
                && (bytes[0] & 0xFF) == 0xEF
                && (bytes[1] & 0xFF) == 0xBB
                && (bytes[2] & 0xFF) == 0xBF) {
            i = 3;
        }
        while (i < bytes.length) {
            int c = bytes[i] & 0xFF;
            if (c < 0x80) {
                i++;
            } else if ((c & 0xE0) == 0xC0 && i + 1 < bytes.length) {
                c = ((c & 0x1F) << 6) | (bytes[i + 1] & 0x3F);
                i += 2;
            } else if ((c & 0xF0) == 0xE0 && i + 2 < bytes.length) {
                c = ((c & 0x0F) << 12)
                        | ((bytes[i + 1] & 0x3F) << 6)
                        | (bytes[i + 2] & 0x3F);
                i += 3;
            } else {
                c = '?';
                i++;
            }
            if (c != '\r') {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    static String getVersion() {
        String v = null;
        try {
            v = GameMidlet.instance == null ? null
                    : GameMidlet.instance.getAppProperty("HTBB-Phien-Ban");
        } catch (Throwable ignored) {
            v = null;
        }
        // A missing MIDlet, a missing or empty property, or any exception gives "?".
        return v == null || v.length() == 0 ? "?" : v.trim();
    }

    private int getHorizontalMargin() {
        // At width 240 the margin is 4 on each side, so the content is 232 pixels wide.
        return Game.screenWidth > 260 ? 12 : 4;
    }

    private int getContentWidth() {
        return Game.screenWidth - 2 * getHorizontalMargin();
    }

    private int getContentHeight() {
        // Same inset paintScreen uses for the panel's top, applied again at the bottom; the
        // defaultHeight band is excluded too.
        int protectTop = Game.screenHeight > 260 ? 10 : 3;
        return Game.screenHeight - defaultHeight - 2 * protectTop;
    }

    private int getLineHeight() {
        return Fonts.regular.getHeight() + 1;
    }

    private void loadLines(int textWidth) {
        // Recording the width lets paintScreen tell when a rebuild is needed.
        wrapWidth = textWidth;
        byte[] data = SpriteCache.readResource("/GHI_CONG.txt");
        String text = data == null
                ? "# Ghi công\nKhông đọc được tệp ghi công trong bản cài đặt.\n"
                + "Xem ghi công đầy đủ trên trang web của game."
                : decodeUtf8(data);
        Vector textLines = new Vector();
        Vector headings = new Vector();
        String version = "Phiên bản " + getVersion()
                + " (bản " + 907 + ')';
        String[] versionLines = Fonts.regular.wrap(version, textWidth);
        for (int i = 0; i < versionLines.length; i++) {
            textLines.addElement(versionLines[i]);
            headings.addElement(Boolean.FALSE);
        }
        int start = 0;
        // Using <= lets a trailing newline produce one last empty segment, so "a\n" adds a blank
        // row after "a".
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            // A "# " line is a heading. The marker is removed, and a blank spacer row goes before
            // it unless it would be the first row.
            boolean heading = line.startsWith("# ");
            if (heading) {
                line = line.substring(2);
                if (textLines.size() > 0) {
                    textLines.addElement("");
                    headings.addElement(Boolean.FALSE);
                }
            }
            // Runs of blank lines collapse to one blank row: "a\n\n\nb" gives "a", "", "b".
            if (line.length() == 0) {
                if (textLines.size() > 0
                        && ((String) textLines.lastElement()).length() > 0) {
                    textLines.addElement("");
                    headings.addElement(Boolean.FALSE);
                }
            } else {
                // Headings wrap 10 pixels narrower to leave room for the accent bar and the extra
                // indent they get when drawn.
                String[] wrapped = Fonts.regular.wrap(
                        line, textWidth - (heading ? 10 : 0));
                for (int i = 0; i < wrapped.length; i++) {
                    textLines.addElement(wrapped[i]);
                    headings.addElement(heading ? Boolean.TRUE : Boolean.FALSE);
                }
            }
        }
        lines = new String[textLines.size()];
        headingFlags = new boolean[textLines.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = (String) textLines.elementAt(i);
            headingFlags[i] = ((Boolean) headings.elementAt(i)).booleanValue();
        }
    }

    public void paintScreen(Graphics syso) {
        Game.resetGraphics(syso);
        // With the world or no return screen, the standard background is painted. Any other return
        // screen is repainted underneath the panel.
        if (returnScreen == Game.world || returnScreen == null) {
            Background.getInstance().paintBackground(syso);
        } else if (returnScreen != null) {
            returnScreen.paintScreen(syso);
        }

        Game.resetGraphics(syso);
        int x = getHorizontalMargin();
        int y = Game.screenHeight > 260 ? 10 : 3;
        int width = getContentWidth();
        int height = getContentHeight();
        UiDrawing.drawPanel(syso, x, y, width, height);
        UiDrawing.drawTitleBar(syso, x + 4, y + 4, width - 8, 16, "Giấy phép");

        // Text starts below the 16-pixel title bar. textWidth leaves room for the left inset and
        // for the scrollbar at the right edge.
        int contentY = y + 24;
        int contentHeight = height - 30;
        int textWidth = width - 26;
        if (lines == null || wrapWidth != textWidth) {
            loadLines(textWidth);
        }

        int lineHeight = getLineHeight();
        // Example: 50 rows of 14 pixels in a 200-pixel area give maxScroll 700 - 200 = 500.
        maxScroll = lines.length * lineHeight - contentHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }

        syso.setClip(x + 4, contentY, width - 8, contentHeight);
        // Only rows in view are drawn: from the row under the offset, as many as fit plus two for
        // rows cut at either edge.
        int firstLine = scrollOffset / lineHeight;
        int lastLine = firstLine + contentHeight / lineHeight + 2;
        if (lastLine > lines.length) {
            lastLine = lines.length;
        }
        for (int i = firstLine; i < lastLine; i++) {
            int lineY = contentY + i * lineHeight - scrollOffset;
            // A failure drawing one row is caught so the remaining rows still draw.
            try {
                // Heading rows get an accent bar, text 6 pixels further right than body rows, and
                // a 1-pixel underline as wide as the text. Empty rows draw nothing.
                if (headingFlags[i]) {
                    UiDrawing.fillRoundRect(
                            syso, x + 7, lineY + 3, 4, lineHeight - 6, 1, 0x00E8312B);
                    Fonts.regular.drawString(syso, lines[i], x + 15, lineY, 0);
                    syso.setColor(0x00B4BDCA);
                    syso.fillRect(x + 15, lineY + lineHeight - 1,
                            Fonts.regular.stringWidth(lines[i]), 1);
                } else if (lines[i].length() > 0) {
                    Fonts.regular.drawString(syso, lines[i], x + 9, lineY, 0);
                }
            } catch (Throwable ignored) {
            }
        }
        Game.resetGraphics(syso);
        syso.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if (maxScroll > 0) {
            // The thumb is the visible fraction of the track, at least 10 pixels. With
            // contentHeight 200 and maxScroll 500 it is 40000 / 700 = 57 pixels, and it moves over
            // the other 143 pixels in proportion to scrollOffset / maxScroll.
            int thumbHeight = contentHeight * contentHeight
                    / (maxScroll + contentHeight);
            if (thumbHeight < 10) {
                thumbHeight = 10;
            }
            int thumbY = contentY + ((contentHeight - thumbHeight)
                    * scrollOffset / maxScroll);
            UiDrawing.fillRoundRect(syso, x + width - 8, contentY,
                    3, contentHeight, 1, 0x00D9F1EE);
            UiDrawing.fillRoundRect(syso, x + width - 8, thumbY,
                    3, thumbHeight, 1, 0x001FB5A8);
        }
        super.paintScreen(syso);
    }

    public void onUpdate() {
        int step = getLineHeight();
        // A page is the text area (content height minus 30 pixels of chrome) less one row, so one
        // row stays in view across a page move.
        int pageStep = getContentHeight() - 30 - step;
        // Keys 8 and 2 are read while held and move one row per update; keys 6 and 4 act once per
        // press and move a page.
        if (Game.keyHeld[8]) {
            targetScroll += step;
        }
        if (Game.keyHeld[2]) {
            targetScroll -= step;
        }
        if (Game.isKeyPressed(6)) {
            targetScroll += pageStep;
        }
        if (Game.isKeyPressed(4)) {
            targetScroll -= pageStep;
        }
        // Presses in the bottom band, twice defaultHeight tall, do not drag.
        if (Game.pointerPressed && Game.pointerY < Game.screenHeight - defaultHeight * 2) {
            if (!dragging) {
                dragging = true;
                dragStartY = Game.pointerY;
                dragStartScroll = scrollOffset;
            }
            // Moving the pointer up 30 pixels from the press point raises both values by 30, with
            // no easing.
            targetScroll = dragStartScroll + dragStartY - Game.pointerY;
            scrollOffset = targetScroll;
        } else {
            dragging = false;
        }
        if (targetScroll > maxScroll) {
            targetScroll = maxScroll;
        }
        if (targetScroll < 0) {
            targetScroll = 0;
        }
        if (scrollOffset != targetScroll) {
            // Moves a third of the remaining gap, at least one pixel. From 0 toward 100 it goes
            // 33, 55, 70, … and ends in single-pixel steps that land exactly.
            int diff = (targetScroll - scrollOffset) / 3;
            if (diff == 0) {
                diff = targetScroll > scrollOffset ? 1 : -1;
            }
            scrollOffset += diff;
        }
        // Clamped again because a re-wrap can lower maxScroll below the current offset.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        super.onUpdate();
    }

    static BaseScreen getReturnScreen(ChangelogScreen screen) {
        return screen.returnScreen;
    }

    /**
     * Passing null makes the next getInstance build a fresh screen.
     */
    static ChangelogScreen setInstance(ChangelogScreen screen) {
        ChangelogScreen.instance = screen;
        return screen;
    }
}

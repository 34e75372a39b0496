package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a popup dialog: a header line with an optional icon, a scrolling body and up
 * to three buttons. Each text line may start with a digit giving its kind.
 */
public final class DialogRenderer {
    /**
     * Bounded cache of marked lines. It is emptied once it holds more than 600 entries, so old
     * marks are lost.
     */
    private static final Hashtable seenTexts = new Hashtable();
    /**
     * The exact class of a plain MenuItem, for isButton to tell it apart from subclasses.
     */
    private static final Class commandClass = new MenuItem("", null).getClass();

    /** True for subclasses of {@link MenuItem}, false for plain MenuItem instances. */
    public static boolean isButton(final Object o) {
        return o instanceof MenuItem && o.getClass() != commandClass;
    }
    private static String lastText = null;
    private static String[] lines = new String[0];
    private static int[] lineKinds = new int[0];
    public static final int[] dialogBounds = new int[4];
    /**
     * Up to 80 hit rectangles {x, y, w, h} per frame. Any beyond that are dropped by addHitArea.
     */
    public static final int[][] hitAreas = new int[80][4];
    /**
     * Four slots, though drawDialog fills at most three.
     */
    public static final int[][] buttonAreas = new int[4][4];
    public static int hitCount = 0;
    public static int buttonCount = 0;
    /**
     * Counts drawDialog calls; nothing here resets it.
     */
    public static int drawCount = 0;

    /**
     * Marks a line so that parsing joins it to the previous line when both have the
     * same kind.
     */
    public static void markSeen(final String text) {
        if (text == null) return;
        // Clearing everything, rather than evicting single entries, keeps the table bounded
        // without tracking order.
        if (seenTexts.size() > 600) seenTexts.clear();
        // Stored with Â folded to â.
        seenTexts.put(text.replace('\u00C2', '\u00E2'), Boolean.TRUE);
    }

    private static void parseLines(final String text) {
        final String t = (text == null) ? "" : text;
        // Parsing is cached by text. The first call still parses because "" never equals the
        // initial null.
        if (t.equals(lastText)) return;
        final Vector ls = new Vector();
        final Vector kinds = new Vector();
        int s = 0;
        // Using <= also reads the text after the last newline. The loop ends once s passes the
        // length, so empty text runs a single empty pass.
        while (s <= t.length()) {
            int e = t.indexOf('\n', s);
            if (e < 0) e = t.length();
            final String raw = t.substring(s, e);
            String line = raw;
            s = e + 1;
            // Blank lines, and lines that are only a kind digit, produce no entry.
            if (line.length() == 0) continue;
            int kind = 0;
            // Only one leading digit is read, so kinds run 0..9. A line without a digit has kind
            // 0.
            if (line.charAt(0) >= '0' && line.charAt(0) <= '9') {
                kind = line.charAt(0) - '0';
                line = line.substring(1);
            }
            line = line.trim();
            if (line.length() == 0) continue;
            // A marked line joins the previous line when both have the same kind.
            if (ls.size() > 0 && seenTexts.containsKey(raw.replace('\u00C2', '\u00E2'))
                    && ((Integer) kinds.elementAt(ls.size() - 1)).intValue() == kind) {
                ls.setElementAt(ls.elementAt(ls.size() - 1) + " " + line, ls.size() - 1);
            } else {
                ls.addElement(line);
                kinds.addElement(new Integer(kind));
            }
        }
        lines = new String[ls.size()];
        lineKinds = new int[ls.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = (String) ls.elementAt(i);
            lineKinds[i] = ((Integer) kinds.elementAt(i)).intValue();
        }
        // Stored only after both arrays are rebuilt.
        lastText = t;
    }

    /**
     * Parses a line that starts with "Giá" and has the form "label: amount currency"
     * into {label including the colon, currency index, amount}; null when the line
     * does not match.
     */
    static Object[] parseRow(final String line) {
        final int c = line.indexOf(": ");
        // Both the ": " separator and the "Giá" prefix are required. Only the first ": " counts.
        if (c < 0 || !line.startsWith("Giá")) return null;
        // Example: "Giá X: 1,200 N", where N is currency 2's name, gives {"Giá X:", 2, "1,200"}.
        final String str = line.substring(c + 2).trim();
        // The longest matching currency name wins.
        int cur = -1;
        int len = 0;
        // Assumes CurrencyHelper names exactly five currencies, indexes 0..4.
        for (int i = 0; i < 5; i++) {
            final String n = CurrencyHelper.getName(i);
            if (n.length() > len && str.endsWith(" " + n)) { cur = i; len = n.length(); }
        }
        if (cur < 0) return null;
        final String num = str.substring(0, str.length() - len).trim();
        if (num.length() == 0) return null;
        // Only digits, '.', ',' and '-' are allowed, in any order. The amount stays a String.
        for (int i = 0; i < num.length(); i++) {
            final char ch = num.charAt(i);
            if (!((ch >= '0' && ch <= '9') || ch == '.' || ch == ',' || ch == '-')) return null;
        }
        return new Object[] { line.substring(0, c + 1), new Integer(cur), num };
    }

    /** Text color for a line kind; kinds outside 1..5 use the default dark color. */
    static int colorFor(final int cur) {
        if (cur <= 0 || cur >= 6) return 0x24323F;
        return UiDrawing.lerpColor(ColorResolver.getColor(cur), 0, 2, 5);
    }

    private static void addHitArea(final int x, final int y, final int w, final int h) {
        // Areas past the 80th are silently ignored.
        if (hitCount < hitAreas.length) {
            hitAreas[hitCount][0] = x; hitAreas[hitCount][1] = y; hitAreas[hitCount][2] = w; hitAreas[hitCount][3] = h;
            hitCount++;
        }
    }

    /**
     * Draws one popup: header text next to an optional icon, an optional icon row and
     * the body, then the button row. Returns {x, y, w, h, scrollMax}.
     */
    public static int[] drawDialog(
        final Graphics g, final String text, final byte[] icons,
        final MenuItem buttonItem, final MenuItem cItem, final MenuItem bItem, final MenuItem aItem,
        int scroll
    ) {
        // Parsing happens before the counters reset, so lines[] and lineKinds[] describe this text
        // for the rest of the method.
        Game.beginFrame(g);
        parseLines(text);
        hitCount = 0;
        buttonCount = 0;
        drawCount++;

        // ── geometry ───────────────────────────────────────────────────
        final boolean wide = UiHelper.isLargeScreen();
        final int usable = WidgetDraw.contentRight() - WidgetDraw.contentLeft();
        // Example: usable 400, narrow screen: min(320, 300) = 300. Usable 180: max(144, 180) =
        // 180, so narrow areas get up to 200 px.
        final int dWidth = Math.max(Math.min(usable * 80 / 100, wide ? 340 : 300), Math.min(usable, 200));
        final int pad = 10;

        // Icon header: the dialog's icon next to its title line.
        final int iconSize = (buttonItem != null) ? (wide ? 34 : 28) : 0;
        // Line 0 is always the header, wrapped to at most 3 lines. Body lines start at index 1.
        final String[] headerWrap = UiHelper.wrapText(
            (lines.length > 0) ? lines[0] : "", 0,
            dWidth - pad * 2 - (iconSize > 0 ? iconSize + 8 : 0), 3
        );
        final int lineHeight = UiHelper.getFontHeight(0) + 1;
        final int headerHeight = Math.max(iconSize, headerWrap.length * lineHeight);
        final int headerPanel = pad + headerHeight + 6;

        // The scrolling middle: the icon row + the remaining body lines.
        final int bodyWidth = dWidth - pad * 2;
        final int bodyFontHeight = UiHelper.getFontHeight(2) + 2;
        // Price rows are at least 18 px tall, even with a smaller font.
        final int rowHeight = Math.max(bodyFontHeight, 18);
        final int iconsHeight = (icons != null && icons.length > 0) ? 22 : 0;
        // {String[] wrapped body line, Integer color}, or {String label, Integer currency, String amount}
        // when the line is a price row.
        final Vector bodyLines = new Vector();
        int bodyHeight = iconsHeight;
        for (int i = 1; i < lines.length; i++) {
            final Object[] row = parseRow(lines[i]);
            if (row != null) {
                bodyLines.addElement(row);
                bodyHeight += rowHeight;
                continue;
            }
            // Each body line wraps to at most 40 lines.
            final String[] wrapped = UiHelper.wrapText(lines[i], 2, bodyWidth, 40);
            bodyLines.addElement(new Object[] { wrapped, new Integer(colorFor(lineKinds[i])) });
            bodyHeight += wrapped.length * bodyFontHeight;
        }

        // The button row: one button per non-empty label, deduplicated.
        final MenuItem[] buttons = new MenuItem[3];
        int buttonTotal = 0;
        // Buttons are ordered a, b, c. Duplicates are found by identity, not by label.
        final MenuItem[] map = { aItem, bItem, cItem };
        for (int i = 0; i < map.length; i++) {
            final MenuItem m = map[i];
            if (m == null || m.label == null || m.label.length() <= 0) continue;
            boolean dup = false;
            for (int j = 0; j < buttonTotal; j++) dup |= (buttons[j] == m);
            if (!dup) buttons[buttonTotal++] = m;
        }

        final int buttonHeight = wide ? 32 : 26;
        final int buttonsPanel = (buttonTotal > 0) ? (buttonHeight + pad + 6) : pad;

        // Size to content, but grow only as far as the panel allows; anything beyond
        // scrolls inside the middle.
        final int panelHeight = WidgetDraw.panelHeight();
        int bodyVisible = bodyHeight;
        int dHeight = headerPanel + 1 + 6 + bodyHeight + buttonsPanel;
        if (dHeight > panelHeight) {
            // Example: panel 200, header 50, buttons 42, body 300 gives 399. The visible body
            // becomes 300 - 199 = 101 and the dialog 200. It never shrinks below one row, so a
            // tall header can still overflow.
            bodyVisible = Math.max(rowHeight, bodyHeight - (dHeight - panelHeight));
            dHeight = headerPanel + 1 + 6 + bodyVisible + buttonsPanel;
        }
        final int scrollMax = Math.max(0, bodyHeight - bodyVisible);
        // Only the local copy is clamped. Callers use the returned scrollMax to clamp their own
        // value.
        if (scroll > scrollMax) scroll = scrollMax;
        if (scroll < 0) scroll = 0;

        final int x = WidgetDraw.contentLeft() + (usable - dWidth) / 2;
        // Vertically centred. This goes negative when the dialog is taller than the content area.
        final int y = WidgetDraw.contentTop() + (WidgetDraw.contentBottom() - WidgetDraw.contentTop() - dHeight) / 2;

        // Same x, y, w, h as the first four returned values, kept for hit testing between frames.
        dialogBounds[0] = x; dialogBounds[1] = y; dialogBounds[2] = dWidth; dialogBounds[3] = dHeight;

        // Every draw rebuilds the dialog, including the background.
        UiHelper.drawBackground(g);
        WidgetDraw.drawDialogFrame(g, x, y, dWidth, dHeight);

        // ── header: accent rule + icon + title ─────────────────────────
        UiDrawing.fillRoundRect(g, x + pad, y + 3, dWidth - pad * 2, 3, 1,
            (lines.length > 0 && lineKinds[0] > 0) ? ColorResolver.getColor(lineKinds[0]) : 0x1FB5A8);
        // Light well behind the header icon.
        int textX = x + pad;
        final int textY = y + pad;
        if (iconSize > 0) {
            final int cx = x + pad + iconSize / 2;
            final int cy = textY + headerHeight / 2;
            UiDrawing.fillRoundRect(g, cx - iconSize / 2, cy - iconSize / 2, iconSize, iconSize, 10, 0xEEF3F6);
            // Errors while drawing the icon are ignored; the graphics state is reset after.
            try { buttonItem.paint(g, cx, cy); } catch (final Throwable t) {}
            Game.beginFrame(g);
            textX += iconSize + 8;
        }

        int ty = textY + (headerHeight - headerWrap.length * lineHeight) / 2;
        for (int i = 0; i < headerWrap.length; i++) {
            UiHelper.drawText(g, headerWrap[i], textX, ty, 0, 0x24323F, 0);
            addHitArea(textX, ty, UiHelper.measureText(headerWrap[i], 0), lineHeight);
            ty += lineHeight;
        }

        // ── separator + scrolling body ─────────────────────────────────
        final int dividerY = y + headerPanel;
        g.setColor(0xDFE6EB);
        g.fillRect(x + pad, dividerY, dWidth - pad * 2, 1);
        final int bodyTop = dividerY + 1 + 6;

        // Everything drawn into the body is clipped to the visible body height.
        g.setClip(x + 1, bodyTop, dWidth - 2, bodyVisible);
        int rowY = bodyTop - scroll;
        if (iconsHeight > 0) {
            for (int i = 0; i < icons.length; i++) {
                // Icons sit in 22 px slots, each with an 18 px well centred 9 px in.
                final int slotLeft = x + pad + 9 + i * 22;
                final int ry = rowY + 10;
                UiDrawing.fillRoundRect(g, slotLeft - 9, ry - 9, 18, 18, 9, 0xE2E9EE);
                // An icon id of -1 leaves an empty well.
                if (icons[i] != -1) Assets.drawIcon(g, icons[i], slotLeft, ry);
            }
            rowY += iconsHeight;
        }
        for (int l = 0; l < bodyLines.size(); l++) {
            final Object[] ln = (Object[]) bodyLines.elementAt(l);
            if (ln[0] instanceof String) {
                final String name = (String) ln[0];
                final int cur = ((Integer) ln[1]).intValue();
                final String num = (String) ln[2];
                // Price row: label, currency icon, then the amount.
                final int coin = wide ? 16 : 14;
                final int dx = x + pad;
                UiHelper.drawText(g, name, dx, rowY + (rowHeight - UiHelper.getFontHeight(1)) / 2,
                    1, 0x687887, 0);
                final int numX = dx + UiHelper.measureText(name, 1) + 5;
                CurrencyHelper.drawIcon(g, cur, numX, rowY + (rowHeight - coin) / 2, coin);
                final int textX2 = numX + CurrencyHelper.iconWidth(coin) + 3;
                UiHelper.drawText(g, num, textX2, rowY + (rowHeight - UiHelper.getFontHeight(4)) / 2,
                    4, 0x24323F, 0);
                final int rowW = textX2 + UiHelper.measureText(num, 4) - dx;
                // Hit area for the visible part of the row.
                if (rowY + rowHeight > bodyTop && rowY < bodyTop + bodyVisible) {
                    final int vt = Math.max(rowY, bodyTop);
                    addHitArea(dx, vt, rowW, Math.min(rowY + rowHeight, bodyTop + bodyVisible) - vt);
                }
                rowY += rowHeight;
                continue;
            }
            final String[] wrapped = (String[]) ln[0];
            final int color = ((Integer) ln[1]).intValue();
            for (int i = 0; i < wrapped.length; i++) {
                // Only lines that are at least partly visible are drawn and registered.
                if (rowY + bodyFontHeight > bodyTop && rowY < bodyTop + bodyVisible) {
                    UiHelper.drawText(g, wrapped[i], x + pad, rowY + 1, 2, color, 0);
                    // Cap each row's hit area to the visible viewport when scrolled.
                    final int visTop = Math.max(rowY, bodyTop);
                    final int visBot = Math.min(rowY + bodyFontHeight, bodyTop + bodyVisible);
                    addHitArea(x + pad, visTop, UiHelper.measureText(wrapped[i], 2), visBot - visTop);
                }
                rowY += bodyFontHeight;
            }
        }
        // Reset the graphics state before drawing the rest.
        Game.beginFrame(g);

        // A scrollbar makes "there is more down here" visible.
        if (scrollMax > 0) {
            // Example: visible 100, total 300 gives a bar of 33 px. At scroll 100 of 200 the thumb
            // sits (100 - 33) * 100 / 200 = 33 px down.
            final int barHeight = Math.max(10, bodyVisible * bodyVisible / Math.max(1, bodyHeight));
            final int thumb = (bodyVisible - barHeight) * scroll / Math.max(1, scrollMax);
            UiDrawing.fillRoundRect(g, x + dWidth - 5, bodyTop + thumb, 3, barHeight, 1, 0xA3AEB8);
        }

        // ── button row ─────────────────────────────────────────────────
        if (buttonTotal > 0) {
            final int buttonGap = 8;
            final int buttonsY = y + dHeight - pad - buttonHeight;
            g.setColor(0xDFE6EB);
            g.fillRect(x + pad, buttonsY - 6, dWidth - pad * 2, 1);

            // Example: width 300 with three buttons gives (280 - 16) / 3 = 88 px. Width is capped
            // at 130 px, or 150 on wide screens.
            final int buttonWidth = Math.min((dWidth - pad * 2 - (buttonTotal - 1) * buttonGap) / buttonTotal, wide ? 150 : 130);
            int bx = x + (dWidth - (buttonTotal * buttonWidth + (buttonTotal - 1) * buttonGap)) / 2;
            for (int i = 0; i < buttonTotal; i++) {
                // The last of several buttons gets style 1, the others style 4.
                int role = (i == buttonTotal - 1 && buttonTotal > 1) ? 1 : 4;
                // A lone button keeps style 4.
                if (buttonTotal == 1) role = 4;
                // buttonAreas[i] lines up with buttons[i] in the same a, b, c order.
                WidgetDraw.drawLabeledItem(g, bx, buttonsY, buttonWidth, buttonHeight, buttons[i].label, role, buttons[i], "ct-nut-" + i);
                if (buttonCount < buttonAreas.length) {
                    buttonAreas[buttonCount][0] = bx; buttonAreas[buttonCount][1] = buttonsY;
                    buttonAreas[buttonCount][2] = buttonWidth; buttonAreas[buttonCount][3] = buttonHeight;
                    buttonCount++;
                }
                bx += buttonWidth + buttonGap;
            }
        }
        return new int[] { x, y, dWidth, dHeight, scrollMax };
    }
}

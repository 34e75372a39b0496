package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text styles. No font image ships, so each style draws with the MIDP system font in its own
 * colour, with a dark outline drawn first for the outlined styles. Anchors: 0 left, 1 right,
 * 2 centre, always with y at the top of the line.
 */
public class Fonts {
    /** Dark text on light panels. */
    public static final Fonts regular = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x24323F, -1);
    /** Secondary lines under a regular line. */
    public static final Fonts small = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x5E6A80, -1);
    public static final Fonts bold = new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x24323F, -1);
    /** Plain dark copy that callers draw one pixel off, under a light style. */
    public static final Fonts shadow = new Fonts(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x121828, -1);
    /** Outlined name colours, indexed like the MapLabels name kinds: 0 white, 1 team, 2 own, 3 titled, 4 others. */
    public static final Fonts[] fonts = {
        new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF, 0x121828),
        new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xEEF3FF, 0x121828),
        new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFEDB8, 0x121828),
        new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFB47A, 0x121828),
        new Fonts(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFA898, 0x121828)};
    /** White outlined text: titles on banners, buttons, HUD and world text. */
    public static final Fonts light = fonts[0];
    /** Large banner title. */
    public static final Fonts big = new Fonts(Font.STYLE_BOLD, Font.SIZE_LARGE, 0xFFFFFF, 0x121828);

    /** Set when a panel frame has been drawn; PanelRenderer/UiDrawing pick their highlight colour by it. */
    public static boolean panelDrawn;
    /** Turns the outlines of the outlined styles off while false. */
    public static boolean shadowEnabled = true;

    private final Font font;
    private final int color;
    private final int outline;

    private Fonts(int style, int size, int color, int outline) {
        this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
        this.color = color;
        this.outline = outline;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (s == null || s.length() == 0) return;
        int a = Graphics.TOP | (anchor == 1 ? Graphics.RIGHT : anchor == 2 ? Graphics.HCENTER : Graphics.LEFT);
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        g.setFont(font);
        if (outline >= 0 && shadowEnabled) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, a);
            g.drawString(s, x + 1, y, a);
            g.drawString(s, x, y - 1, a);
            g.drawString(s, x, y + 1, a);
        }
        g.setColor(color);
        g.drawString(s, x, y, a);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    public int stringWidth(String s) {
        return s == null ? 0 : font.stringWidth(s);
    }

    public int getHeight() {
        return font.getHeight();
    }

    /** Breaks at '\n' and between words; a word wider than the width is cut. Never empty. */
    public String[] wrap(String text, int width) {
        Vector lines = new Vector();
        String rest = text == null ? "" : text;
        while (true) {
            int nl = rest.indexOf('\n');
            String para = nl < 0 ? rest : rest.substring(0, nl);
            do {
                int n = para.length();
                while (n > 1 && stringWidth(para.substring(0, n)) > width) {
                    int sp = para.lastIndexOf(' ', n - 1);
                    n = sp > 0 ? sp : n - 1;
                }
                lines.addElement(para.substring(0, n).trim());
                para = para.substring(n).trim();
            } while (para.length() > 0);
            if (nl < 0) break;
            rest = rest.substring(nl + 1);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // Other names the callers use for the same members.
    public void drawText(Graphics g, String s, int x, int y, int anchor) { drawString(g, s, x, y, anchor); }
    public void draw(Graphics g, String s, int x, int y, int anchor) { drawString(g, s, x, y, anchor); }
    public void drawAligned(Graphics g, String s, int x, int y, int anchor) { drawString(g, s, x, y, anchor); }
    public int getWidth(String s) { return stringWidth(s); }
    public int width(String s) { return stringWidth(s); }
    public int measure(String s) { return stringWidth(s); }
    public int textWidth(String s) { return stringWidth(s); }
    public int measureWidth(String s) { return stringWidth(s); }
    public int height() { return getHeight(); }
    public int lineHeight() { return getHeight(); }
    public int getLineHeight() { return getHeight(); }
    public String[] wrapText(String text, int width) { return wrap(text, width); }
    public String[] split(String text, int width) { return wrap(text, width); }
    public String[] splitLines(String text, int width) { return wrap(text, width); }
}

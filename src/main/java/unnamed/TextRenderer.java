/*
 * Defines a pluggable text backend. When TextRenderer.instance is set, GraphicsText measures and
 * draws through it; when it is null, bitmap fonts are used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer {
    public static TextRenderer instance;

    public abstract int getFontHeight(float size);

    public abstract int getTextWidth(String text, float size, int style);

    public abstract void drawText(Graphics g, String text, int x, int y, float size, int style, int color, int align);

    /**
     * The try hooks return false, or do nothing, by default, so callers such as
     * GraphicsText.drawCross draw their own fallback.
     */
    public boolean tryDrawPanel(Graphics g, int x, int y, int w, int h, int bgColor) {
        return false;
    }

    public boolean tryDrawSegments(Graphics g, float[] seg, int ox, int oy, int border, int highlight, int shadow) {
        return false;
    }

    public boolean tryDrawBox(Graphics g, int x, boolean filled, int y, int w, int h, boolean outerBorder) {
        return false;
    }

    public void tryDrawCross(Graphics g, int cx, int cy, int armLen, int arrowLen, int accent) {
    }

    public void reset() {
    }
}

/*
 * Pluggable text renderer: a subclass stored in instance measures and draws text. Each tryDraw
 * method returns false here, so callers fall back to their own Graphics drawing unless a subclass
 * overrides it and returns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextBackend {
public static TextBackend instance;
public abstract int getHeightForSize(float sz);
public abstract int measureWidth(String s, float sz, int style);
public abstract void drawText(Graphics g, String s, int x, int y, float sz, int style, int color, int align);
public boolean tryDrawCross(Graphics g, int x, int y, int sz, int color, int thick) {
    return false;
}
public boolean tryDrawGauge(Graphics g, float[] gauges, int x, int y, int color, int w, int h) {
    return false;
}
public boolean tryDrawIcon(Graphics g, float[] path, int x, int y, int size, int fgColor, int altColor) {
    return false;
}
public boolean tryDrawSpecial(Graphics g, int op, boolean active, int x, int y, int color, boolean thick) {
    return false;
}
public void reset() {
}
}

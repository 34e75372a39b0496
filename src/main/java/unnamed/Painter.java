/*
 * Abstract screen painter with one shared static current slot; hasCurrent reports whether one is
 * installed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for screen painters.
 */
public abstract class Painter {

    public static Painter current = null;

    public abstract void paintWithAlpha(Graphics g, float alpha);

    public abstract void paint(Graphics g);

    public static boolean hasCurrent() {
        return current != null;
    }
}

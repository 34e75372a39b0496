/*
 * Base class with empty update, draw and key hooks for subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget
{
    public void update()
    {
    }

    public void draw(Graphics g, int x, int y)
    {
    }
    public void onKey( int k){}
}

/*
 * Sprite whose kind indexes two static tables: iconIndexes, offset by 8000 to choose the IconCache
 * icon drawn raised by steps, and names. isAlive always returns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class IconListItem extends MovingSprite
{
    public static String[] names = {""};
    public static byte[] iconIndexes = new byte[1];

    public void paint(Graphics g)
    {
        IconCache.drawIcon(g, (short) (iconIndexes[kind] + 8000), x, y - steps);
    }

    public String getName()
    {
        return names[kind];
    }

    public boolean isAlive()
    {
        return true;
    }
}

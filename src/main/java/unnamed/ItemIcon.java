/*
 * Icon record drawn according to its type: types 3, 4, 6 and 12 each fetch an image from a
 * different source keyed by id, and any other type draws nothing. Any exception during lookup or
 * drawing is caught and logged with the type and id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemIcon
{
    public byte type;
    public byte quantity = 1;
    public int id;
    public String name;
    public String[] names;

    public void draw(Graphics g, int x, int y)
    {
        try
        {
            switch (type)
            {
                case 3:
                    IconRegistry.draw(g, Assets.findItem(0, id).iconIndex, x, y);
                    break;

                case 4:
                    Assets.drawSprite(g, Player2.slots[id].sprite, x, y, 3);
                    break;

                case 6:
                    Assets.drawImage(g, Assets.getTemplate((short) id).icon, x, y);
                    break;

                case 12:
                    IconRegistry.draw(g, (short) (id + 7500), x, y);
                    break;
            }
        }
        catch (Exception ex)
        {
            Log.log(type + " ::::ASD " + id);
        }
    }

    public String[] getNames()
    {
        // Never returns null: when names is unset it wraps the single name in a one-element array.
        return names == null ? new String[]{name} : names;
    }
}

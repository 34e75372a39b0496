/*
 * Holds a text with a title, two colour bytes that default to -1, and a count; it has no
 * behaviour.
 */
package unnamed;

public class TextEntry {
    public String text = "";
    public String title = "";
    public byte colorA = -1;
    public byte colorB = -1;
    public int count = 0;
}

/*
 * Plain pair of an integer key and a text label, with no behaviour.
 */
package unnamed;

public class KeyedLabel {
    public int key;
    public String label;

}

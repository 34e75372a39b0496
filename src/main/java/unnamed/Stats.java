/*
 * Plain mutable record of position, size, depth, flags, weight and kind; the two-argument
 * constructor sets only x and y.
 */
package unnamed;

public class Stats {
    public int x;
    public int y;
    public int width;
    public int height;
    public int depth;
    public int flags = 0;
    public int weight;
    public byte kind;
    public Stats() {
    }
    public Stats(int i, int j) {
        this.x = i;
        this.y = j;
    }
}

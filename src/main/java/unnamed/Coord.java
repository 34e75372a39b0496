/*
 * Plain point holder: x and y, an optional layer byte, and mode, speed, target and height fields
 * that start at 0, 1, -1 and -1000.
 */
package unnamed;

public class Coord {
    public int x;
    public int y;
    public byte layer;
    public short count;
    public byte mode = 0;
    public byte speed = 1;
    public short target = -1;
    public int defaultHeight = -1000;

    public Coord(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Coord(int x, int y, int layer) {
        this.x = x;
        this.y = y;
        this.layer = (byte) layer;
    }

    public Coord() {

    }

}

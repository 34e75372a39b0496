package unnamed;

/**
 * One cell of a Sprite2 frame: a part (source rectangle) drawn at an offset, mirrored when flip
 * is 1, in the base layer (0) or the overlay. As a Sprite2.registry entry, speed is the pause in
 * seconds between loops of that bank's animation.
 */
public class Cell {
    public short x;
    public short y;
    public byte partIndex;
    public byte flip;
    public byte layer;
    public byte speed;

    public Cell(short x, short y, byte partIndex) {
        this.x = x;
        this.y = y;
        this.partIndex = partIndex;
    }
}

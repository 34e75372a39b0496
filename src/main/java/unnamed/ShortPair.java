/*
 * Holds a column and row short, both set by the single constructor.
 */
package unnamed;

public class ShortPair {
    public short column;
    public short row;

    public ShortPair(short column, short row) {
        this.column = column;
        this.row = row;
    }

}

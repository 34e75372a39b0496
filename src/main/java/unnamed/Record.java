/*
 * Plain mutable data holder with public fields and no methods.
 */
package unnamed;

public class Record {

    public int left;
    public int top;
    public long timestamp;
    public short index;
    public short kind;
    public boolean done;
    public String name;
    public String description;
}

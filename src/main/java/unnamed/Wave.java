/*
 * Holds three vectors (items, pending, done), two counters and an owner actor. The constructor
 * only creates the three empty vectors.
 */
package unnamed;

import java.util.Vector;

public class Wave {

    public Vector items;
    public Vector pending;
    public Vector done;
    public int count;
    public int index;
    public Actor owner;

    public Wave() {
        this.items = new Vector();
        this.pending = new Vector();
        this.done = new Vector();
    }
}

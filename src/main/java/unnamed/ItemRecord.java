/*
 * Plain holder for an item's name, count and key; the three-argument constructor lowercases the
 * key.
 */
package unnamed;

public class ItemRecord {

    public String name;
    public int count;
    public String key;

    public ItemRecord() {
    }

    public ItemRecord(String name, String key, int count) {
        this.name = name;
        this.key = key.toLowerCase();
        this.count = count;
    }
}

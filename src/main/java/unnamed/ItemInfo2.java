/*
 * Plain mutable record of one item's data; the tasks shown read only typeId.
 */
package unnamed;

final class ItemInfo2 {
    int typeId;

    int quantity;

    int level;
    int durability;
    int price;
    boolean locked;
    String name;

    int[] stats;
    int[] values;
    boolean[] flags;
}

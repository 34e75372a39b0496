package unnamed;

/**
 * A stack of one material or gem type in the bag: the unit template id (see GameData.getUnit),
 * the server serial of the stack and how many it holds.
 */
public class GemSlot {
    public int typeId;
    public int serial;
    public int quantity;

    public GemSlot() {
    }

    public GemSlot(int typeId) {
        this.typeId = typeId;
    }

    public static void copy(GemSlot from, GemSlot to) {
        to.typeId = from.typeId;
        to.serial = from.serial;
        to.quantity = from.quantity;
    }
}

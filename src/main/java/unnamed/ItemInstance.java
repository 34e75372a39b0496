package unnamed;

/**
 * One material unit placed in the forge (PlayerState.forgeMaterials): the server serial of the
 * stack it came from and its unit type.
 */
public class ItemInstance {
    public int serial;
    public int typeId;

    public ItemInstance(int serial) {
        this.serial = serial;
    }
}

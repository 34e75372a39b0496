/*
 * Plain data holder for an item's stat bonuses, price, level requirement, weight, rarity,
 * enhancement, gem sockets and effects; it has no behaviour of its own.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ItemTemplate
{
    public String label;
    public short strength;
    public short agility;
    public short intelligence;
    public short vitality;
    public short spirit;
    public short luck;
    public short critRate;
    public short dodge;
    public int price;
    public byte requiredLevel;
    public short weight;
    public byte rarity;

    /**
     * Twenty display names in a fixed order, shared by all templates.
     */
    public static final String[] slotNames = {
        "áo", "Quần", "Nón", "Than lửa", "Hạt giống thần", "Bút", "Búa",
        "Cung", "Nhẫn", "Dây chuyền", "Giày", "Găng tay", "Phiến đá hệ",
        "Cuốc", "Giáp thú cưỡi", "Vòng chân", "Nón thú cưỡi", "Bàn đạp",
        "Yên cương", "Ruy băng",
    };

    public static Hashtable registry = new Hashtable();

    public short enhanceLevel = 0;
    /**
     * Ten gem slots are allocated whatever socketCount says.
     */
    public short[] gemSlots = new short[10];
    public byte socketCount = 0;
    public Vector effects = new Vector();
}

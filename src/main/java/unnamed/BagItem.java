package unnamed;

import java.util.Vector;

/**
 * One item the player holds (bag, equipment, shop entry). Its template is
 * GameData.itemInfo(templateId, templateVariant); effects holds its ItemEffect stat lines, which
 * arrive on request (infoRequested).
 */
public class BagItem {
    /** Server id of this copy. */
    public short id;
    public short templateId;
    public byte templateVariant;
    /** Potion or item type id, for items bought by type. */
    public byte typeId;
    public short count;
    public byte rarity;
    public byte upgradeLevel;
    /** Level needed to equip, when it differs from the template's; 0 for the template's. */
    public int levelOverride;
    /** Which of two equal slots the item goes in (type 8: 1 for slot 5). */
    public byte slotVariant;
    /** 1 when locked (cannot be sold or dropped). */
    public byte lockState;
    public boolean onSale;
    /** Rental time left; above 0 for a rented item. */
    public int rentTime;
    /** 1 for an item not looked at yet. */
    public byte newMark;
    public Vector effects = new Vector();
    public boolean infoRequested;
    public int gemTier;
    public boolean stackable;

    /** One result line of an enhancement: label and value. */
    public static String formatLine(String label, String value) {
        return label + ": " + value + "\n";
    }
}

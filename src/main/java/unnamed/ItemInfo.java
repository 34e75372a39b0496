package unnamed;

/**
 * Item template: what every copy of an item shares (name, type, icon, prices, level, texts).
 * Looked up by GameData.itemInfo and PokeBallManager.getItemById.
 */
public class ItemInfo {
    public short id;
    public String name = "";
    /** Equipment type; decides the slot it fits (see MenuPanel.categoryContains). */
    public int type;
    public short iconId = -1;
    public int requiredLevel;
    /** Gender the item is for; 0 for any. */
    public int genderReq;
    public int faction;
    public int rank;
    public int price;
    public int sellPrice;
    public int flags;
    public String description = "";
    public boolean usable;
    public int duration;
    public int power;
    public String[] details = new String[0];
    public int[] stats;
    public String skin;
    public boolean locked;
    public boolean hidden;
}

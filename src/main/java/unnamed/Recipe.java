package unnamed;

/** One craft recipe of CraftScreen's list. An empty lockReason means it can be crafted. */
public class Recipe {
    public short id;
    public short icon;
    public String name;
    public int rank;
    public int level;
    /** Upgrade stones one craft costs. */
    public int stoneCost;
    public String materialName;
    /** Material units needed, 0 for none. */
    public int materialNeeded;
    public short materialHeld;
    public int price;
    public int coreCount;
    /** The player picks an element before crafting. */
    public boolean needsElement;
    public String lockReason;
}

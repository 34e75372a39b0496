package unnamed;

/**
 * One decoration entry of DecorManager's list. state: 1 claimable, 2 owned, 3 worn; obtainType:
 * 1 claim, 2 craft, 3 buy.
 */
public class DecorItem {
    public String id;
    public int category;
    public int styleId;
    public String name;
    public int frame;
    public int iconId;
    public int state;
    public String sourceText;
    public String costText;
    public int obtainType;
    public String note;
}

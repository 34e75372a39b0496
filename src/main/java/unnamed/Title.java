package unnamed;

/**
 * One title (danh hiệu) of the title list (message -110, read by InventoryCache). kind is the
 * ownership state: 0 not unlocked, 1 unlocked, 2 unlocked and worn.
 */
public class Title {
    public short id;
    public String name;
    /** Stat line applied while worn. */
    public String statText;
    public String description;
    /** How to unlock it; shown for hidden and locked titles. */
    public String hint;
    public byte kind;
    public byte tier;
    public boolean hidden;
    public int progress;
    public int progressMax;
    /** Minutes left when the list arrived; 0 or less means no time limit. */
    public int expiresIn;
    /** Icon key (see InventoryCache.codeOf). */
    public String icon;
    public String soundName;
    public boolean isNew;
    /** When the list holding this title arrived (System.currentTimeMillis()). */
    public long receivedAt;

    /** Unlocked, permanently or with time left. */
    public boolean isTimed() {
        return kind != 0;
    }

    public boolean isEquipped() {
        return kind == 2;
    }

    /** Minutes left counted from receivedAt; -1 for a title without a time limit. */
    public int remainingMinutes() {
        if (expiresIn <= 0) return -1;
        long left = expiresIn - (System.currentTimeMillis() - receivedAt) / 60000L;
        return left < 0 ? 0 : (int) left;
    }
}

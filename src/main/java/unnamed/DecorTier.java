/*
 * Holds one catalogue tier: bonus values, selectable lines with labels and the current index, and
 * a cooldown counted from loadedAt, which readCatalog sets on arrival.
 */
package unnamed;

public final class DecorTier
{
    public String id;
    public String name;
    public String description;
    public int bonus;
    public int bonusCap;
    public int lineIndex;
    public int cooldownSeconds;
    public String[] lineIds;
    public String[] lineLabels;
    long loadedAt;
    
    public DecorTier() {
        super();
        this.id = "";
        this.name = "";
        this.description = "";
        this.lineIds = new String[0];
        this.lineLabels = new String[0];
    }
    
    public int getRemainingSeconds() {
        // cooldownSeconds minus whole seconds elapsed, floored at 0: 120 with 45 s elapsed gives
        // 75.
        final int elapsed = (int)((System.currentTimeMillis() - this.loadedAt) / 1000L);
        return Math.max(0, this.cooldownSeconds - elapsed);
    }
}

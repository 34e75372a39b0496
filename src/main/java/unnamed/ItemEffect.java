package unnamed;

/** One stat line of an item: stat id and value (a percentage for percent stats). */
public class ItemEffect {
    /** Stat labels by stat id, filled from the item data. */
    public static String[] labels = new String[0];
    /** Per-class stat labels (classLabels[classId][statId]), where a class names a stat its own way. */
    public static String[][] classLabels = new String[0][];
    /** Stat ids whose value is a percentage. */
    public static boolean[] percentStats = new boolean[0];

    public int statId;
    public int value;

    public ItemEffect() {
    }

    public ItemEffect(int statId, int value) {
        this.statId = statId;
        this.value = value;
    }

    public int getStatId() {
        return statId;
    }

    public int getValue() {
        return value;
    }

    public boolean isPercent() {
        return statId >= 0 && statId < percentStats.length && percentStats[statId];
    }

    /** The label put before the value, ending in ": "; a class's own label wins over the shared one. */
    public String describe(int classId) {
        String label = null;
        if (classId >= 0 && classId < classLabels.length && classLabels[classId] != null && statId >= 0 && statId < classLabels[classId].length)
            label = classLabels[classId][statId];
        if (label == null && statId >= 0 && statId < labels.length) label = labels[statId];
        return (label == null || label.length() == 0 ? "Chỉ số " + statId : label) + ": ";
    }
}

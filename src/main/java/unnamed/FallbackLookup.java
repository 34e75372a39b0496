package unnamed;

/**
 * Built-in skill texts of the five trainer classes (PlayerState.classId 0-4), by class and skill
 * index: name (SkillTable.skillNames), element (index into ColorUtil.elements) and a short
 * description (the skill's bonus label, SkillTable.bonusLabels). Out-of-range lookups give null
 * names, element 0 and empty descriptions.
 */
public final class FallbackLookup {
    /** Skill names by class, then skill index. */
    public static final String[][] names = SkillTable.skillNames;

    /** Element of each skill, parallel to names. */
    static final byte[][] types = {
        {0, 1, 1, 1, 0, 0, 1, 14, 1},
        {0, 4, 4, 7, 0, 0, 4, 4, 4},
        {0, 0, 15, 0, 0, 10, 0, 0, 16, 0, 0},
        {0, 2, 2, 2, 0, 2, 2, 2, 2, 0},
        {3, 3, 3, 3, 10, 3, 3, 3, 3}
    };

    private FallbackLookup() {
    }

    private static boolean has(String[][] table, int cls, int skill) {
        return cls >= 0 && cls < table.length && skill >= 0 && skill < table[cls].length;
    }

    public static String nameOf(int cls, int skill) {
        return has(names, cls, skill) ? names[cls][skill] : null;
    }

    public static int getSkillType(int cls, int skill) {
        return cls >= 0 && cls < types.length && skill >= 0 && skill < types[cls].length ? types[cls][skill] : 0;
    }

    public static String descriptionOf(int cls, int skill) {
        if (!has(SkillTable.bonusLabels, cls, skill)) return "";
        String label = SkillTable.bonusLabels[cls][skill].trim();
        return label.endsWith(":") ? label.substring(0, label.length() - 1) : label;
    }
}

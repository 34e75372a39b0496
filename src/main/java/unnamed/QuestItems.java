package unnamed;

/**
 * Task item tables, indexed like PlayerState.questItemCounts: display names and icon ids (drawn as
 * icon 8000 + id). Ids past either table show a generic name or no icon.
 */
public final class QuestItems {
    public static String[] names = new String[0];
    public static short[] icons = new short[0];
}

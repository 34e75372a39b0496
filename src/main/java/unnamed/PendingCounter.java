/*
 * Counts things waiting for the player's attention (quests, unread whispers, unspent points,
 * unlearned skills, an inventory cache count) and turns them into badge flags for tabs and menu
 * categories. Every has-method reduces to countPending(kind) > 0 for one or more kinds. remember
 * stores a per-player baseline for unlearned skills, so kind 5 later reports only growth past that
 * baseline.
 */
package unnamed;

import java.util.Vector;

public final class PendingCounter {
    public static final String[] categoryLabels = new String[]{"nhi" + "\u1ec7" + "m v" + "\u1ee5" + " m" + "\u1edb" + "i", "nhi" + "\u1ec7" + "m v" + "\u1ee5" + " \u0111" + "\u1ee7" + " \u0111" + "\u1ec3" + " tr" + "\u1ea3", "th" + "\u01b0" + " ch" + "\u01b0" + "a \u0111" + "\u1ecd" + "c", "\u0111" + "i" + "\u1ec3" + "m ti" + "\u1ec1" + "m n" + "\u0103" + "ng", "\u0111" + "i" + "\u1ec3" + "m k" + "\u1ef9" + " n" + "\u0103" + "ng", "chi" + "\u00eau m" + "\u1edb" + "i", "danh hi" + "\u1ec7" + "u m" + "\u1edb" + "i"};
    /**
     * Both stay -1 until remember runs, so kind 5 reports the full count before the first
     * snapshot.
     */
    private static int lastCount = -1;
    private static int lastPlayerId = -1;

    /**
     * Null when no world is loaded; each count that needs a player then gives 0.
     */
    static PlayerState getPlayer() {
        return Game.world == null ? null : Game.world.player;
    }

    /**
     * Kinds are 0 quests with state 0, 1 completable active quests, 2 unread whispers, 3 potential
     * points, 4 skill points, 5 unlearned skills and 6 cache count. Unknown kinds and
     * exceptions give 0.
     */
    public static int countPending(int kind) {
        // Any throw from the game systems, such as a null active quest list, yields 0 instead of
        // reaching the caller.
        try {
            PlayerState player = getPlayer();
            switch(kind) {
                case 0:
                    int taken = 0;
                    Vector quests = GameWorld.quests;

                    // A null quest list counts as no quests.
                    for(int i = 0; quests != null && i < quests.size(); ++i) {
                        if (((QuestDialog)quests.elementAt(i)).state == 0) {
                            ++taken;
                        }
                    }

                    return taken;
                case 1:
                    int completed = 0;
                    Vector active = QuestScreen.activeQuests();

                    for(int i = 0; i < active.size(); ++i) {
                        if (QuestScreen.isComplete((QuestDialog)active.elementAt(i))) {
                            ++completed;
                        }
                    }

                    return completed;
                case 2:
                    // Negative totals are clamped to 0, as for kinds 3, 4 and 6.
                    return Math.max(0, ChatManager.totalUnread());
                case 3:
                    return player == null ? 0 : Math.max(0, player.potentialPoints);
                case 4:
                    return player == null ? 0 : Math.max(0, player.skillPoints);
                case 5:
                    if (player == null) {
                        return 0;
                    }

                    int count = MenuPanel.countUnlearnedSkills(player.classId);
                    // Example: remember stored 3 for player 12; a later count of 3 gives 0, a
                    // count of 4 gives 4, and switching to player 15 gives that player's full
                    // count.
                    return lastPlayerId == player.id && count <= lastCount ? 0 : count;
                case 6:
                    return Math.max(0, InventoryCache.count);
                default:
                    return 0;
            }
        } catch (Throwable e) {
            return 0;
        }
    }

    public static boolean hasPending(int kind) {
        return countPending(kind) > 0;
    }

    /**
     * Without a player nothing is stored, so the previous baseline stays.
     */
    public static void remember() {
        PlayerState player = getPlayer();
        if (player != null) {
            lastPlayerId = player.id;
            lastCount = MenuPanel.countUnlearnedSkills(player.classId);
        }

    }

    public static boolean hasAnyPending() {
        return hasPending(0) || hasPending(1);
    }

    /**
     * Tab 0 checks completable quests (kind 1); any other tab checks state-0 quests (kind 0),
     * matching isPendingFor.
     */
    public static boolean hasOpposite(int activeTab) {
        return activeTab == 0 ? hasPending(1) : hasPending(0);
    }

    /**
     * Tab 0 flags completable quests; any other tab flags state-0 quests.
     */
    public static boolean isPendingFor(int activeTab, QuestDialog quest) {
        return quest == null ? false : (activeTab == 0 ? QuestScreen.isComplete(quest) : quest.state == 0);
    }

    public static boolean hasAnyUpgrade() {
        return hasPending(3) || hasPending(4) || hasPending(5) || hasPending(6);
    }

    public static boolean hasSpecial() {
        return hasPending(2);
    }

    /**
     * Categories 0 and 1 share potential points and cache count; 2 covers skill points and
     * unlearned skills; any other category is false.
     */
    public static boolean hasCategory(int category) {
        switch(category) {
            case 0:
            case 1:
                return hasPending(3) || hasPending(6);
            case 2:
                return hasPending(4) || hasPending(5);
            default:
                return false;
        }
    }

    /**
     * Target 0 checks skill points; any other target checks unlearned skills.
     */
    public static boolean hasEither(int target) {
        return target == 0 ? hasPending(4) : hasPending(5);
    }

    /**
     * Indexes 3 and up are always false; a negative count throws NegativeArraySizeException.
     */
    public static boolean[] getCategoryFlags(int count) {
        boolean[] result = new boolean[count];

        for(int i = 0; i < count; ++i) {
            result[i] = hasCategory(i);
        }

        return result;
    }
}

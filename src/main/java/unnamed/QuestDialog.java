package unnamed;

/**
 * A quest record. track: 0 main, 1 side, 2 team, 3 gate. state: 0 offered, 1 complete, 2 in
 * progress, 3 handed in. goalType 0 collects items (itemIds), 2 defeats monsters (monsterIds).
 * While shown in the NPC dialog, open is set.
 */
public class QuestDialog {
    public short id;
    public byte track;
    public String title = "";
    public byte state;
    public byte phase;
    public byte goalType;
    public int requiredLevel;
    public short startNpc = -1;
    public short endNpc = -1;
    /** NPC named as the hand-in point when it differs from endNpc; "" for none. */
    public String returnNpc = "";
    public short mapId = -1;
    /** Map of the NPC while this is the active quest. */
    public short activeMapId = -1;
    public String objective = "";
    public String reportText = "";
    public String note = "";
    public String rewards;
    public short[] itemIds;
    public int[] itemCurrent;
    public int[] itemRequired;
    public short[] monsterIds;
    public int[] monsterCurrent;
    public int[] monsterRequired;
    public boolean open;

    /** A gate (cửa ải) quest: rewards are collected in the notebook. */
    public boolean isGate() {
        return track == 3;
    }

    /** The quest has an objective of its own to show (otherwise only its report text). */
    public boolean isDone() {
        return objective != null && objective.length() > 0;
    }

    public void close() {
        open = false;
    }
}

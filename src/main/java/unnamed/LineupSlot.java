package unnamed;

/**
 * One quick slot of a lineup (PlayerState.quickSlots[lineup][slot]). type: -1 empty, 1 a skill
 * (skillId), 2 an item (itemId).
 */
public class LineupSlot {
    public int type = -1;
    public byte skillId;
    public int itemId;
    /** Skill setting (class) the skill id was assigned under. */
    public int setting;
    public boolean enabled;

    /** Puts a skill in the slot. */
    public void assign(int skill, int setting, boolean enabled) {
        type = 1;
        skillId = (byte) skill;
        itemId = 0;
        this.setting = setting;
        this.enabled = enabled;
    }

    public void setSkill(int skill) {
        type = 1;
        skillId = (byte) skill;
        itemId = 0;
    }

    public void setItem(int item) {
        type = 2;
        itemId = item;
        skillId = 0;
    }

    public void clear() {
        type = -1;
        skillId = 0;
        itemId = 0;
        enabled = false;
    }

    public int getSkillId() {
        return skillId;
    }

    public int getItemId() {
        return itemId;
    }
}

package unnamed;

/**
 * Skill numbers of the local trainer's class by skill and learnt level, from SkillTable's level
 * rows (PP cost = SkillTable.getBonusValue, cooldown = SkillTable.getDuration, range =
 * SkillTable.getLevelCap). Until those rows are loaded every value is 0 (getRange throws).
 */
public final class ShotCalc {
    private ShotCalc() {
    }

    /** PP a skill costs at a level. */
    public static int getPpCost(int skill, int level, int cls) {
        try {
            return SkillTable.getBonusValue(skill, level, cls);
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Range of a skill, in pixels (SkillTable's level-cap row, shown as "Tầm"). */
    public static int getRange(byte skill, byte cls) {
        return SkillTable.getLevelCap(skill, cls);
    }

    /** Cooldown of a skill at a level, in ms. */
    public static long getCooldown(byte skill, int cls, int level) {
        try {
            return SkillTable.getDuration(skill, (byte) cls, level);
        } catch (Throwable t) {
            return 0L;
        }
    }
}

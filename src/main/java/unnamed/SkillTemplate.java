package unnamed;

/**
 * Skill template holding a skill's properties.
 */
public class SkillTemplate {
	public SpriteRect[] frames;

	public byte level;

	public byte speed;

	public short attack;

	public short defense;

	public int experience;

	/**
	 * Defaults: count 1, target -1, flags 0. All other fields start as zero or null.
	 */
	public byte count = 1;

	public byte target = -1;

	public byte flags = 0;

}

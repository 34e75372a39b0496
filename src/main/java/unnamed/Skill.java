package unnamed;

/** A skill taught by the NPC teacher: skill index, name, price in coins, teacher's map. */
public class Skill {
    public int skillIndex;
    public String name = "";
    public int cost;
    public String description = "";
    public int mapId;
}

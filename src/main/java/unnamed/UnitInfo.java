/*
 * Plain record of one unit's stats and state, with kind codes 0 to 10 and a table of three team
 * colours, all set once in the static block.
 */
package unnamed;

public class UnitInfo {
    public byte type;
    public byte rank;
    public byte level;
    public byte state;
    public short posX;
    public short posY;
    public short width;
    public String name;
    public String description;
    public short health;
    public int score;
    public boolean alive;
    public byte target;
    public int cost;
    public boolean visible;
    public static byte KIND_NONE;
    public static byte KIND_PLAYER;
    public static byte KIND_ENEMY;
    public static byte KIND_ITEM;
    public static byte KIND_NPC;
    public static byte KIND_BOSS;
    public static byte KIND_TRAP;
    public static byte KIND_PROJECTILE;
    public static byte KIND_EFFECT;
    public static byte KIND_CHEST;
    public static byte KIND_DOOR;
    public static int[] TEAM_COLORS;

    public UnitInfo() {
        name = "";
        description = "";
        health = 0;
        score = 0;
        // target starts at -1, while the numeric and boolean fields not set here keep Java
        // defaults of zero or false.
        target = -1;
    }
    static {
        // The kind codes are non-final statics, so they can be reassigned at run time, and any
        // code comparing against them reads their current values.
        UnitInfo.KIND_NONE = 0;
        UnitInfo.KIND_PLAYER = 1;
        UnitInfo.KIND_ENEMY = 2;
        UnitInfo.KIND_ITEM = 3;
        UnitInfo.KIND_NPC = 4;
        UnitInfo.KIND_BOSS = 5;
        UnitInfo.KIND_TRAP = 6;
        UnitInfo.KIND_PROJECTILE = 7;
        UnitInfo.KIND_EFFECT = 8;
        UnitInfo.KIND_CHEST = 9;
        UnitInfo.KIND_DOOR = 10;
        UnitInfo.TEAM_COLORS = new int[]{7667443, 3334656, 16705024};
    }
}

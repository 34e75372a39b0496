package unnamed;

import java.util.Vector;

/**
 * The local trainer (Game.world.player): class, battle stats, HP/PP, skill and item cooldowns,
 * item counts, quick slots, and the bag lists that only the own player has (materials, special
 * items, quest item counts, the forge).
 */
public class PlayerState extends GroupState {
    /** Lineups of quick slots, quickSlots[lineup][slot]; null until loadQuickSlots. */
    public static LineupSlot[][] quickSlots;
    /** Material and gem stacks in the bag (GemSlot), apart from the locked ones. */
    public static Vector materials = new Vector();
    public static Vector lockedMaterials = new Vector();
    /** Special items (GemSlot). */
    public static Vector secondaryItems = new Vector();
    /** How many of each quest item the player holds. */
    public static int[] questItemCounts = new int[0];
    /** Materials placed in the forge (ItemInstance). */
    public static Vector forgeMaterials = new Vector();
    /** The class's skills by index; reward texts name them. */
    public static Skill[] skills = new Skill[0];

    public byte classId;
    public byte gender;
    public int maxHp;
    public int pp, maxPp;
    public short specialDefense, accuracy, evasion, critChance, critBonus;
    public int skillPoints;
    /** How many of each consumable item (by item id, see GameData.itemDefs) the player holds. */
    public int[] itemCounts = new int[0];
    /** Skill cooldowns by skill id: when each was last used and how long it lasts (ms). */
    public long[] cooldownStart = new long[16];
    public long[] cooldownDuration = new long[16];
    /** When each item was last used; its cooldown is GameData.itemDefs[id].duration. */
    public long[] itemUseTimes = new long[0];
    /** In an action of its own; no new attack starts meanwhile. */
    public boolean busy;
    public boolean stunned;
    /** The position must be sent again (after stopping in place). */
    public boolean needsRefresh;
    /** Set when the player starts play (StartGameplay). */
    public boolean ready;
    /** Steps still to walk; null when not walking a path. */
    public Vector path;
    /** The item placed in the forge. */
    public BagItem forgeItem;
    public String title;
    public int titleColor;
    public String followerName;
    public String mountDescription;
    public short mountIcon;
    /** Outfit parts hidden from view (OutfitMenu). */
    public int equipMask;
    /** Gem tier of the worn equipment; reward items are shown at it. */
    public int gemTier;
    public short leaderId = -1;
    public short groupId = -1;
    public int clanRank;
    public int pkValue;
    /** Event tokens; negative hides them. */
    public int tokens = -1;
    public String accountName;
    /** Character creation: the slot being filled and the character waiting for the server. */
    public int slotIndex, pendingId;

    /** Makes the quick slot lineups (three of five) and restores the ones saved for this player. */
    public void loadQuickSlots() {
        quickSlots = new LineupSlot[3][5];
        for (int i = 0; i < quickSlots.length; i++)
            for (int j = 0; j < quickSlots[i].length; j++) quickSlots[i][j] = new LineupSlot();
        SaveStorage.loadQuickSlots();
        // The server's layouts (-103/1) wait for these arrays.
        SlotLoadout.applySeeds();
    }

    /** Bag cells in use. */
    public int getBagCount() {
        return BagPanel.countItems();
    }

    public boolean isBagFull() {
        return getBagCount() >= SaveState.getLevelCap(this);
    }

    /** Insurance items (type ids below 5) placed in the forge. */
    public int insuranceCount() {
        int n = 0;
        for (int i = 0; i < forgeMaterials.size(); i++) if (((ItemInstance) forgeMaterials.elementAt(i)).typeId < 5) n++;
        return n;
    }

    /** Gems (type ids from 8, except 155 and 156) placed in the forge. */
    public int gemCount() {
        int n = 0;
        for (int i = 0; i < forgeMaterials.size(); i++) {
            int type = ((ItemInstance) forgeMaterials.elementAt(i)).typeId;
            if (type >= 8 && type != 155 && type != 156) n++;
        }
        return n;
    }

    public boolean hasForgeMaterial() {
        return forgeMaterials.size() > 0;
    }

    /** Standing on a water tile of the current map. */
    public boolean isOnWater() {
        if (TileMap.tileIds == null || TileMap.mapWidth <= 0) return false;
        int index = (y >> TileMap.tileShift) * TileMap.mapWidth + (x >> TileMap.tileShift);
        if (index < 0 || index >= TileMap.tileIds.length) return false;
        return FishingEffects.buildTileMask(new short[] {TileMap.tileIds[index]}, TileMap.mapId)[0];
    }

    /** Number of skills of the class. */
    public byte skillCount() {
        return (byte) skillLevels.length;
    }

    /** The player's own action is over; it may act again. */
    public void finishAction() {
        busy = false;
    }

    /** Off the map while it reloads: the player stops walking and is out of the world's actors. */
    public void leaveMap() {
        Game.world.walking = false;
        Game.world.actors.removeElement(this);
    }

    /** Back on the map after a reload. */
    public void enterMap() {
        if (!Game.world.actors.contains(this)) Game.world.actors.addElement(this);
    }
}

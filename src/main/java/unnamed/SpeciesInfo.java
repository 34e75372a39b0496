package unnamed;

/** What the Pokédex shows about one species (-121/5, asked for by PokeBallManager.requestSpeciesInfo). */
public class SpeciesInfo {
    public int id;
    public String name = "";
    public String description = "";
    /** Rarity name (PokeBallManager.rarityNames). */
    public String rarity = "";
    /** Base catch rate in tenths of a percent. */
    public int baseRate;
    public int encounterCount;
    public int defeatCount;
    public int evolvesFromId, evolvesToId;
    public String evolvesFromName = "", evolvesToName = "";
    public int evolveLevel;
    public boolean evolvesByTrade;
    /** Map names where it lives; habitatsLoaded once the server has looked them up. */
    public String[] habitats = new String[0];
    public boolean habitatsLoaded;
    public boolean hasShiny;
    public boolean shinyCaught;
    /** Six base stats, or null. */
    public int[] stats;
}

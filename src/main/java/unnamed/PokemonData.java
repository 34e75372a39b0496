package unnamed;

/** A creature of the player's box as the arena lists it (-109 kind 0), for its teams. */
public final class PokemonData {
    public int id;
    public int speciesId;
    public int rarityCode;
    /** Marked by the player; drawn with a mark. */
    public boolean marked;
    /** Percent shown after its power ("SM power · chance%"). */
    public int chance;
    /** Non-zero for a legendary, which the arena refuses. */
    public int legendFlag;
    public int power;
    /** Its types, -1 for none. */
    public final int[] typeIcons = {-1, -1, -1};
    public int rank;
    public String name = "";
}

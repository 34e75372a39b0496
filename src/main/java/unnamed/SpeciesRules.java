package unnamed;

/**
 * The built-in species roster, the Pokédex's source while the species table (ItemTable) has not
 * arrived: list holds the species in roster order, dexNumbers their dex numbers. Also the catch
 * rule for wild species.
 */
public final class SpeciesRules {
    public static SpeciesRules[] list;
    public static short[] dexNumbers = new short[0];

    public String name = "";

    /** A species that the table marks as not yet in the world can't be caught. */
    public static boolean isAllowed(int speciesId) {
        return speciesId > 0 && (!ItemTable.hasData() || ItemTable.hasFlag(speciesId));
    }
}

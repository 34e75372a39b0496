package unnamed;

/**
 * Pokemon species table — starters, evolution chains, names by type.
 */
public final class PokemonTable {

    // Starter Pokemon IDs per type
    public static final int[] starterIds = {4, 1, 133, 7, 172};

    // Evolution chains: [baseForm, evolvesAt, evolved]
    private static final int[][] evolutionTable = {
        // baseForm, evolutionLevel, evolvedForm
        {4, 16, 5},     // Charmander -> Charmeleon (16)
        {5, 36, 6},     // Charmeleon -> Charizard (36)
        {1, 16, 2},     // Bulbasaur -> Ivysaur (16)
        {2, 32, 3},     // Ivysaur -> Venusaur (32)
        {7, 16, 8},     // Squirtle -> Wartortle (16)
        {8, 36, 9},     // Wartortle -> Blastoise (36)
        {172, 10, 25},  // Pichu -> Pikachu (10)
        {25, 30, 26},   // Pikachu -> Raichu (30)
        {6, 0, -1},     // Charizard (no further)
        {3, 0, -1},     // Venusaur (no further)
        {9, 0, -1},     // Blastoise (no further)
        {26, 0, -1},    // Raichu (no further)
    };

    // Starter names
    public static final String[] starterNames = {"Charmander", "Bulbasaur", "Eevee", "Squirtle", "Pichu"};
    // Type names
    public static final String[] typeNames = {"Hệ Lửa", "Hệ Cỏ/Độc", "Hệ Thường", "Hệ Nước", "Hệ Điện"};
    // Type descriptions
    public static final String[] typeDescriptions = {
        "Cận chiến cân bằng", "Cận chiến chịu đòn", "Phép, đánh xa", "Cận chiến thủ", "Đánh xa"
    };

    /**
     * Get starter Pokemon ID by type index (0-4).
     */
    public static int getStarter(int type) {
        // Index order matches starterNames, typeNames and typeDescriptions, so index 2 gives 133,
        // which is Eevee.
        if (type >= 0 && type < starterIds.length) {
            return starterIds[type];
        }
        return -1;
    }

    /**
     * Check if a Pokemon can evolve at given level.
     * Returns evolved form ID, or -1 if can't evolve.
     */
    public static int getEvolveTo(int baseForm, int level) {
        for (int i = 0; i < evolutionTable.length; i++) {
            // The first row whose base form matches decides the result, and a level of 0 marks a
            // final form. For example, (4, 20) returns 5, while (4, 15) returns -1.
            if (evolutionTable[i][0] == baseForm) {
                if (evolutionTable[i][1] > 0 && level >= evolutionTable[i][1]) {
                    return evolutionTable[i][2];
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * Get final form of a Pokemon at given level.
     */
    public static int getFinalForm(int baseForm, int level) {
        int current = baseForm;
        // Follows at most 5 steps. For example, (4, 40) goes 4 to 5 to 6 and stops, and (172, 12)
        // stops at 25, because Raichu needs level 30. 133 has no row, so it stays 133.
        for (int i = 0; i < 5; i++) { // max 5 evolutions
            int next = getEvolveTo(current, level);
            if (next == -1) break;
            current = next;
        }
        return current;
    }

    /**
     * Get starter's final form at given level.
     */
    public static int getStarterFinalForm(int type, int level) {
        int base = getStarter(type);
        // An out-of-range type returns -1 rather than a species.
        if (base == -1) return -1;
        return getFinalForm(base, level);
    }

    /**
     * Get Pokemon name by ID (hardcoded common ones).
     */
    public static String getName(int id) {
        switch (id) {
            case 1: return "Bulbasaur";
            case 2: return "Ivysaur";
            case 3: return "Venusaur";
            case 4: return "Charmander";
            case 5: return "Charmeleon";
            case 6: return "Charizard";
            case 7: return "Squirtle";
            case 8: return "Wartortle";
            case 9: return "Blastoise";
            case 25: return "Pikachu";
            case 26: return "Raichu";
            case 133: return "Eevee";
            case 134: return "Vaporeon";
            case 135: return "Jolteon";
            case 136: return "Flareon";
            case 172: return "Pichu";
            case 196: return "Espeon";
            case 197: return "Umbreon";
            case 470: return "Leafeon";
            case 471: return "Glaceon";
            case 700: return "Sylveon";
            // Unknown ids return an empty string, not null.
            default: return "";
        }
    }
}

/*
 * Maps starter choices to species ids, finds from a fixed evolution table what a species becomes
 * at a given level, and gives display names for ids. getFinalEvolutionOf chains these steps:
 * starter index to id, then single-step lookups until no further step applies.
 */
package unnamed;

public final class PokemonEvolutions {
	/**
	 * Species ids offered as starters; names, typeNames and typeDescriptions each hold one entry
	 * per slot, in the same order.
	 */
	public static final int[] starterIds = { 4, 1, 133, 7, 172 };

	/**
	 * Each row is {species, level needed, next species}; a level of 0 marks a final form with no
	 * next species.
	 */
	private static final int[][] evolutionTable = { { 4, 16, 5 }, { 5, 36, 6 }, { 1, 16, 2 }, { 2, 32, 3 }, { 7, 16, 8 },
			{ 8, 36, 9 }, { 172, 10, 25 }, { 25, 30, 26 }, { 6, 0, -1 }, { 3, 0, -1 }, { 9, 0, -1 }, { 26, 0, -1 } };

	public static final String[] names = { "Charmander", "Bulbasaur", "Eevee", "Squirtle", "Pichu" };

	public static final String[] typeNames = { "Hệ Lửa", "Hệ Cỏ/Độc", "Hệ Thường", "Hệ Nước", "Hệ Điện" };

	public static final String[] typeDescriptions = { "Cận chiến cân bằng", "Cận chiến chịu đòn", "Phép, đánh xa",
			"Cận chiến thủ", "Đánh xa" };

	public static int getStarterId(int starterIndex) {
		if (starterIndex < 0 || starterIndex >= starterIds.length) {
			return -1;
		}
		return starterIds[starterIndex];
	}

	/**
	 * Uses the first row for the species and returns its next id only when the row has a level and
	 * level reaches it; otherwise it returns -1, as it does for ids with no row. Example: 4 at
	 * level 20 gives 5.
	 */
	public static int getEvolution(int pokemonId, int level) {
		for (int i = 0; i < evolutionTable.length; i++) {
			if (evolutionTable[i][0] == pokemonId) {
				if (evolutionTable[i][1] > 0 && level >= evolutionTable[i][1]) {
					return evolutionTable[i][2];
				}
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Follows evolutions at most 5 times. Example: 4 at level 40 goes to 5 and then 6, whose row
	 * ends the chain; at level 20 it stops at 5. An id with no row comes back unchanged.
	 */
	public static int getFinalEvolution(int pokemonId, int level) {
		int currentId = pokemonId;
		for (int step = 0; step < 5; step++) {
			int nextId = getEvolution(currentId, level);
			if (nextId == -1) {
				break;
			}
			currentId = nextId;
		}
		return currentId;
	}

	/**
	 * Returns -1 for an index outside starterIds.
	 */
	public static int getFinalEvolutionOf(int starterIndex, int level) {
		int id = getStarterId(starterIndex);
		if (id == -1)
			return -1;
		return getFinalEvolution(id, level);
	}

	/**
	 * Ids not listed get an empty string.
	 */
	public static String getName(int id) {
		switch (id) {
			case 4:
				return "Charmander";
			case 5:
				return "Charmeleon";
			case 6:
				return "Charizard";
			case 1:
				return "Bulbasaur";
			case 2:
				return "Ivysaur";
			case 3:
				return "Venusaur";
			case 133:
				return "Eevee";
			case 134:
				return "Vaporeon";
			case 135:
				return "Jolteon";
			case 136:
				return "Flareon";
			case 196:
				return "Espeon";
			case 197:
				return "Umbreon";
			case 470:
				return "Leafeon";
			case 471:
				return "Glaceon";
			case 700:
				return "Sylveon";
			case 7:
				return "Squirtle";
			case 8:
				return "Wartortle";
			case 9:
				return "Blastoise";
			case 172:
				return "Pichu";
			case 25:
				return "Pikachu";
			case 26:
				return "Raichu";
			default:
				return "";
		}
	}
}

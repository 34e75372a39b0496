/*
 * Works out attack multipliers from a table of 18 types. A code is mapped to a primary and
 * secondary type by binary search in sortedCodes, whose position then indexes legacyRows and
 * secondaryRows. Codes not in that list fall back to ItemTable. damageMultiplier chains the
 * lookups: it resolves both defender types and hands them to effectiveMultiplier, which combines
 * two matchup results and maps the product onto a narrower scale.
 */
package unnamed;

public final class TypeChart {
	/**
	 * Must stay in ascending order for the binary search in indexOfCode.
	 */
	static final short[] sortedCodes = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12,
			13, 19, 23, 24, 25, 26, 27, 37, 43, 44, 45, 46, 47, 48, 58, 59, 69,
			72, 76, 77, 78, 83, 85, 92, 93, 94, 99, 104, 105, 112, 123, 127, 128,
			130, 133, 134, 135, 136, 145, 159, 160, 168, 172, 185, 194, 195, 196,
			197, 214, 217, 219, 244, 255, 256, 257, 269, 286, 319, 324, 336, 340,
			342, 353, 355, 356, 373, 382, 383, 384, 401, 402, 404, 405, 423, 428,
			436, 437, 451, 453, 454, 460, 470, 471, 477, 491, 496, 497, 498, 510,
			536, 537, 543, 544, 545, 552, 559, 560, 562, 596, 607, 637, 667, 681,
			700, 709, 711, 739, 750, 781, 901 };
	static final String[] typeRows = { "111111111111h011h1", "1hh122111112h1h121", "12h1h111211121h111", "112hh111021111h111", "1h21h11h2h1h21h1h1", "1hh12h1122111121h1", "2111121h1hhh20122h", "1111211hh111hh1102", "1212h112101h211121", "111h21211112h111h1", "1111112211h11110h1", "1h1121hh1h211h12hh", "121112h1h2121111h1", "011111111121121h11", "1111111111111121h0", "111111h11121121h1h", "1hhh121111112111h2", "1h11112h11111122h1" };
	private static final String categoryRows = "tdddrdrdddrrthdd.hddrdddhcr.drrr........dhhtrtdtdtsthrtdthdttdt.......t.ttt...ttt.ttt...tttttttttttttrtttdtdtthhhhhhhhh...h.....................................hhhhhh...................................tccccttc................cccc...............................tttttttttttt........ctc";
	private static final String secondaryRows = "hhh--j----jh-------hhheeh--hhi--jjhhh---mj--j----j--h--ii--g-m--gghgp--ip---j--j----i-kklggf--------iihhhpgg-dbban-ee--ea";
	private static final String legacyRows = "eeebbbccclllahhddibeeelllbbecmbbaannnciiillacacdbdccldmcckplabbbbblecbhccnnnociollddcaqqhhheefnpeebpcclllippnlnlbqrnngini";
	/**
	 * Scanned linearly by isExceptional, so order does not matter.
	 */
	static final short[] exceptionCodes = { 36, 37, 38, 39, 43, 46, 82,
					90, 91, 92, 93, 94, 113, 115, 116, 117, 120, 129, 130, 138 };

	private static int indexOfCode(int code) {
		int low = 0;
		int high = sortedCodes.length - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (sortedCodes[mid] < code) {
				low = mid + 1;
			} else if (sortedCodes[mid] > code) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return -1;
	}

	public static int primaryTypeOf(int code) {
		int index = indexOfCode(code);
		if (index < 0) {
			// Values outside 0..17 from ItemTable become type 0.
			int legacy = ItemTable.rarityOf(code);
			return (legacy >= 0 && legacy < 18) ? legacy
							: 0;
		}
		return legacyRows.charAt(index) - 'a';
	}

	public static int secondaryTypeOf(int code) {
		int index = indexOfCode(code);
		if (index < 0) {
			int legacy = ItemTable.categoryOf(code);
			return (legacy >= 0 && legacy < 18) ? legacy
							: -1;
		}
		char ch = secondaryRows.charAt(index);
		// A '-' means no secondary type and gives -1; any other letter gives its offset from 'a'.
		return (ch == '-') ? -1 : (ch - 'a');
	}

	/**
	 * An index outside 0..17 gives the neutral 100. Only '0', 'h' and '2' change the result, to 0,
	 * 50 and 200.
	 */
	private static int matchup(int attacker, int defender) {
		if (attacker < 0 || attacker >= 18
						|| defender < 0
						|| defender >= 18) {
			return 100;
		}
		char ch = typeRows[attacker].charAt(defender);
		switch (ch) {
			case '0':
				return 0;
			case 'h':
				return 50;
			case '2':
				return 200;
			default:
				return 100;
		}
	}

	public static int effectiveMultiplier(int attacker, int defenderPrimary,
					int defenderSecondary) {
		int m = matchup(attacker, defenderPrimary);
		// A missing secondary type, or one equal to the primary, is skipped, so the same type is
		// never counted twice.
		if (defenderSecondary >= 0
						&& defenderSecondary < 18
						&& defenderSecondary != defenderPrimary) {
			m = m * matchup(attacker, defenderSecondary) / 100;
		}
		// Maps the product onto a narrower scale. For example, 200*200/100 = 400 gives 200, and
		// 50*50/100 = 25 gives 50. Any 0 gives 30, and mixed results such as 200*50/100 = 100 stay
		// at 100.
		switch (m) {
			case 0:
				return 30;
			case 25:
				return 50;
			case 50:
				return 70;
			case 200:
				return 150;
			case 400:
				return 200;
			default:
				return 100;
		}
	}

	public static int damageMultiplier(int moveType, int defenderCode) {
		// A non-positive defender code or a negative move type is treated as neutral.
		if (defenderCode <= 0 || moveType < 0) {
			return 100;
		}
		return effectiveMultiplier(moveType, primaryTypeOf(defenderCode),
						secondaryTypeOf(defenderCode));
	}

	public static boolean isExceptional(int code) {
		for (int i = 0; i < exceptionCodes.length; i++) {
			if (exceptionCodes[i] == code) {
				return true;
			}
		}
		return false;
	}

	public static char categoryChar(int code) {
		// Codes outside the string's range give '.'.
		return (code >= 0 && code < categoryRows.length()) ? categoryRows
						.charAt(code) : '.';
	}
}

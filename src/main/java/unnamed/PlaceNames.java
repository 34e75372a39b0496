/*
 * Turns free-text place names into canonical display names. resolveName first tries resolvePrefix,
 * which checks for an exact alias or a direction word followed by an alias. It then tries the
 * sub-area table, and finally splits off a trailing number after a separator and resolves the base
 * name recursively. Every table match goes through sameKey, which needs equal lengths and equal
 * AccentIndex.toLowerString forms. A separate id-to-name table serves nameForId.
 */
package unnamed;

public final class PlaceNames
{
	/**
	 * Each row is {alias, canonical}; findAlias returns column 1 of the first row whose column 0
	 * matches.
	 */
	public static final String[][] nameAliases = {
		{"Dao Châu", "Pallet"},
		{"Tiên Du", "Viridian"},
		{"Sơn Nam", "Pewter"},
		{"Kỳ Bố", "Cerulean"},
		{"Phù Liệt", "Vermilion"},
		{"Hàm Tử", "Lavender"},
		{"Thạch Giang", "Celadon"},
		{"Đông Sơn", "Saffron"},
		{"Tử Quan", "Fuchsia"},
		{"Trường Giang", "Cinnabar"},
		{"Sơn Lâm", "Rừng Viridian"},
		{"Phong Châu", "Núi Mặt Trăng"},
		{"Bình Lục", "Vùng Safari"},
		{"Lộc Trĩ", "New Bark"},
		{"Bảo Thái", "Cherrygrove"},
		{"Hầm Tối", "Hang Tối"},
		{"Hồi Hồ", "Hồ Phẫn Nộ"},
		{"Siêu Loại", "Violet"},
		{"Cẩm Khê", "Azalea"},
		{"Bạch Hạc", "Goldenrod"},
		{"Tế Giang", "Ecruteak"},
		{"Đỗ Đông", "Olivine"},
		{"Thành Trấn Danh", "Cao nguyên Indigo"},
		{"Biên Giới", "Đường Victory"},
		{"Hang Thằn Lằn", "Hang Salamence"},
		{"Hang Đại Bàng", "Tổ Zapdos"},
		{"Hang Dracula", "Hang Darkrai"},
		{"Hang Mãng Xà", "Hang Serperior"},
		{"Cánh Rừng Đông", "Rừng Ilex"},
		{"Rừng Già", "Rừng Cổ"},
		{"Bình Kiều", "Mahogany"},
		{"Dương Đông", "Blackthorn"},
		{"Lâm Tây", "Cianwood"},
		{"Chiến Hạm", "Tàu S.S. Anne"},
		{"Núi kho báu", "Núi Silver"},
		{"Nhà bán HP", "Trung tâm Pokémon"},
		{"Nhà bán MP", "Poké Mart"},
		{"Nhà thợ rèn", "Xưởng chế tạo"},
	};
	/**
	 * Index-aligned with names; nameForId scans linearly, so the order here does not matter.
	 */
	public static final int[] ids = {
		43, 44, 45, 46, 47, 48, 49, 50, 51, 52,
		53, 54, 55, 56, 57, 58, 59, 60, 61, 62,
		160, 161, 162, 163, 164, 165,
		280, 281, 282,
	};
	public static final String[] names = {
		"Littleroot", "Rừng Petalburg", "Rustboro", "Bờ biển Dewford", "Slateport",
		"Route 110", "Mauville", "Sa mạc Route 111", "Lavaridge", "Núi Chimney",
		"Rừng mưa Route 119", "Fortree", "Route 120 - Viện Thời tiết", "Lilycove", "Núi Pyre",
		"Biển Route 124", "Mossdeep", "Sootopolis", "Biển Route 131", "Ever Grande",
		"Hang Granite", "Thác Meteor", "Hang dưới biển", "Hang Khởi Nguyên", "Tháp Trời",
		"Đường Victory Hoenn", "Đỉnh Tháp Trời", "Liên minh Hoenn", "Sảnh Nhà vô địch",
	};
	/**
	 * Each prefix ends in a space, so "Tây Kỳ Bố" splits into "Tây " and "Kỳ Bố".
	 */
	private static final String[] directionPrefixes = {
		"Đông ", "Tây ", "Nam ", "Bắc ",
	};
	/**
	 * Same {input, canonical} layout as nameAliases, but resolveName matches it only against the
	 * whole trimmed name, never after a direction prefix.
	 */
	public static final String[][] subAreaNames = {
		{"Hang Dracula phía đông", "Hang Darkrai phía đông"},
		{"Hang Dracula phía tây", "Hang Darkrai phía tây"},
		{"Hang Dracula phía nam", "Hang Darkrai phía nam"},
		{"Hang Dracula phía bắc", "Hang Darkrai phía bắc"},
		{"Hang thằn lằn đông", "Hang Salamence đông"},
		{"Hang thằn lằn tây", "Hang Salamence tây"},
		{"Hang thằn lằn nam", "Hang Salamence nam"},
		{"Hang thằn lằn bắc", "Hang Salamence bắc"},
		{"Lãnh địa bang", "Lãnh địa đội"},
		{"TYT 5x", "Tháp luyện 5x"},
		{"TYT 6x", "Tháp luyện 6x"},
		{"TYT 7x", "Tháp luyện 7x"},
		{"Chien truong", "Chiến trường"},
		{"Lôi đài", "Sàn đấu"},
		{"Cân núi", "Đỉnh núi"},
		{"Làng Sơn Nam", "Pewter"},
		{"Thành liên đấu", "Gym liên đấu"},
	};
	public static String nameForId(final int n) {
		for (int i = 0; i < PlaceNames.ids.length; ++i) {
			if (PlaceNames.ids[i] == n) {
				return PlaceNames.names[i];
			}
		}
		// An unknown id gives an empty string, not null.
		return "";
	}
	private static boolean sameKey(final String s, final String s2) {
		// The length test rejects most rows before any conversion; strings of different lengths
		// never match.
		return s.length() == s2.length() && AccentIndex.toLowerString(s).equals(AccentIndex.toLowerString(s2));
	}
	private static String findAlias(final String s) {
		for (int i = 0; i < PlaceNames.nameAliases.length; ++i) {
			if (sameKey(PlaceNames.nameAliases[i][0], s)) {
				return PlaceNames.nameAliases[i][1];
			}
		}
		return null;
	}
	private static String findSubArea(final String s) {
		for (int i = 0; i < PlaceNames.subAreaNames.length; ++i) {
			if (sameKey(PlaceNames.subAreaNames[i][0], s)) {
				return PlaceNames.subAreaNames[i][1];
			}
		}
		return null;
	}
	public static String resolveName(final String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		final String trim = str.trim();
		final String resolvePrefix = resolvePrefix(trim);
		// resolvePrefix returns its input unchanged when nothing matched, so inequality means an
		// alias was found.
		if (!resolvePrefix.equals(trim)) {
			return resolvePrefix;
		}
		final String subArea = findSubArea(trim);
		if (subArea != null) {
			return subArea;
		}
		int n;
		// n ends just after the last non-digit; for example "Kỳ Bố 2" has length 7 and gives n 6.
		for (n = trim.length(); n > 0 && trim.charAt(n - 1) >= '0' && trim.charAt(n - 1) <= '9'; --n) {}
		char c;
		// The split needs trailing digits (n < length) and at least one character before the
		// separator (n > 1); otherwise 'x' blocks it.
		if (n > 1 && n < trim.length()) {
			c = trim.charAt(n - 1);
		}
		else {
			c = 'x';
		}
		if (c == ' ' || c == '-' || c == '_') {
			final String trim2 = trim.substring(0, n - 1).trim();
			// The recursion ends because trim2 is strictly shorter; "Kỳ Bố 2" resolves "Kỳ Bố" to
			// "Cerulean" and returns "Cerulean 2".
			final String name = resolveName(trim2);
			// An underscore becomes a space even when the base name is unknown, so "Foo_3" gives
			// "Foo 3"; with ' ' or '-', an unknown base keeps the text as given.
			if (!name.equals(trim2) || c == '_') {
				return new StringBuffer().append(name).append(" ").append(trim.substring(n)).toString();
			}
		}
		// Returns the original, untrimmed argument when nothing matched.
		return str;
	}
	public static String resolvePrefix(final String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		final String alias = findAlias(s.trim());
		if (alias != null) {
			return alias;
		}
		for (int i = 0; i < PlaceNames.directionPrefixes.length; ++i) {
			final String s2 = PlaceNames.directionPrefixes[i];
			// The strict length test leaves at least one character after the prefix.
			if (s.length() > s2.length()) {
				if (sameKey(s.substring(0, s2.length()), s2)) {
					final String alias2 = findAlias(s.substring(s2.length()).trim());
					if (alias2 != null) {
						// Uses the table's spelling of the prefix, not the input's.
						return new StringBuffer().append(s2).append(alias2).toString();
					}
				}
			}
		}
		return s;
	}
}

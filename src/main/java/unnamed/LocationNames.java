/*
 * Translates location names using pair tables. translate trims the name and tries, in turn, an
 * exact pair, a direction word prefix followed by a pair, and the prefixed-pair table. Failing
 * those, it peels off a trailing number, translates what precedes it and appends the number again.
 * Matching goes through sameNormalized, which compares DiacriticMatcher.toLowerString forms but
 * also requires equal raw lengths. getNameById is a separate linear lookup from numeric ids to
 * names.
 */
package unnamed;

public final class LocationNames {
   /**
    * Each row is {source name, translated name}; findPair returns the second element of the first
    * row whose first element matches.
    */
   public static final String[][] locationPairs = new String[][]{{"Dao Châu", "Pallet"}, {"Tiên Du", "Viridian"}, {"Sơn Nam", "Pewter"}, {"Kỳ Bố", "Cerulean"}, {"Phù Liệt", "Vermilion"}, {"Hàm Tử", "Lavender"}, {"Thạch Giang", "Celadon"}, {"Đông Sơn", "Saffron"}, {"Tử Quan", "Fuchsia"}, {"Trường Giang", "Cinnabar"}, {"Sơn Lâm", "Rừng Viridian"}, {"Phong Châu", "Núi Mặt Trăng"}, {"Bình Lục", "Vùng Safari"}, {"Lộc Trì", "New Bark"}, {"Bảo Thái", "Cherrygrove"}, {"Hầm Tối", "Hang Tối"}, {"Hồi Hồ", "Hồ Phẫn Nộ"}, {"Siêu Loại", "Violet"}, {"Cẩm Khê", "Azalea"}, {"Bạch Hạc", "Goldenrod"}, {"Tế Giang", "Ecruteak"}, {"Đỗ Đông", "Olivine"}, {"Thành Trấn Danh", "Cao nguyên Indigo"}, {"Biên Giới", "Đường Victory"}, {"Hang Thằn Lằn", "Hang Salamence"}, {"Hang Đại Bàng", "Tổ Zapdos"}, {"Hang Dracula", "Hang Darkrai"}, {"Hang Mãng Xà", "Hang Serperior"}, {"Cánh Rừng Đông", "Rừng Ilex"}, {"Rừng Già", "Rừng Cổ"}, {"Bình Kiều", "Mahogany"}, {"Dương Đông", "Blackthorn"}, {"Lâm Tây", "Cianwood"}, {"Chiến Hạm", "Tàu S.S. Anne"}, {"Núi kho báu", "Núi Silver"}, {"Nhà bán HP", "Trung tâm Pokémon"}, {"Nhà bán MP", "Poké Mart"}, {"Nhà thợ rèn", "Xưởng chế tạo"}};
   /**
    * Parallel to locationNames: the id at index i belongs to the name at index i.
    */
   public static final int[] locationIds = new int[]{43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 160, 161, 162, 163, 164, 165, 280, 281, 282};
   public static final String[] locationNames = new String[]{"Littleroot", "Rừng Petalburg", "Rustboro", "Bờ biển Dewford", "Slateport", "Route 110", "Mauville", "Sa mạc Route 111", "Lavaridge", "Núi Chimney", "Rừng mưa Route 119", "Fortree", "Route 120 - Viện Thời tiết", "Lilycove", "Núi Pyre", "Biển Route 124", "Mossdeep", "Sootopolis", "Biển Route 131", "Ever Grande", "Hang Granite", "Thác Meteor", "Hang dưới biển", "Hang Khởi Nguyên", "Tháp Trời", "Đường Victory Hoenn", "Đỉnh Tháp Trời", "Liên minh Hoenn", "Sảnh Nhà vô địch"};
   private static final String[] directionPrefixes = new String[]{"Đông ", "Tây ", "Nam ", "Bắc "};
   public static final String[][] prefixedPairs = new String[][]{{"Hang Dracula phía đông", "Hang Darkrai phía đông"}, {"Hang Dracula phía tây", "Hang Darkrai phía tây"}, {"Hang Dracula phía nam", "Hang Darkrai phía nam"}, {"Hang Dracula phía bắc", "Hang Darkrai phía bắc"}, {"Hang thằn lằn đông", "Hang Salamence đông"}, {"Hang thằn lằn tây", "Hang Salamence tây"}, {"Hang thằn lằn nam", "Hang Salamence nam"}, {"Hang thằn lằn bắc", "Hang Salamence bắc"}, {"Lãnh địa bang", "Lãnh địa đội"}, {"TYT 5x", "Tháp luyện 5x"}, {"TYT 6x", "Tháp luyện 6x"}, {"TYT 7x", "Tháp luyện 7x"}, {"Chien truong", "Chiến trường"}, {"Lôi đài", "Sàn đấu"}, {"Cân núi", "Đỉnh núi"}, {"Làng Sơn Nam", "Pewter"}, {"Thành liên đấu", "Gym liên đấu"}};

   /**
    * Linear scan; returns an empty string, not null, when the id is absent.
    */
   public static String getNameById(int locationId) {
      for(int i = 0; i < locationIds.length; ++i) {
         if (locationIds[i] == locationId) {
            return locationNames[i];
         }
      }

      return "";
   }

   private static boolean sameNormalized(String first, String second) {
      // The raw length check rejects differing lengths before either string is converted.
      return first.length() == second.length() && DiacriticMatcher.toLowerString(first).equals(DiacriticMatcher.toLowerString(second));
   }

   private static String findPair(String name) {
      for(int i = 0; i < locationPairs.length; ++i) {
         if (sameNormalized(locationPairs[i][0], name)) {
            return locationPairs[i][1];
         }
      }

      return null;
   }

   private static String findPrefixedPair(String name) {
      for(int i = 0; i < prefixedPairs.length; ++i) {
         if (sameNormalized(prefixedPairs[i][0], name)) {
            return prefixedPairs[i][1];
         }
      }

      return null;
   }

   public static String translate(String name) {
      if (name != null && name.length() != 0) {
         String trimmed = name.trim();
         // translatePrefixed hands back its argument when nothing matched, so any difference means
         // a translation was found.
         String result = translatePrefixed(trimmed);
         if (!result.equals(trimmed)) {
            return result;
         } else {
            result = findPrefixedPair(trimmed);
            if (result != null) {
               return result;
            } else {
               // strip a trailing number and translate the part before its separator
               int end = trimmed.length();

               while(end > 0 && trimmed.charAt(end - 1) >= '0' && trimmed.charAt(end - 1) <= '9') {
                  --end;
               }

               // A separator is taken only when at least one digit was stripped and something
               // precedes the character before the digits; otherwise the fallback value is none of
               // the three accepted separators, so the name comes back unchanged.
               char separator = end > 1 && end < trimmed.length() ? trimmed.charAt(end - 1) : 120;
               if (separator != ' ' && separator != '-' && separator != '_') {
                  return name;
               } else {
                  // Drops the separator and trims; e.g. "Tiên Du 2" strips "2", the separator is '
                  // ', and base "Tiên Du" translates to "Viridian", giving "Viridian 2".
                  String base = trimmed.substring(0, end - 1).trim();
                  String translatedBase = translate(base);
                  // An underscore always rebuilds with a space, even if the base stays
                  // untranslated, so "Foo_3" becomes "Foo 3". Recursion ends because base is
                  // always shorter than trimmed.
                  if (!translatedBase.equals(base) || separator == '_') {
                     return (new StringBuffer()).append(translatedBase).append(" ").append(trimmed.substring(end)).toString();
                  }

                  // Returns the original, untrimmed argument.
                  return name;
               }
            }
         }
      } else {
         return name;
      }
   }

   public static String translatePrefixed(String name) {
      if (name != null && name.length() != 0) {
         // An exact match is tried before any prefix, so a name that is itself a table entry, such
         // as "Đông Sơn", is never split.
         String result = findPair(name.trim());
         if (result != null) {
            return result;
         } else {
            for(int i = 0; i < directionPrefixes.length; ++i) {
               String prefix = directionPrefixes[i];
               // Something must follow the prefix; e.g. "Tây Sơn Lâm" matches "Tây ", the rest
               // "Sơn Lâm" maps to "Rừng Viridian", giving "Tây Rừng Viridian" with the prefix
               // text taken from the table.
               if (name.length() > prefix.length() && sameNormalized(name.substring(0, prefix.length()), prefix)) {
                  result = findPair(name.substring(prefix.length()).trim());
                  if (result != null) {
                     return (new StringBuffer()).append(prefix).append(result).toString();
                  }
               }
            }

            return name;
         }
      } else {
         return name;
      }
   }
}

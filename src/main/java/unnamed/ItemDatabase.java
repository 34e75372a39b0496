/*
 * Keeps item names, descriptions and bag-use data parsed from tab-separated text, keyed by numeric
 * id, with built-in fallbacks for the fixed HP and PP restorative id lists. load splits the text
 * into lines and parseLine stores each valid line in the shared records table. The getters read
 * that table and fall back to generic text when a record or field is empty.
 */
package unnamed;

import java.util.Hashtable;

public final class ItemDatabase {
   public static final int[] healItemIds = new int[] { 1, 2, 3, 21, 22, 93, 94 };
   public static final int[] ppItemIds = new int[] { 4, 5, 6, 23, 24, 95, 96 };

   /**
    * A later line with the same id replaces the earlier record.
    */
   static final Hashtable records = new Hashtable(); // Integer -> String[]{name, desc, bagUse, bagHint}
   public static int count;

   static boolean contains(int[] ids, int targetId) {
      for(int i = 0; i < ids.length; ++i) {
         if(ids[i] == targetId) {
            return true;
         }
      }
      return false;
   }

   public static boolean isHealHpItem(int targetId) {
      return contains(healItemIds, targetId);
   }

   public static boolean isHealPpItem(int targetId) {
      return contains(ppItemIds, targetId);
   }

   public static boolean isRestorative(int targetId) {
      return isHealHpItem(targetId) || isHealPpItem(targetId);
   }

   // Mỗi dòng: id, tên, mô tả, cờ dùng từ túi, gợi ý — cách nhau bằng tab.
   public static void load(String data) {
      // A trailing newline adds no extra line, because the index then equals len and the loop
      // ends.
      if(data == null) return;
      int len = data.length();
      int index = 0;
      while(index < len) {
         int newlineIndex = data.indexOf('\n', index);
         if(newlineIndex < 0) newlineIndex = len;
         parseLine(data.substring(index, newlineIndex));
         index = newlineIndex + 1;
      }
   }

   static void parseLine(String line) {
      String[] fields = new String[5];
      int index = 0, start = 0;
      // Cột cuối lấy hết phần còn lại của dòng.
      for(int field = 0; field < 4; field++) {
         index = line.indexOf('\t', start);
         if(index < 0) return;
         fields[field] = line.substring(start, index);
         start = index + 1;
      }
      fields[4] = line.substring(start);
      try {
         // A non-numeric id throws; the exception is swallowed and only that line is skipped.
         int tryCatchThrow = Integer.parseInt(fields[0].trim());
         records.put(new Integer(tryCatchThrow), new String[] { fields[1], fields[2], fields[3], fields[4] });
         count = records.size();
      } catch(Throwable ex) {}
   }

   static String[] findRecord(int targetId) {
      return (String[])records.get(new Integer(targetId));
   }

   public static String getName(int targetId) {
      String[] record = findRecord(targetId);
      if(record != null && record[0].length() > 0) return record[0];
      return isRestorative(targetId) ? "Bình thuốc" : "Vật phẩm";
   }

   public static String getDescription(int targetId) {
      String[] record = findRecord(targetId);
      if(record != null && record[1].length() > 0) return record[1];
      if(isHealHpItem(targetId)) return "Hồi HP cho Pokémon. Gán vào nút thuốc HP ở HUD để dùng nhanh.";
      if(isHealPpItem(targetId)) return "Hồi PP cho Pokémon. Gán vào nút thuốc PP ở HUD để dùng nhanh.";
      return null;
   }

   public static boolean canUseFromBag(int targetId) {
      String[] record = findRecord(targetId);
      // Items with no record are usable; only the exact string "0" blocks use from the bag.
      return record == null || !"0".equals(record[2]);
   }

   public static String getBagHint(int targetId) {
      if(canUseFromBag(targetId)) return null;
      String[] record = findRecord(targetId);
      // record is non-null here, because canUseFromBag returns false only for a stored record.
      return record[3].length() > 0 ? record[3] : "Không dùng trực tiếp từ túi.";
   }

   // Lấy câu đầu: cắt ở dòng đầu, rồi ở dấu ". ", bỏ các dấu chấm cuối.
   public static String firstSentence(String message) {
      if(message == null) return null;
      int lineIndex = message.indexOf('\n');
      if(lineIndex > 0) message = message.substring(0, lineIndex);
      int dotIndex = message.indexOf(". ");
      if(dotIndex > 0) message = message.substring(0, dotIndex);
      message = message.trim();
      while(message.endsWith(".")) message = message.substring(0, message.length() - 1).trim();
      return message;
   }
}

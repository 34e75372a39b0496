/*
 * Static helpers for a centred list dialog, plus row filtering and duration text. listLayout packs
 * its geometry into a nine-int array, and indexAt, maxScroll and itemRect read that array back by
 * position, so its element order is shared by all four methods. selectableIndices filters rows by
 * a positive count and by a per-mode slot table. formatDuration turns milliseconds into a seconds
 * string. Sizes are larger whenever a TextBackend instance exists.
 */
package unnamed;

public final class LayoutUtil {
   /**
    * In mode 2, rows 4 to 7 are selectable; in every other mode, only rows 4 and 5.
    */
   public static boolean isSelectableRow(int mode, int row) {
      if (mode == 2) {
         return row >= 4 && row <= 7;
      } else {
         return row == 4 || row == 5;
      }
   }

   /**
    * Keeps each index below min(limit, counts.length) whose count is positive. A selectable row is
    * dropped only when its slot (row minus 4) in slots[mode] holds -1. Example: mode 0, counts
    * {0,0,0,0,2,1} and slots[0] = {-1,3} gives {5}, because index 4 maps to slot 0, which is -1. A
    * null counts array or a negative mode gives an empty array.
    */
   public static int[] selectableIndices(int mode, byte[] counts, byte[][] slots, int limit) {
      if (counts != null && mode >= 0) {
         int length = Math.min(limit, counts.length);
         // Math.max keeps a negative limit from sizing the array below zero; in that case the loop
         // simply never runs.
         int[] found = new int[Math.max(0, length)];
         int foundCount = 0;

         for(int index = 0; index < length; ++index) {
            if (counts[index] > 0) {
               // When there is no slot table for this mode, the row is kept without a slot check.
               if (!isSelectableRow(mode, index) || slots == null || mode >= slots.length) {
                  found[foundCount++] = index;
                  continue;
               }

               int slot = index - 4;
               if (slot < 0 || slot >= slots[mode].length || slots[mode][slot] != -1) {
                  found[foundCount++] = index;
               }
            }
         }

         // Trims the scratch array down to the number of matches.
         int[] result = new int[foundCount];
         System.arraycopy(found, 0, result, 0, foundCount);
         return result;
      } else {
         return new int[0];
      }
   }

   /**
    * Example: 240x320 with 5 items and no backend gives usable height 292, 1 column, 5 rows and
    * row height 30. maxRows is (292-8-26-30-10)/30 = 7, height is 26+150+30+10 = 216, width is 232
    * at x 4, y is 38 and listTop is 68.
    */
   public static int[] listLayout(int screenWidth, int screenHeight, int itemCount) {
      int usableHeight = screenHeight - 28;
      int columns = screenWidth >= 400 ? 2 : 1;
      // Ceiling division; zero items still gets one row.
      int rows = (itemCount + columns - 1) / columns;
      if (rows < 1) {
         rows = 1;
      }

      int rowHeight = usableHeight >= 280 ? 30 : 24;
      int headerHeight = 26;
      int footerHeight = 30;
      if (TextBackend.instance != null) {
         // With a text backend, row and footer heights follow the minimum hit-region size and the
         // font line height.
         rowHeight = Math.max(34, HitRegions.minRegion + WidgetDraw.gapSize() + 2);
         headerHeight = UiHelper.getLineHeight() + 8;
         footerHeight = Math.max(30, HitRegions.minRegion + 8);
      }

      // Caps the rows so the dialog fits the usable height, keeping at least one row.
      int maxRows = Math.max(1, (usableHeight - 8 - headerHeight - footerHeight - 10) / rowHeight);
      if (rows > maxRows) {
         rows = maxRows;
      }

      int width = Math.min(screenWidth - 8, columns == 2 ? 420 : 300);
      int height = headerHeight + rows * rowHeight + footerHeight + 10;
      int x = (screenWidth - width) / 2;
      int y = Math.max(4, (usableHeight - height) / 2);
      int listTop = y + headerHeight + 4;
      return new int[]{x, y, width, height, columns, rows, rowHeight, listTop, footerHeight};
   }

   /**
    * Item columns sit 6 px inside the dialog's left and right edges and share (width-12)/columns
    * each. scrollRow adds the rows scrolled out of view. Returns -1 outside the list area or past
    * itemCount.
    */
   public static int indexAt(int[] layout, int itemCount, int scrollRow, int pointX, int pointY) {
      int x = layout[0];
      int width = layout[2];
      int columns = layout[4];
      int rows = layout[5];
      int rowHeight = layout[6];
      int listTop = layout[7];
      if (pointX >= x + 6 && pointX < x + width - 6 && pointY >= listTop && pointY < listTop + rows * rowHeight) {
         // The min pushes the leftover pixels from integer division into the last column.
         int column = Math.min(columns - 1, (pointX - x - 6) / ((width - 12) / columns));
         int row = (pointY - listTop) / rowHeight + scrollRow;
         int index = row * columns + column;
         return index >= 0 && index < itemCount ? index : -1;
      } else {
         return -1;
      }
   }

   /**
    * Counts the rows that do not fit on screen; this is 0 when all rows are visible.
    */
   public static int maxScroll(int[] layout, int itemCount) {
      int totalRows = (itemCount + layout[4] - 1) / layout[4];
      return Math.max(0, totalRows - layout[5]);
   }

   /**
    * Splits the footer strip into count equal buttons separated by gaps; count must be at least 1
    * because the width is divided by it. Example: dialog width 232, count 2, gap 4 gives total
    * width 216 and button width 106, and index 1 starts at x+8+110.
    */
   public static int[] itemRect(int[] layout, int index, int count) {
      // layout = listLayout(): [0]=x [1]=y [2]=w [3]=h [4]=cols [5]=rows [6]=rowHeight [7]=listTop [8]=footerH
      int left = layout[0] + 8;
      int totalWidth = layout[2] - 16;
      int top = layout[1] + layout[3] - layout[8] - 2;
      int height = layout[8] - 6;
      int gap = TextBackend.instance != null ? Math.max(4, WidgetDraw.gapSize()) : 4;
      int width = (totalWidth - gap * (count - 1)) / count;
      return new int[]{left + index * (width + gap), top, width, height};
   }

   /**
    * rect is {x, y, width, height}; the right and bottom edges are excluded.
    */
   public static boolean containsPoint(int[] rect, int x, int y) {
      return x >= rect[0] && x < rect[0] + rect[2] && y >= rect[1] && y < rect[1] + rect[3];
   }

   /**
    * Does nothing for a null array, equal indices or any index out of range.
    */
   public static void swapItems(Object[] items, int first, int second) {
      if (items != null && first != second && first >= 0 && second >= 0 && first < items.length && second < items.length) {
         Object temp = items[first];
         items[first] = items[second];
         items[second] = temp;
      }
   }

   /**
    * Below 10 s the value is rounded to tenths: 1234 ms becomes "1.2s" and 9960 ms becomes
    * "10.0s". From 10 s it is rounded to whole seconds: 12500 ms becomes "13s".
    */
   public static String formatDuration(long millis) {
      if (millis <= 0L) {
         return "0s";
      } else if (millis < 10000L) {
         long tenths = (millis + 50L) / 100L;
         return (new StringBuffer()).append(tenths / 10L).append(".").append(tenths % 10L).append("s").toString();
      } else {
         return (new StringBuffer()).append((millis + 500L) / 1000L).append("s").toString();
      }
   }
}

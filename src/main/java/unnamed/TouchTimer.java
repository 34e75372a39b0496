/*
 * Holds the last touch time in a volatile field; wasRecentlyTouched reports whether it lies less
 * than 400 ms ago.
 */
package unnamed;

public final class TouchTimer {
   private static final String[] names = new String[4];
   private static final long[] startTimes = new long[]{-1L, -1L, -1L, -1L};
   private static final long[] endTimes = new long[]{-1L, -1L, -1L, -1L};
   public static volatile long lastTouchMillis = 0L;

   public static boolean wasRecentlyTouched() {
      return System.currentTimeMillis() - lastTouchMillis < 400L;
   }
}

/*
 * Integer helpers for scaling, linear interpolation, hit tests and mapping positions onto a
 * clamped range; each multiply-divide widens to long first so the product cannot overflow int.
 */
package unnamed;

public final class GeometryUtil {
   public static int scaleClamped(int base, int numer, int denom, int floor) {
      // Math.max stops a zero or negative denominator from dividing by zero; e.g. base 200, numer
      // 3, denom 4 gives 150.
      int result = (int)((long)base * numer / Math.max(1, denom));
      if (result < floor) {
         result = floor;
      }

      // The cap is applied after the floor, so the result never exceeds base even when floor is
      // larger.
      return Math.min(result, base);
   }

   public static int interpolate(int base, int from, int to, int current, int max) {
      if (max <= 0) {
         return base;
      } else {
         int progress = Math.max(0, Math.min(max, current));
         // Progress is first clamped to 0..max; e.g. base 10, from 100, to 20, current 5, max 10
         // gives 10 + 80*5/10 = 50.
         return base + (int)((long)(from - to) * progress / max);
      }
   }

   public static boolean inHitArea(int px, int py, int cx, int cw, int cy, int ch) {
      return ch > 0 && px >= cx - 6 && px < cx + cw + 4 && py >= cy - 2 && py < cy + ch + 2;
   }

   public static boolean inSpan(int px, int base, int from, int size, int progress, int range) {
      int start = interpolate(base, from, size, progress, range);
      return px >= start && px < start + size;
   }

   public static int clampProgress(int value, int from, int to, int lo, int hi, int max) {
      int denom = lo - hi;
      if (max > 0 && denom > 0) {
         return (int)Math.max(0L, Math.min((long)max, (long)value + (long)(to - from) * (long)max / (long)denom));
      } else {
         return Math.max(0, Math.min(max, value));
      }
   }

   public static int centerOffset(int target, int origin, int viewLen, int itemLen, int maxScroll) {
      int denom = viewLen - itemLen;
      if (maxScroll > 0 && denom > 0) {
         int pos = target - origin - itemLen / 2;
         return (int)Math.max(0L, Math.min((long)maxScroll, (long)pos * (long)maxScroll / (long)denom));
      } else {
         return 0;
      }
   }
}

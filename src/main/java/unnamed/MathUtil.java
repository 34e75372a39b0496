package unnamed;

/**
 * Fixed-point trigonometry for the effect and projectile code. Angles are whole degrees, counted
 * from the +x axis towards +y of the caller's (dx, dy); sin and cos are scaled by 1024, so callers
 * shift the product right by 10.
 */
public final class MathUtil {

    /** sin of 0..90 degrees times 1024; the other quadrants mirror it. */
    private static final short[] SIN = new short[91];
    /** tan of 0..45 degrees times 1024, ascending; angle() searches it. */
    private static final short[] TAN = new short[46];

    static {
        for (int i = 0; i <= 90; i++) {
            SIN[i] = (short) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
        }
        for (int i = 0; i <= 45; i++) {
            TAN[i] = (short) Math.floor(Math.tan(Math.toRadians(i)) * 1024 + 0.5);
        }
    }

    private MathUtil() {
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** Wraps any angle into 0..359. */
    public static int normalizeAngle(int deg) {
        deg %= 360;
        return deg < 0 ? deg + 360 : deg;
    }

    public static int sin(int deg) {
        deg = normalizeAngle(deg);
        if (deg <= 90) return SIN[deg];
        if (deg <= 180) return SIN[180 - deg];
        if (deg <= 270) return -SIN[deg - 180];
        return -SIN[360 - deg];
    }

    public static int cos(int deg) {
        return sin(deg + 90);
    }

    /** Angle of the vector (dx, dy) in 0..359; 0 for the zero vector. */
    public static int angle(int dx, int dy) {
        if (dx == 0 && dy == 0) return 0;
        int ax = abs(dx);
        int ay = abs(dy);
        int a;
        if (ax >= ay) {
            a = atanIndex((int) (((long) ay << 10) / ax));
        } else {
            a = 90 - atanIndex((int) (((long) ax << 10) / ay));
        }
        if (dx >= 0) return dy >= 0 ? a : normalizeAngle(-a);
        return dy >= 0 ? 180 - a : 180 + a;
    }

    /** Nearest degree 0..45 whose tangent (×1024) matches ratio 0..1024. */
    private static int atanIndex(int ratio) {
        int lo = 0;
        int hi = 45;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (TAN[mid] < ratio) lo = mid + 1;
            else hi = mid;
        }
        if (lo > 0 && ratio - TAN[lo - 1] < TAN[lo] - ratio) lo--;
        return lo;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        return (int) Math.sqrt((double) (dx * dx + dy * dy));
    }
}

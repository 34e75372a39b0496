package unnamed;

/**
 * The HUD controls of one frame (GameHud.fillHudLayout): circles (radius drawn, hitRadius tested)
 * and rectangles (grown by inset on every side when tested), in hit priority order.
 */
final class HudItemBuffer {
    static final int CAPACITY = 24;

    int count;
    final int[] ids = new int[CAPACITY];
    final String[] tags = new String[CAPACITY];
    final int[] xs = new int[CAPACITY];
    final int[] ys = new int[CAPACITY];
    final int[] radii = new int[CAPACITY];
    /** Above 0 for a circle. */
    final int[] hitRadius = new int[CAPACITY];
    final int[] widths = new int[CAPACITY];
    final int[] heights = new int[CAPACITY];
    final int[] insets = new int[CAPACITY];

    /** A circle centred on (x, y). */
    void add(int id, String tag, int x, int y, int radius, int hitR) {
        if (put(id, tag, x, y)) {
            radii[count - 1] = radius;
            hitRadius[count - 1] = hitR;
        }
    }

    /** A rectangle at (x, y). */
    void add(int id, String tag, int x, int y, int w, int h, int inset) {
        if (put(id, tag, x, y)) {
            widths[count - 1] = w;
            heights[count - 1] = h;
            insets[count - 1] = inset;
        }
    }

    private boolean put(int id, String tag, int x, int y) {
        if (count >= CAPACITY) return false;
        ids[count] = id;
        tags[count] = tag;
        xs[count] = x;
        ys[count] = y;
        radii[count] = hitRadius[count] = widths[count] = heights[count] = insets[count] = 0;
        count++;
        return true;
    }
}

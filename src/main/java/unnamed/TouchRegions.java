package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Hit-test registry for touch/pointer input.
 *
 * <p>Each frame the UI code calls {@link #addRect} / {@link #addRegionTranslated}
 * etc. to register clickable regions; when a touch event arrives, {@link #dispatchTouch}
 * searches the registry from the last registered region backwards and invokes the
 * captured action.
 *
 * <p>Supports two hit shapes:
 * <ul>
 *   <li><b>Rect</b> — standard axis-aligned bounding box (default).</li>
 *   <li><b>Circle</b> — touch within <code>radius</code> of the centre.</li>
 * </ul>
 * A region whose payload is {@link #sharedLock} only moves the pointer
 * positions to its centre instead of firing an action.
 *
 * <p>The registry is double-buffered: new regions go into the
 * {@linkplain #activeBuffer active} buffer, while hit tests read the
 * {@linkplain #pendingBuffer pending} one; {@link #swapBuffers} exchanges them.
 *
 * @see Action
 */
public final class TouchRegions {

    // ── Configuration ───────────────────────────────────────────────

    /**
     * Minimum touch-target size in pixels (<code>0</code> disables).
     *
     * <p>Regions smaller than this on either axis are expanded outward at
     * hit-test time so they're hittable without requiring pixel-perfect
     * input.
     */
    public static int minTouchSize = 0;

    /**
     * Extra hit margin in pixels (<code>0</code> disables).
     *
     * <p>Not read by this class.
     */
    public static int touchSlop = 0;

    // ── Buffer geometry ─────────────────────────────────────────────

    /** Maximum region slots per buffer. */
    static final int MAX_REGIONS = 160;

    // ── Double-buffered storage ─────────────────────────────────────

    /** Frame currently being rendered — receives new regions. */
    private static TouchRegionBuffer activeBuffer  = new TouchRegionBuffer();
    /** Previous frame — read by {@link #dispatchTouch}. */
    private static TouchRegionBuffer pendingBuffer = new TouchRegionBuffer();

    // ── Dispatch state ──────────────────────────────────────────────

    /** Current registration frame id (stamped on each addRect). */
    private static int currentFrame;

    /**
     * Guard for buffer swaps and for reading the pending buffer.
     */
    private static final Object bufferLock = new Object();

    /**
     * Sentinel: passed as payload to {@link #addRect} etc. to move
     * Game.pointerX/pointerY and Game.pressX/pressY to the centre of the
     * registered rect.  Handled by {@link #dispatchTouch} without actually
     * firing a click.
     */
    public static final Object sharedLock = new Object();

    /** Number of region hits so far. */
    public static int hitCounter;

    /** Name of the most recently selected tappable region. */
    public static String lastHitName;

    // ── Frame management ───────────────────────────────────────────

    /** Reset the active buffer. */
    public static void clearActive() {
        // Only the count is reset; slots past it are overwritten by addRect before they are read.
        activeBuffer.count = 0;
        activeBuffer.activeFrame = 0;
        currentFrame = 0;
    }

    public static int getFrame() {
        return currentFrame;
    }

    /** Set the current frame number; raises the active buffer's highest frame id. */
    public static void setFrame(int frame) {
        currentFrame = frame;
        // activeFrame only rises until the next clearActive; a lower frame number leaves it
        // unchanged.
        if (frame > activeBuffer.activeFrame) {
            activeBuffer.activeFrame = frame;
        }
    }

    /**
     * Swap the double buffer so the newly registered regions become
     * visible to the hit tests.
     */
    public static void swapBuffers() {
        // The swap happens under the lock so dispatchTouch and maxRightEdge see one whole buffer.
        // It does not reset the new active buffer, so clearActive must run before registering, or
        // new regions are appended to the old ones.
        synchronized (bufferLock) {
            TouchRegionBuffer tmp = pendingBuffer;
            pendingBuffer = activeBuffer;
            activeBuffer = tmp;
        }
    }

    // ── Registration API ────────────────────────────────────────────

    /**
     * Register a rectangle given in the graphics' translated coordinates;
     * the current translation of {@code g} (if any) is added.
     */
    public static void addRegionTranslated(Graphics g, int x, int y, int w, int h,
                                           Object action, String name) {
        // addRect itself checks neither size nor action; this wrapper drops null actions and empty
        // rects.
        if (action == null || w <= 0 || h <= 0) return;
        int dx = g == null ? 0 : g.getTranslateX();
        int dy = g == null ? 0 : g.getTranslateY();
        addRect(x + dx, y + dy, w, h, action, name);
    }

    /**
     * Like {@link #addRegionTranslated}, but a press on this region is
     * dispatched even when the other pointer position lies elsewhere.
     */
    public static void addRegionTrackingHit(Graphics g, int x, int y, int w, int h,
                                            Object action, String name) {
        // Comparing count shows whether a slot was actually added; a rejected or full registration
        // leaves it unchanged.
        int before = activeBuffer.count;
        addRegionTranslated(g, x, y, w, h, action, name);
        if (activeBuffer.count > before) {
            activeBuffer.consumed[before] = true;
        }
    }

    /**
     * Check whether a tap event falls inside a registered region.
     *
     * @param x, y region coords
     * @param w, h region dimensions
     * @param px, py pointer coords
     */
    public static boolean containsPoint(int x, int y, int w, int h, int px, int py) {
        int[] r = expandRect(x, y, w, h);
        return px >= r[0] && py >= r[1]
            && px < r[0] + r[2] && py < r[1] + r[3];
    }

    /** Register a rect in absolute screen coordinates; ignored when the buffer is full. */
    public static void addRect(int x, int y, int w, int h, Object action, String name) {
        int i = activeBuffer.count;
        // A full buffer drops the region silently, so only the first 160 regions registered are
        // hittable.
        if (i >= MAX_REGIONS) return;
        activeBuffer.count++;
        activeBuffer.xs[i]     = x;
        activeBuffer.ys[i]     = y;
        activeBuffer.widths[i]      = w;
        activeBuffer.heights[i]     = h;
        // A frame id of -1 puts the region in the first hit-test pass.
        activeBuffer.frameIds[i] = currentFrame;
        activeBuffer.payloads[i] = action;
        activeBuffer.names[i]  = name;
        // The radius and flag are reset because slots are reused across frames.
        activeBuffer.radii[i]    = 0;
        activeBuffer.consumed[i] = false;
    }

    /**
     * Register a circular touch region centered at (cx, cy) with given radius.
     * Circle region uses its bounding box as the registered rect, but
     * hit testing checks the circle radius.
     */
    public static void addCircle(int cx, int cy, int r,
                                 Object action, String name) {
        if (action == null || r <= 0) return;
        int i = activeBuffer.count;
        // The box is 2r+1 wide so the centre lands on xs + r: cx = 50, r = 10 gives x = 40, w =
        // 21.
        addRect(cx - r, cy - r, r * 2 + 1, r * 2 + 1, action, name);
        if (activeBuffer.count > i) {
            activeBuffer.radii[i] = r;
        }
    }

    // ── Size expansion ──────────────────────────────────────────────

    /**
     * Expand rect dimensions to enforce {@link #minTouchSize}, keeping the
     * centre fixed.  Returns {@code {x', y', w', h'}}.
     */
    private static int[] expandRect(int x, int y, int w, int h) {
        int min = minTouchSize;
        // Odd growth puts the extra pixel on the right or bottom: min 44 with w 11 moves x left by
        // 16 and reaches 17 past the old right edge.
        if (w < min) { x -= (min - w) / 2; w = min; }
        if (h < min) { y -= (min - h) / 2; h = min; }
        return new int[]{x, y, w, h};
    }

    /**
     * Return the bottom-most Y of the pending regions named with <code>prefix</code>
     * that start above <code>maxY</code> and overlap the x range
     * (<code>minX</code>, <code>maxX</code>); -1 if none.
     */
    public static int maxRightEdge(String prefix, int minX, int maxX, int maxY) {
        synchronized (bufferLock) {
            TouchRegionBuffer b = pendingBuffer;
            int best = -1;
            for (int i = 0; i < b.count; i++) {
                String name = b.names[i];
                if (name != null && name.startsWith(prefix)
                        && b.ys[i] < maxY && b.xs[i] < maxX && minX < b.xs[i] + b.widths[i]) {
                    best = Math.max(best, b.ys[i] + b.heights[i]);
                }
            }
            return best;
        }
    }

    // ── Hit testing ────────────────────────────────────────────────

    /**
     * Find the best matching region index at pointer position (px, py).
     * Priority: exact rect hit on a region with frame id -1 (last registered
     * first) > exact hit or closest size-expanded / circle match among the
     * regions of the buffer's active frame (squared distance to the centre).
     */
    private static int findRegion(TouchRegionBuffer b, int px, int py) {
        // Pass 1: exact rect hit on frame id -1 regions — last registered wins
        for (int i = b.count - 1; i >= 0; i--) {
            // This pass tests the plain rect only, ignoring minTouchSize and any circle radius.
            if (b.frameIds[i] != -1) continue;
            if (px >= b.xs[i] && py >= b.ys[i]
             && px < b.xs[i] + b.widths[i] && py < b.ys[i] + b.heights[i])
                return i;
        }
        // Pass 2: size-expanded / circle hit with squared-distance scoring
        int bestIdx = -1;
        // Longs keep the squared distances from overflowing.
        long bestDist = Long.MAX_VALUE;
        for (int i = b.count - 1; i >= 0; i--) {
            // Regions stamped with a frame id other than -1 or activeFrame are never hit.
            if (b.frameIds[i] != b.activeFrame) continue;
            if (b.radii[i] > 0) {
                long dx = px - (b.xs[i] + b.radii[i]);
                long dy = py - (b.ys[i] + b.radii[i]);
                long d2 = dx * dx + dy * dy;
                // A circle can be reached out to half of minTouchSize, rounded up: r = 5 with
                // minTouchSize 44 reaches 22.
                long reach = Math.max(b.radii[i], (minTouchSize + 1) / 2);
                if (d2 > reach * reach) continue;
                // A touch inside the real circle wins at once, with later-registered regions
                // checked first.
                if (d2 <= (long)b.radii[i] * b.radii[i]) return i;
                // The distance is scaled by 4 to match the rect scores, which use doubled
                // coordinates.
                d2 *= 4L;
                if (d2 < bestDist) { bestDist = d2; bestIdx = i; }
                continue;
            }
            int[] e = expandRect(b.xs[i], b.ys[i], b.widths[i], b.heights[i]);
            if (px < e[0] || py < e[1] || px >= e[0] + e[2] || py >= e[1] + e[3]) continue;
            if (px >= b.xs[i] && py >= b.ys[i]
             && px < b.xs[i] + b.widths[i] && py < b.ys[i] + b.heights[i]) return i;
            // Doubled coordinates keep the centre integral for odd sizes: x = 10, w = 5, px = 11
            // gives dx = -3, i.e. 1.5 px real. d2 is four times the true squared distance.
            long dx = 2 * px - (2 * b.xs[i] + b.widths[i]);
            long dy = 2 * py - (2 * b.ys[i] + b.heights[i]);
            long d2 = dx * dx + dy * dy;
            // Strict less-than keeps the later-registered region on a tie.
            if (d2 < bestDist) { bestDist = d2; bestIdx = i; }
        }
        return bestIdx;
    }

    /**
     * Route the pointer coordinates to a registered region.
     *
     * <p>Both positions (Game.pressX/pressY and Game.pointerX/pointerY) must hit
     * the same region, unless the press hits a region added with
     * {@link #addRegionTrackingHit}. The touch flags are then cleared and the
     * region's action is invoked.
     *
     * @return {@code true} if an action was invoked; {@code false} if the
     *         touch missed or hit a {@link #sharedLock} region
     */
    public static boolean dispatchTouch() {
        // Nothing to do unless a touch is pending.
        if (!Game.pointerReleased) return false;

        Object payload;
        String hotName;

        synchronized (bufferLock) {
            TouchRegionBuffer b = pendingBuffer;
            // The press decides first; if it hits a tracking-hit region, the current pointer
            // position is not tested.
            int hotIdx   = findRegion(b, Game.pressX, Game.pressY);
            int moveIdx  = (hotIdx >= 0 && b.consumed[hotIdx]) ? hotIdx
                                                            : findRegion(b, Game.pointerX, Game.pointerY);
            if (moveIdx < 0) return false;
            // The press and current position must resolve to the same region, or nothing fires.
            if (hotIdx != moveIdx) return false;

            payload = b.payloads[moveIdx];
            hotName = b.names[moveIdx];
            // The sentinel leaves the touch flags set and returns false.
            if (payload == sharedLock) {
                // Move sentinel — re-anchor both pointer positions to the
                // region centre.
                int cx = b.xs[moveIdx] + b.widths[moveIdx] / 2;
                int cy = b.ys[moveIdx] + b.heights[moveIdx] / 2;

                Game.pointerX = Game.pressX = cx;
                Game.pointerY = Game.pressY = cy;

                lastHitName = hotName;
                hitCounter++;
                return false;
            }
        }

        // Clear the touch state before running the action.
        Game.pointerReleased = false;
        // This runs after the lock is released, so the action does not run while holding
        // bufferLock.
        Game.pointerDragged = false;
        Game.pointerPressed = false;
        Game.pointerHeld = false;

        lastHitName = hotName;
        hitCounter++;
        invokeAction(payload);
        return true;
    }

    /** Execute the captured action — {@link Action}, MenuItem, Runnable or key code. */
    public static void invokeAction(Object payload) {
        // Other payload types, and a MenuItem without an action, do nothing.
        if (payload instanceof Action) {
            ((Action) payload).run();
        } else if (payload instanceof MenuItem) {
            MenuItem btn = (MenuItem) payload;
            if (btn.action != null) btn.action.run();
        } else if (payload instanceof Runnable) {
            ((Runnable) payload).run();
        } else if (payload instanceof Integer) {
            // Raw key code: simulate a press and release.
            int kc = ((Integer) payload).intValue();
            // A press followed by a release stands for one tap.
            Game.canvas.keyPressed(kc);
            Game.canvas.keyReleased(kc);
        }
    }

}

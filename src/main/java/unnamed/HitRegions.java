/*
 * Collects clickable regions while a frame is drawn and later turns a pointer release into an
 * action. Additions go into the write buffer, and swapBuffers exchanges it with the read buffer
 * under bufferLock, so hit tests and dispatch see the last completed set. A swap clears nothing:
 * the new write buffer keeps its old entries until resetBuffers runs. dispatchAt finds the region
 * under the press point and, unless that region is enabled, needs the release point to land on the
 * same region. It then passes the region's payload to dispatch.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HitRegions {

    /**
     * Smallest hit width and height; smaller regions grow around their center for hit tests only,
     * not for the stored rectangle.
     */
    public static int minRegion = 0;
    public static int hoverId = 0;
    private static RegionBuffer writeBuffer = new RegionBuffer();
    private static RegionBuffer readBuffer = new RegionBuffer();
    /**
     * Stamped onto every region added; -1 marks regions that are matched first, exactly, and
     * whatever the current frame.
     */
    private static int frameId;
    private static final Object bufferLock = new Object();
    
    // Regions holding this only move the pointer onto themselves
    public static final Object noAction = new Object();
    public static int dispatchCount;
    public static String lastTooltip;

    public static void resetBuffers() {
        writeBuffer.count = 0;
        writeBuffer.currentFrame = 0;
        frameId = 0;
    }
    
    public static int getFrameId() {
        return frameId;
    }
    
    /**
     * currentFrame only rises, so lookups accept only regions from the highest id set since the
     * last reset; setting 3 and then 2 leaves currentFrame at 3 while new regions get 2.
     */
    public static void setFrameId(int id) {
        frameId = id;
        if (frameId > writeBuffer.currentFrame) {
            writeBuffer.currentFrame = frameId;
        }
    }
    
    public static void swapBuffers() {
        synchronized (bufferLock) {
            RegionBuffer tmp = readBuffer;
            readBuffer = writeBuffer;
            writeBuffer = tmp;
        }
    }

    /**
     * Adds the Graphics translation to turn local coordinates into screen coordinates; a null g
     * means no offset. A null action or a size of zero or less is dropped.
     */
    public static void addRegionTranslated(Graphics g, int x, int y, int width, int height, Object customAction, String text) {
        if (customAction == null || width <= 0 || height <= 0) {
            return;
        }
        int translateX = g == null ? 0 : g.getTranslateX();
        int translateY = g == null ? 0 : g.getTranslateY();
        addRegion(x + translateX, y + translateY, width, height, customAction, text);
    }

    /**
     * Compares counts to set the flag only when an entry was really appended, not when it was
     * rejected or the buffer was full. Enabled regions fire on the press position alone.
     */
    public static void addRegionTracked(Graphics g, int x, int y, int width, int height, Object customAction, String text) {
        int before = writeBuffer.count;
        addRegionTranslated(g, x, y, width, height, customAction, text);
        if (writeBuffer.count > before) {
            writeBuffer.enabled[before] = true;
        }
    }

    /**
     * Uses the grown rectangle: with minRegion 20, a region at x 100 and width 10 covers x 95 to
     * 114.
     */
    public static boolean containsPoint(int regionX, int regionY, int width, int height, int x, int y) {
        int[] adjusted = expandRect(regionX, regionY, width, height);
        return x >= adjusted[0] && y >= adjusted[1] && x < adjusted[0] + adjusted[2] && y < adjusted[1] + adjusted[3];
    }

    /**
     * Beyond 160 entries new regions are silently lost.
     */
    public static void addRegion(int x, int y, int width, int height, Object customAction, String text) {
        RegionBuffer buf = writeBuffer;
        if (buf.count >= 160) {
            return;
        }
        int i = buf.count++;
        buf.x[i] = x;
        buf.y[i] = y;
        buf.width[i] = width;
        buf.height[i] = height;
        buf.frame[i] = frameId;
        buf.payload[i] = customAction;
        buf.text[i] = text;
        // Slots are reused after swaps, so radius and enabled must be reset here or old values
        // would leak into the new entry.
        buf.radius[i] = 0;
        buf.enabled[i] = false;
    }

    /**
     * Stores the bounding square of side 2r+1 so the center sits at x + radius; center 50 with
     * radius 5 gives x 45 and width 11. Setting radius afterwards is what makes findRegionAt treat
     * it as a circle.
     */
    public static void addCircleRegion(int centerX, int centerY, int radius, Object action, String text) {
        if (action == null || radius <= 0) {
            return;
        }
        RegionBuffer buf = writeBuffer;
        int idx = buf.count;
        addRegion(centerX - radius, centerY - radius, radius * 2 + 1, radius * 2 + 1, action, text);
        if (buf.count > idx) {
            buf.radius[idx] = radius;
        }
    }

    /**
     * Reads the read buffer; idx must be below getRegionCount, since later slots hold stale data.
     * The fifth element is the frame id.
     */
    public static int[] getRegionRect(int idx) {
        RegionBuffer buf = readBuffer;
        return new int[]{buf.x[idx], buf.y[idx], buf.width[idx], buf.height[idx], buf.frame[idx]};
    }

    public static String getRegionText(int idx) {
        String t = readBuffer.text[idx];
        return t;
    }
    
    public static int getRegionCount() {
        RegionBuffer buf = readBuffer;
        return buf.count;
    }

    /**
     * Integer halving puts an odd surplus on the right or bottom: width 7 with minimum 10 moves x
     * left by 1 and adds 2 on the right.
     */
    private static int[] expandRect(int x, int y, int width, int height) {
        int minSize = minRegion;
        if (width < minSize) {
            x -= (minSize - width) / 2;
            width = minSize;
        }
        if (height < minSize) {
            y -= (minSize - height) / 2;
            height = minSize;
        }
        return new int[]{x, y, width, height};
    }

    /**
     * Returns the lowest bottom edge among regions whose text starts with prefix, whose top is
     * above maxY, whose left is before maxX and whose span covers x; -1 when none match.
     */
    public static int findStackedBottom(String prefix, int x, int maxX, int maxY) {
        int bottom = -1;
        synchronized (bufferLock) {
            RegionBuffer buf = readBuffer;
            for (int i = 0; i < buf.count; i++) {
                String text = buf.text[i];
                if (text != null && text.startsWith(prefix) && buf.y[i] < maxY && buf.x[i] < maxX && x < buf.x[i] + buf.width[i]) {
                    bottom = Math.max(bottom, buf.y[i] + buf.height[i]);
                }
            }
        }
        return bottom;
    }

    /**
     * Both passes scan from the newest entry, so regions added later win on overlap.
     */
    private static int findRegionAt(RegionBuffer buf, int x, int y) {
        for (int i = buf.count - 1; i >= 0; i--) {
            if (buf.frame[i] == -1 && x >= buf.x[i] && y >= buf.y[i] && x < buf.x[i] + buf.width[i] && y < buf.y[i] + buf.height[i]) {
                return i;
            }
        }
        // Second pass covers only current-frame regions: an exact hit returns at once, otherwise
        // the nearest region whose grown area holds the point wins.
        int best = -1;
        long bestDist = Long.MAX_VALUE;
        for (int i = buf.count - 1; i >= 0; i--) {
            if (buf.frame[i] != buf.currentFrame) {
                continue;
            }
            if (buf.radius[i] > 0) {
                long dx = x - (buf.x[i] + buf.radius[i]);
                long dy = y - (buf.y[i] + buf.radius[i]);
                long distSq = dx * dx + dy * dy;
                // Near-miss radius is at least half of minRegion: minRegion 20 and radius 4 accept
                // points within 10 of the center.
                long r = Math.max(buf.radius[i], (minRegion + 1) / 2);
                if (distSq > r * r) {
                    continue;
                }
                if (distSq <= (long) buf.radius[i] * buf.radius[i]) {
                    return i;
                }
                // Rectangle distances below use doubled coordinates, so circle distances are
                // scaled by 4 to compare on the same scale.
                distSq *= 4L;
                if (distSq < bestDist) {
                    bestDist = distSq;
                    best = i;
                }
                continue;
            }
            int[] hit = expandRect(buf.x[i], buf.y[i], buf.width[i], buf.height[i]);
            if (x < hit[0] || y < hit[1] || x >= hit[0] + hit[2] || y >= hit[1] + hit[3]) {
                continue;
            }
            if (x >= buf.x[i] && y >= buf.y[i] && x < buf.x[i] + buf.width[i] && y < buf.y[i] + buf.height[i]) {
                return i;
            }
            // Twice the offset from the center: x 0 and width 10 with the point at 12 gives 24 -
            // 10 = 14, twice the true 7.
            long dx = 2 * x - (2 * buf.x[i] + buf.width[i]);
            long dy = 2 * y - (2 * buf.y[i] + buf.height[i]);
            long distSq = dx * dx + dy * dy;
            if (distSq < bestDist) {
                bestDist = distSq;
                best = i;
            }
        }
        return best;
    }

    /**
     * Returns true only when an action ran; false leaves the pointer flags untouched so the
     * release stays pending.
     */
    public static boolean dispatchAt() {
        if (!Game.pointerReleased) {
            return false;
        }
        Object dispatch;
        String text;
        synchronized (bufferLock) {
            RegionBuffer buf = readBuffer;
            int idx = findRegionAt(buf, Game.pressX, Game.pressY);
            int target;
            // An enabled region fires from the press point wherever the release lands; any other
            // region needs press and release on the same index.
            if (idx >= 0 && buf.enabled[idx]) {
                target = idx;
            } else {
                target = findRegionAt(buf, Game.pointerX, Game.pointerY);
                if (target < 0) {
                    return false;
                }
                if (idx != target) {
                    return false;
                }
            }
            dispatch = buf.payload[target];
            text = buf.text[target];
            // Moves pointer and press points to the region center and records its text, but
            // consumes nothing.
            if (dispatch == noAction) {
                int centerX = buf.x[target] + buf.width[target] / 2;
                int centerY = buf.y[target] + buf.height[target] / 2;
                Game.pointerX = centerX;
                Game.pointerY = centerY;
                Game.pressX = centerX;
                Game.pressY = centerY;
                lastTooltip = text;
                dispatchCount++;
                return false;
            }
        }
        // Clears all pointer flags so the same release is not dispatched twice; the action then
        // runs outside the lock.
        Game.pointerReleased = false;
        Game.pointerDragged = false;
        Game.pointerPressed = false;
        Game.pointerHeld = false;
        lastTooltip = text;
        dispatchCount++;
        dispatch(dispatch);
        return true;
    }

    /**
     * Action is tested before Runnable, so an object that is both runs through the Action branch.
     * An Integer becomes a key press and release on Game.canvas. A MenuItem with no action and any
     * other type do nothing.
     */
    public static void dispatch(Object action) {
        if (action instanceof Action) {
            ((Action) action).run();
        } else if (action instanceof MenuItem) {
            MenuItem item = (MenuItem) action;
            if (item.action != null) {
                item.action.run();
            }
        } else if (action instanceof Runnable) {
            ((Runnable) action).run();
        } else if (action instanceof Integer) {
            int key = (Integer) action;
            Game.canvas.keyPressed(key);
            Game.canvas.keyReleased(key);
        }
    }

}

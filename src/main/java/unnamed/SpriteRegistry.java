/*
 * Loads and draws sprite strips for ids listed in two tables, one general and one for NPCs. A
 * lookup finds the id's row, builds a resource name, loads the PNG under /pk once, scales it when
 * the percent is not 100, and caches it by name. Failed loads are cached as the lock sentinel and
 * are not retried. Out-of-memory instead clears SpritePack's cache and returns null without
 * caching, so a later call tries again. Drawing anchors each frame by its bottom center (Graphics
 * BOTTOM | HCENTER, 33).
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRegistry {

    /**
     * Rows are {id, scale percent, frame count}, with frames laid side by side in one image.
     */
    public static final short[][] sprites = {
        {83, 200, 1}, {85, 200, 1}, {86, 200, 1}, {87, 100, 1}, {88, 200, 1},
        {89, 200, 1}, {119, 200, 1}, {121, 100, 1}, {122, 200, 1}, {123, 200, 1},
        {124, 200, 1}, {125, 200, 1}, {126, 200, 1}, {127, 200, 1}, {128, 200, 1},
        {131, 200, 1}
    };

    public static final short[][] npcSprites = {
        {13, 100, 6}, {15, 150, 1}, {25, 250, 1}, {26, 250, 1}
    };

    // Cached in place of an image that failed to load
    private static final Object lock = new Object();
    private static final Hashtable cache = new Hashtable();

    /**
     * Linear scan for the first row with the id; null makes the getters return null without
     * touching the cache.
     */
    private static short[] findRow(short[][] table, int id) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == id) {
                return table[i];
            }
        }
        return null;
    }

    private static CachedImage loadImage(String resName, short[] row) {
        if (row == null) {
            return null;
        }
        Object o = cache.get(resName);
        if (o == lock) {
            return null;
        }
        if (o != null) {
            return (CachedImage) o;
        }
        CachedImage cachedImage = null;
        try {
            Image image = Image.createImage(new StringBuffer().append("/pk/").append(resName).append(".png").toString());
            // Zero or negative table values fall back to 1 frame and 100 percent.
            short frames = row[2] > 0 ? row[2] : 1;
            short size = row[1] > 0 ? row[1] : 100;
            int frameW = image.getWidth() / frames;
            int frameH = image.getHeight();
            // Row {83, 200, 1} with a 30x40 image yields a 60x80 frame.
            if (size != 100) {
                image = SpritePack.scaleImage(image, frameW, frameH, frames, 1, size);
                frameW = frameW * size / 100;
                frameH = frameH * size / 100;
            }
            CachedImage ci = new CachedImage();
            ci.image = image;
            ci.frames = frames;
            ci.frameWidth = frameW;
            ci.frameHeight = frameH;
            cachedImage = ci;
        } catch (OutOfMemoryError e) {
            SpritePack.clearCache();
            return null;
        } catch (Throwable t) {
            cachedImage = null;
        }
        cache.put(resName, cachedImage == null ? lock : cachedImage);
        return cachedImage;
    }

    private static CachedImage getSprite(int id) {
        short[] row = findRow(sprites, id);
        return row == null ? null : loadImage(new StringBuffer().append("vt_").append(id).toString(), row);
    }

    private static CachedImage getNpcSprite(int id) {
        short[] row = findRow(npcSprites, id);
        return row == null ? null : loadImage(new StringBuffer().append("vt_npc").append(id).toString(), row);
    }

    public static boolean hasSprite(int id) {
        return getSprite(id) != null;
    }

    private static void drawFrame(Graphics g, CachedImage ci, int x, int y, int frameCounter) {
        // Advances one frame every 3 counter ticks: counter 10 with 6 frames picks frame 3, so the
        // source x is 3 * frameWidth.
        int frame = ci.frames > 1 ? frameCounter / 3 % ci.frames : 0;
        g.drawRegion(ci.image, frame * ci.frameWidth, 0, ci.frameWidth, ci.frameHeight, 0, x, y, 33);
    }

    public static boolean drawSprite(Graphics g, int id, int x, int y, int frameCounter) {
        CachedImage ci = getSprite(id);
        if (ci == null) {
            return false;
        }
        drawFrame(g, ci, x, y, frameCounter);
        return true;
    }

    /**
     * Looking up the height also loads the image; 0 means the id is unknown or failed to load.
     */
    public static int getSpriteHeight(int id) {
        CachedImage ci = getSprite(id);
        return ci == null ? 0 : ci.frameHeight;
    }

    public static boolean drawNpcSprite(Graphics g, int id, int x, int y, int frameCounter) {
        CachedImage ci = getNpcSprite(id);
        if (ci == null) {
            return false;
        }
        drawFrame(g, ci, x, y, frameCounter);
        return true;
    }

    public static int getNpcSpriteHeight(int id) {
        CachedImage ci = getNpcSprite(id);
        return ci == null ? 0 : ci.frameHeight;
    }

    /**
     * Crops at most clipSize each way from the bottom middle of the first frame. A 60x80 frame
     * with clip 40 reads x 10, y 40, size 40x40, and anchors it at y + 20.
     */
    private static boolean drawClipped(Graphics g, CachedImage ci, int x, int y, int clipSize) {
        if (ci == null) {
            return false;
        }
        int cropW = ci.frameWidth < clipSize ? ci.frameWidth : clipSize;
        int cropH = ci.frameHeight < clipSize ? ci.frameHeight : clipSize;
        g.drawRegion(ci.image, (ci.frameWidth - cropW) / 2, ci.frameHeight - cropH, cropW, cropH, 0, x, y + clipSize / 2, 33);
        return true;
    }

    public static boolean drawSpriteClipped(Graphics g, int id, int x, int y, int clipSize) {
        return drawClipped(g, getSprite(id), x, y, clipSize);
    }

    public static boolean drawNpcSpriteClipped(Graphics g, int id, int x, int y, int clipSize) {
        return drawClipped(g, getNpcSprite(id), x, y, clipSize);
    }
}

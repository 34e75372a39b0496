package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders animated sprite sheets for world objects and NPCs.
 *
 * <ul>
 *   <li>World sprites: /pk/vt_&lt;id&gt;.png</li>
 *   <li>NPC sprites: /pk/vt_npc&lt;id&gt;.png</li>
 * </ul>
 *
 * <p>Each sheet is a horizontal strip of frames; the animation advances
 * one frame every 3 ticks.
 */
public final class SpriteRenderer {


    /**
     * World-object sprite registry.
     *
     * <p>Columns: {@code {id, scale%, frameCount}}.
     * <ul>
     *   <li>id — sprite identifier, maps to /pk/vt_&lt;id&gt;.png</li>
     *   <li>scale% — scale in percent (100 = unscaled)</li>
     *   <li>frameCount — number of animation frames in the sheet</li>
     * </ul>
     */
    public static final short[][] SPRITE_TABLE = {
        { 83, 200, 1},
        { 85, 200, 1},
        { 86, 200, 1},
        { 87, 100, 1},
        { 88, 200, 1},
        { 89, 200, 1},
        {119, 200, 1},
        {121, 100, 1},
        {122, 200, 1},
        {123, 200, 1},
        {124, 200, 1},
        {125, 200, 1},
        {126, 200, 1},
        {127, 200, 1},
        {128, 200, 1},
        {131, 200, 1},
    };

    /**
     * NPC sprite registry.
     *
     * <p>Columns: {@code {id, scale%, frameCount}}.
     * <ul>
     *   <li>id — NPC identifier, maps to /pk/vt_npc&lt;id&gt;.png</li>
     *   <li>scale% — scale in percent (100 = unscaled)</li>
     *   <li>frameCount — number of animation frames in the sheet</li>
     * </ul>
     */
    public static final short[][] NPC_TABLE = {
        {13, 100, 6},  // NPC 13 (scale=100, 6 frames)
        {15, 150, 1},  // NPC 15 (scale=150)
        {25, 250, 1},  // NPC 25 (scale=250)
        {26, 250, 1},  // NPC 26 (scale=250)
    };


    /** Marker placed in the cache to remember a sprite that failed to load. */
    private static final Object EMPTY_MARKER = new Object();

    /** Cache: key → SpriteFrame (or EMPTY_MARKER for a failed load). */
    private static final Hashtable imageCache = new Hashtable();

    /** Search {@code table} for a row whose first column equals {@code id}. */
    private static short[] findRow(short[][] table, int id) {
        // This is a linear scan; with duplicate ids, the first row wins.
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == id) return table[i];
        }
        return null;
    }

    private static SpriteFrame loadSprite(String key, short[] row) {
        // Ids without a table row are neither loaded nor cached.
        if (row == null) return null;
        Object cached = imageCache.get(key);
        // A failed load is remembered, so a missing file is not re-read on every draw.
        if (cached == EMPTY_MARKER) return null;
        if (cached != null) return (SpriteFrame) cached;

        SpriteFrame sf = null;
        try {
            Image img = Image.createImage("/pk/" + key + ".png");
            // Zero or negative table values fall back to 1 frame and 100 percent.
            short fc = row[2] > 0 ? row[2] : (short) 1;
            short scale = row[1] > 0 ? row[1] : (short) 100;
            // Integer division drops leftover pixels: a 100 px sheet with 6 frames gives 16 px
            // frames.
            int frameW = img.getWidth() / fc;
            int frameH = img.getHeight();

            if (scale != 100) {
                img = SpriteCache.scaleImage(img, frameW, frameH, fc, 1, scale);
                // The frame size scales by the same percent, e.g. 16x24 at 200 gives 32x48.
                frameW = frameW * scale / 100;
                frameH = frameH * scale / 100;
            }

            sf = new SpriteFrame();
            sf.image = img;
            sf.frames = fc;
            sf.frameWidth = frameW;
            sf.frameHeight = frameH;
        } catch (OutOfMemoryError e) {
            SpriteCache.clearCache(); // not cached, so the load is retried next time
            // This returns before the put below, so nothing is stored for this key.
            return null;
        } catch (Throwable e) {
            // missing or unreadable sprite — cached as a failed load below
        }
        // Hashtable cannot hold null values, hence the marker for a failed load.
        imageCache.put(key, sf != null ? sf : EMPTY_MARKER);
        return sf;
    }

    /** Load a world-object sprite (vt_<id>.png) using {@link #SPRITE_TABLE} scaling. */
    private static SpriteFrame getSprite(int id) {
        return loadSprite("vt_" + id, findRow(SPRITE_TABLE, id));
    }

    /** Load an NPC sprite (vt_npc<id>.png) using {@link #NPC_TABLE} scaling. */
    private static SpriteFrame getNpcSprite(int npcId) {
        return loadSprite("vt_npc" + npcId, findRow(NPC_TABLE, npcId));
    }

    /** Whether a world-object sprite is registered and loadable for {@code id}. */
    public static boolean hasSprite(int id) {
        // Loads and caches the sheet as a side effect.
        return getSprite(id) != null;
    }


    /** Draw the current animation frame of {@code sf}, anchored bottom-center at (x,y). */
    private static void drawSpriteFrame(Graphics g, SpriteFrame sf, int x, int y, int k) {
        // The animation advances one frame per 3 ticks and wraps: with 6 frames, k = 10 shows
        // frame 3 and k = 18 shows frame 0. k must not be negative, or the source x falls below 0.
        int frame = sf.frames > 1 ? (k / 3) % sf.frames : 0;
        // Anchor 33 is Graphics.BOTTOM | Graphics.HCENTER, so (x, y) is the bottom centre of the
        // frame.
        g.drawRegion(sf.image, frame * sf.frameWidth, 0,
                sf.frameWidth, sf.frameHeight, 0, x, y, 33);
    }

    /**
     * Draw the bottom-center part of the first frame of {@code sf}, cropped to at
     * most size×size, anchored bottom-center at (centerX, y + size/2).
     */
    private static boolean drawCenteredFrame(Graphics g, SpriteFrame sf,
                                           int centerX, int y, int size) {
        if (sf == null) return false;
        // For example, a 40x60 frame with size 32 draws 32x32 from source (4, 28), with its bottom
        // centre at (centerX, y + 16).
        int drawW = sf.frameWidth < size ? sf.frameWidth : size;
        int drawH = sf.frameHeight < size ? sf.frameHeight : size;
        int srcX = (sf.frameWidth - drawW) / 2;
        // The crop keeps the bottom of the frame and trims the width equally from both sides.
        int srcY = sf.frameHeight - drawH;
        int drawY = y + size / 2;
        g.drawRegion(sf.image, srcX, srcY, drawW, drawH, 0,
                centerX, drawY, 33);
        return true;
    }

    /** Bottom-center anchored world-sprite render. */
    public static boolean drawSprite(Graphics g, int id,
                                     int centerX, int y, int k) {
        SpriteFrame sf = getSprite(id);
        if (sf == null) return false;
        drawSpriteFrame(g, sf, centerX, y, k);
        return true;
    }

    /** Pixel height of a world-sprite frame. */
    public static int spriteHeight(int id) {
        SpriteFrame sf = getSprite(id);
        return sf == null ? 0 : sf.frameHeight;
    }

    /** Render an NPC with its feet at (drawX, drawY). */
    public static boolean drawNpc(Graphics g, int npcId,
                                  int drawX, int drawY, int k) {
        SpriteFrame sf = getNpcSprite(npcId);
        if (sf == null) return false;
        drawSpriteFrame(g, sf, drawX, drawY, k);
        return true;
    }

    /** Pixel height of an NPC frame. */
    public static int npcHeight(int npcId) {
        SpriteFrame sf = getNpcSprite(npcId);
        return sf == null ? 0 : sf.frameHeight;
    }

    /**
     * Draw a world sprite cropped to size×size, anchored bottom-center
     * at (centerX, y + size/2).
     */
    public static boolean drawSpriteCentered(Graphics g, int id,
            int centerX, int y, int size) {
        return drawCenteredFrame(g, getSprite(id), centerX, y, size);
    }

    /** Draw an NPC cropped to size×size, anchored bottom-center at (centerX, y + size/2). */
    public static boolean drawNpcCentered(Graphics g, int npcId,
            int centerX, int y, int size) {
        return drawCenteredFrame(g, getNpcSprite(npcId), centerX, y, size);
    }

}

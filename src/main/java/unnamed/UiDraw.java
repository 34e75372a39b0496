/*
 * Draws framed panels, sprites and icons from two sheet images that are loaded once, on first use.
 * Sprites are described in SpriteData.spriteData with 9 shorts each: source x, y, width, height,
 * then left, top, right and bottom insets used for nine-slice panels. Icons are 16x16 cells, 8 per
 * row, with ids 0 to 79. They are enlarged by pixel replication, optionally tinted or grayed, and
 * kept in a 128-slot cache. Draw methods return false when the needed sheet is unavailable, so
 * callers can draw something else.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiDraw {
    /**
     * Frame sheet; null when loading failed.
     */
    private static Image spritesReady;
    private static Image iconImage;
    /**
     * Set after the first load attempt even if it failed, so a missing image is not retried.
     */
    private static boolean loaded;
    /**
     * Parallel to iconCache: the key for the image stored in the same slot.
     */
    private static final int[] iconCacheKeys = new int[128];
    private static final Image[] iconCache = new Image[128];
    /**
     * Rotates which of the 4 probed slots is evicted when all are full.
     */
    private static int iconCacheCursor;
    /**
     * Reused 256-entry buffer holding one 16x16 icon cell.
     */
    private static int[] iconRgbBuffer;
    /**
     * MIDP Sprite transforms for 0, 90, 180 and 270 degree rotation, picked by frame & 3.
     */
    private static final int[] frameOffsets = {0, 5, 3, 6};

    public static boolean isReady() {
        // Checked without a lock; loadImages checks again under synchronization.
        if (!loaded) loadImages();
        return spritesReady != null;
    }

    private static synchronized void loadImages() {
        if (loaded) return;
        try {
            spritesReady = Image.createImage("/nro/khung.png");
        } catch (Throwable t) {
            spritesReady = null;
        }
        try {
            iconImage = Image.createImage("/nro/icon.png");
        } catch (Throwable t) {
            iconImage = null;
        }
        loaded = true;
    }

    public static int getSpriteWidth(int spriteId) {
        return SpriteData.spriteData[spriteId * 9 + 2];
    }

    public static int getSpriteHeight(int spriteId) {
        return SpriteData.spriteData[spriteId * 9 + 3];
    }

    private static void drawFramePiece(Graphics g, int sx, int sy, int w, int h, int dx, int dy) {
        if (w <= 0 || h <= 0) return;
        // Transform 0 with anchor 20 (TOP | LEFT) copies the region unchanged.
        g.drawRegion(spritesReady, sx, sy, w, h, 0, dx, dy, 20);
    }

    /**
     * Repeats a source rectangle across the destination, cutting the last column and row short.
     * For example, sw 10 and dw 25 draw widths 10, 10 and 5.
     */
    private static void drawTiled(Graphics g, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
        if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) return;
        int yy = 0;
        while (yy < dh) {
            int chunkH = Math.min(sh, dh - yy);
            int xx = 0;
            while (xx < dw) {
                drawFramePiece(g, sx, sy, Math.min(sw, dw - xx), chunkH, dx + xx, dy + yy);
                xx += sw;
            }
            yy += sh;
        }
    }

    public static boolean drawPanel(Graphics g, int spriteId, int x, int y, int w, int h) {
        // An empty area counts as drawn.
        if (h <= 0 || w <= 0) return true;
        if (!isReady()) return false;
        if (TextBatch.enabled) TextBatch.queueRect(g, spriteId, x, y, w, h);
        short[] sd = SpriteData.spriteData;
        int base = spriteId * 9;
        short sx = sd[base];
        short sy = sd[base + 1];
        short sw = sd[base + 2];
        short sh = sd[base + 3];

        int l = sd[base + 4];
        int t = sd[base + 5];
        int r = sd[base + 6];
        int b = sd[base + 7];
        // If the insets are wider than the panel, the width is split between the two sides. For
        // example, w 15 with l 8 and r 10 gives l 7 and r 8. Heights are handled the same way.
        if (l + r > w) {
            l = w / 2;
            r = w - l;
        }
        if (t + b > h) {
            t = h / 2;
            b = h - t;
        }
        // The inner source region uses the sheet's original insets, while the right and bottom
        // source edges use the possibly shrunk r and b, so corners are taken from the outer edges.
        int srcInnerW = sw - sd[base + 4] - sd[base + 6];
        int srcInnerH = sh - sd[base + 5] - sd[base + 7];
        int innerSrcX = sx + sd[base + 4];
        int innerSrcY = sy + sd[base + 5];
        int rightSrcX = sx + sw - r;
        int bottomSrcY = sy + sh - b;
        int dstInnerW = w - l - r;
        int dstInnerH = h - t - b;

        drawFramePiece(g, sx, sy, l, t, x, y);
        drawFramePiece(g, rightSrcX, sy, r, t, x + w - r, y);
        drawFramePiece(g, sx, bottomSrcY, l, b, x, y + h - b);
        drawFramePiece(g, rightSrcX, bottomSrcY, r, b, x + w - r, y + h - b);

        drawTiled(g, innerSrcX, sy, srcInnerW, t, x + l, y, dstInnerW, t);
        drawTiled(g, innerSrcX, bottomSrcY, srcInnerW, b, x + l, y + h - b, dstInnerW, b);
        drawTiled(g, sx, innerSrcY, l, srcInnerH, x, y + t, l, dstInnerH);
        drawTiled(g, rightSrcX, innerSrcY, r, srcInnerH, x + w - r, y + t, r, dstInnerH);

        // A non-negative color fills the center as a solid rectangle; a negative value tiles the
        // center from the sheet.
        int fill = SpriteData.spriteColors[spriteId];
        if (fill >= 0) {
            if (dstInnerW > 0 && dstInnerH > 0) {
                g.setColor(fill);
                g.fillRect(x + l, y + t, dstInnerW, dstInnerH);
            }
        } else {
            drawTiled(g, innerSrcX, innerSrcY, srcInnerW, srcInnerH, x + l, y + t, dstInnerW, dstInnerH);
        }

        TextRenderer tr = TextRenderer.instance;
        // Luminance is taken from the fill color, or from mid-gray when the center is tiled.
        if (tr != null) tr.tryDrawCross(g, x, y, w, h, PanelRenderer.luminance(fill >= 0 ? fill : 0x808080));
        return true;
    }

    public static boolean drawSprite(Graphics g, int spriteId, int x, int y) {
        if (!isReady()) return false;
        short[] sd = SpriteData.spriteData;
        int base = spriteId * 9;
        drawFramePiece(g, sd[base], sd[base + 1], sd[base + 2], sd[base + 3], x, y);
        return true;
    }

    public static boolean drawSpriteCentered(Graphics g, int spriteId, int cx, int cy) {
        return drawSprite(g, spriteId, cx - getSpriteWidth(spriteId) / 2, cy - getSpriteHeight(spriteId) / 2);
    }

    public static boolean drawIcon(Graphics g, int iconId, int x, int y, int size, int tint) {
        if (size < 8 || !isIconAvailable(iconId)) return false;
        // For example, size 40 gives scale 2, so a 32 px icon is drawn with a 4 px offset to
        // center it in the box. Output is capped at 6x, which is 96 px.
        int scale = getIconScale(size);
        Image scaled = buildScaledIcon(iconId, scale, tint);
        if (scaled == null) return false;
        int actual = 16 * Math.min(scale, 6);
        g.drawImage(scaled, x + (size - actual) / 2, y + (size - actual) / 2, 20);
        // Only untinted icons are queued to the text batch, under the id icon-N.
        if (tint < 0 && TextBatch.enabled) {
            TextBatch.queueText(g, new StringBuffer().append("icon-").append(iconId).toString(), x + (size - actual) / 2, y + (size - actual) / 2, actual, actual);
        }
        return true;
    }

    public static boolean drawIconCentered(Graphics g, int iconId, int cx, int cy, int scale, int tint) {
        if (!isIconAvailable(iconId)) return false;
        Image scaled = buildScaledIcon(iconId, Math.max(1, scale), tint);
        if (scaled == null) return false;
        int actual = 16 * Math.min(Math.max(1, scale), 6);
        g.drawImage(scaled, cx - actual / 2, cy - actual / 2, 20);
        return true;
    }

    /** Untinted icon at scale (16 px per step), or null when the sheet is missing. */
    public static Image getIcon(int iconId, int scale) {
        return isIconAvailable(iconId) ? buildScaledIcon(iconId, Math.max(1, scale), -1) : null;
    }

    public static boolean drawIconFrame(Graphics g, int iconId, int cx, int cy, int frame) {
        if (!isIconAvailable(iconId)) return false;
        // Cell position in the 8-wide grid. For example, id 13 is column 5, row 1, so sx = 80 and
        // sy = 16.
        int sx = iconId % 8 * 16;
        int sy = iconId / 8 * 16;
        // Drawn at native 16 px size, centered on (cx, cy), rotated by the selected transform.
        g.drawRegion(iconImage, sx, sy, 16, 16, frameOffsets[frame & 3], cx - 8, cy - 8, 20);
        return true;
    }

    public static boolean drawSpriteDirect(Graphics g, int spriteId, int x, int y) {
        if (!isReady()) return false;
        short[] sd = SpriteData.spriteData;
        int base = spriteId * 9;
        // Transform 2 is MIDP TRANS_MIRROR, so the sprite is drawn flipped horizontally.
        g.drawRegion(spritesReady, sd[base], sd[base + 1], sd[base + 2], sd[base + 3], 2, x, y, 20);
        return true;
    }

    private static synchronized Image buildScaledIcon(int iconId, int scale, int tint) {
        if (scale > 6) scale = 6;
        // Tint encoding: -2 (gray) gets its own value; other negative values (untinted) map to 0;
        // a color is shifted by 1 so black does not collide with untinted.
        int maskedTint = tint == -2 ? 0x01000001 : (tint < 0 ? 0 : tint + 1);
        int cacheKey = (iconId * 8 + scale) * 31 + maskedTint;
        // Clearing the sign bit keeps the slot index non-negative.
        int idx = (cacheKey & Integer.MAX_VALUE) % 128;
        // Looks in up to 4 consecutive slots, wrapping at 128.
        for (int i = 0; i < 4; i++) {
            int slot = (idx + i) % 128;
            if (iconCache[slot] != null && iconCacheKeys[slot] == cacheKey) return iconCache[slot];
        }
        try {
            if (iconRgbBuffer == null) iconRgbBuffer = new int[256];
            int sx = iconId % 8 * 16;
            int sy = iconId / 8 * 16;
            iconImage.getRGB(iconRgbBuffer, 0, 16, sx, sy, 16, 16);
            int size = 16 * scale;
            int[] out = new int[size * size];
            for (int py = 0; py < size; py++) {
                for (int px = 0; px < size; px++) {
                    // Nearest-neighbour enlargement: each source pixel becomes a scale x scale
                    // block.
                    int rgb = iconRgbBuffer[py / scale * 16 + px / scale];
                    if (tint >= 0 && rgb >>> 24 != 0) {
                        // The tint replaces the color and keeps 3/4 of the alpha. For example,
                        // alpha 255 becomes 191. Fully transparent pixels are left as they are.
                        rgb = ((rgb >>> 24) * 3 / 4) << 24 | tint & 0xFFFFFF;
                    } else if (tint == -2 && rgb >>> 24 != 0) {
                        int r = rgb >> 16 & 0xFF;
                        int g = rgb >> 8 & 0xFF;
                        int b = rgb & 0xFF;
                        // The weighted brightness is compressed into the range 70 to 190. White
                        // gives 70 + 120 = 190 and black gives 70.
                        int gv = 70 + (r * 30 + g * 59 + b * 11) / 100 * 120 / 255;
                        rgb = rgb & 0xFF000000 | gv << 16 | gv << 8 | gv;
                    }
                    out[py * size + px] = rgb;
                }
            }
            Image img = Image.createRGBImage(out, size, size, true);
            int slot = idx;
            // Stores the image in the first empty probe slot; if all 4 are full, one of them is
            // overwritten, chosen by the rotating cursor.
            for (int i = 0; i < 4; i++) {
                int candidate = (idx + i) % 128;
                if (iconCache[candidate] == null) {
                    slot = candidate;
                    break;
                }
                if (i == 3) slot = (idx + (iconCacheCursor++ & 3)) % 128;
            }
            iconCache[slot] = img;
            iconCacheKeys[slot] = cacheKey;
            return img;
        } catch (Throwable t) {
            // Any failure while reading pixels or creating the image yields null and leaves the
            // cache unchanged.
            return null;
        }
    }

    public static void drawBorderShadow(Graphics g, int x, int y, int w, int h) {
        // Draws a 2 px shadow along the bottom and right edges, offset 2 px from the corner.
        g.setColor(0x1B0E06);
        g.fillRect(x + 2, y + h, w - 2, 2);
        g.fillRect(x + w, y + 2, 2, h);
    }

    public static int getRowHeight(int sizeMode, boolean shadowed) {
        int h;
        switch (sizeMode) {
            case 0 -> h = 12;
            case 1 -> h = 10;
            case 2 -> h = 14;
            // Mode 3 is fixed at 20 and ignores the shadow extra; every other mode adds 1 when
            // shadowed.
            case 3 -> { return 20; }
            case 5 -> h = 16;
            case 6 -> h = 22;
            default -> h = 18;
        }
        return shadowed ? h + 1 : h;
    }

    public static boolean isIconAvailable(int idx) {
        // Ids 0 to 79 cover 10 rows of 8 cells in the icon sheet.
        return isReady() && iconImage != null && idx >= 0 && idx < 80;
    }

    public static int getIconScale(int size) {
        // For example, size 47 gives 2 and size 12 gives 1.
        return Math.max(1, size / 16);
    }
}

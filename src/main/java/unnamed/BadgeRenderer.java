/*
 * Renders round badge images. drawCachedImage builds a cache key from the id, the transparency
 * flag and the size, and on a cache miss calls createBadgeImage. That method takes the first frame
 * of the sprite pack and crops it to its opaque pixels. It scales the crop into a shaded disk
 * colored by what getCategory returns for the id, and returns an RGB image. Each result, including
 * a null from a failed build, is handed to SpriteCache.cacheImage under that key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BadgeRenderer {

    /**
     * Sorted ascending so getCategory can binary-search it; each entry pairs with the byte at the
     * same index in values.
     */
    private static final short[] codes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 18, 19, 23, 24, 25, 26, 27, 29, 35, 36, 37, 41, 42,
        43, 44, 45, 46, 47, 48, 52, 53, 58, 59, 68, 69, 72, 76, 77, 78, 83, 85, 92, 93, 94, 99, 104, 105, 112, 113, 115, 120,
        121, 123, 127, 128, 129, 130, 131, 133, 134, 135, 136, 143, 144, 145, 146, 147, 148, 149, 159, 160, 163, 164, 165, 168,
        169, 172, 173, 178, 179, 185, 190, 194, 195, 196, 197, 214, 217, 219, 221, 225, 227, 234, 243, 244, 245, 249, 250, 255,
        256, 257, 261, 262, 269, 270, 276, 279, 282, 286, 288, 297, 302, 304, 305, 306, 309, 310, 318, 319, 321, 322, 323, 324,
        326, 330, 333, 334, 335, 336, 337, 340, 342, 343, 344, 346, 348, 352, 353, 354, 355, 356, 357, 359, 361, 362, 363, 365,
        370, 371, 372, 373, 375, 376, 382, 383, 384, 385, 393, 399, 401, 402, 404, 405, 417, 423, 428, 436, 437, 448, 451, 453,
        454, 460, 470, 471, 473, 477, 491, 496, 497, 498, 510, 536, 537, 543, 544, 545, 552, 559, 560, 562, 585, 596, 607, 615,
        627, 628, 637, 667, 681, 700, 709, 711, 739, 750, 781, 831, 896, 897, 901};

    private static final byte[] values = {4, 4, 4, 1, 1, 1, 2, 2, 2, 11, 11, 11, 0, 0, 7, 7, 3, 3, 8, 7, 17, 17, 1, 7, 7, 4, 4,
        4, 11, 11, 11, 0, 0, 1, 1, 6, 4, 2, 12, 1, 1, 0, 0, 13, 13, 13, 2, 8, 8, 8, 0, 0, 2, 2, 11, 11, 0, 2, 2, 2, 0, 2, 3, 1,
        0, 5, 3, 1, 14, 14, 14, 2, 2, 0, 0, 11, 11, 7, 3, 17, 10, 3, 12, 0, 2, 2, 10, 15, 11, 0, 1, 5, 5, 16, 0, 3, 1, 2, 10, 1,
        1, 1, 1, 15, 15, 11, 2, 0, 2, 10, 4, 0, 6, 15, 16, 16, 16, 3, 3, 2, 2, 2, 1, 1, 1, 10, 8, 0, 14, 0, 7, 12, 2, 2, 8, 8,
        12, 12, 0, 13, 13, 13, 13, 4, 15, 5, 5, 5, 5, 2, 14, 14, 14, 16, 16, 2, 8, 14, 16, 2, 0, 11, 11, 3, 3, 3, 2, 0, 16, 16,
        6, 7, 7, 7, 4, 4, 5, 5, 13, 15, 4, 4, 1, 15, 2, 2, 11, 11, 11, 8, 15, 15, 13, 0, 11, 13, 5, 0, 0, 11, 1, 16, 17, 13, 13,
        6, 8, 13, 0, 5, 13, 8};

    /**
     * Binary search over codes that returns the paired byte from values. It returns 0 when the id
     * is absent or values has no entry at the found index. Example: id 12 is found at index 10, so
     * the result is values[10].
     */
    public static int getCategory(int arg0) {
        int lo = 0;
        int hi = codes.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >> 1;
            if (codes[mid] == arg0) {
                return mid < values.length ? (int) values[mid] : 0;
            }
            if (codes[mid] < arg0) lo = mid + 1;
            else hi = mid - 1;
        }
        return 0;
    }

    /**
     * Draws the badge centered on (x, y), since anchor 0x3 combines horizontal and vertical
     * centering, and returns false when nothing was drawn. Ids of 0 or below and sizes under 8 are
     * rejected before any cache work.
     */
    public static boolean drawCachedImage(Graphics g, int animId, boolean transparent, int x, int y, int size) {
        if (animId <= 0 || size < 8) {
            return false;
        }
        // Example: id 12, transparent, size 32 gives "hh/12s/32", so the same id at another size
        // or transparency gets its own entry.
        String key = new StringBuffer("hh/").append(animId).append(transparent ? "s/" : "/").append(size).toString();

        Object cached = SpriteCache.peekCached(key);
        Image img = cached instanceof Image ? (Image) cached : null;
        // Only a null lookup triggers a build; a cached object that is not an Image leaves img
        // null, and the call returns false without rebuilding.
        if (cached == null) {
            try {
                img = createBadgeImage(animId, transparent, size);
            } catch (OutOfMemoryError oom) {
                // On memory exhaustion the whole cache is dropped, and the null result is still
                // stored below.
                SpriteCache.clearCache();
                img = null;
            } catch (Throwable ignored) {
                img = null;
            }
            SpriteCache.cacheImage(key, img);
        }

        if (img == null) {
            return false;
        }

        g.drawImage(img, x, y, 0x3);
        return true;
    }

    // Linear blend of two RGB colors: t = 0 gives a, t = 256 gives b.
    private static int blendColor(int a, int b, int t) {
        return (((a >> 16) & 0xFF) + ((((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t >> 8) << 16)
                | (((a >> 8) & 0xFF) + ((((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t >> 8) << 8)
                | ((a & 0xFF) + (((b & 0xFF) - (a & 0xFF)) * t >> 8));
    }

    /**
     * Returns null when the pack, its default frame or a usable first sequence is missing, or when
     * no pixel of the frame has alpha of 128 or more.
     */
    private static Image createBadgeImage(int animId, boolean transparent, int size) {
        SpriteCache pack = SpriteCache.getPack(animId, transparent);
        if (pack == null) {
            return null;
        }
        Image source = pack.getDefaultFrame();
        if (source == null) {
            return null;
        }

        AnimSegment seg = pack.pack.getSequence(0);
        int segX = seg.frameWidth;
        int segY = seg.frameHeight;
        // Rejects empty frames and any rectangle that would run past the source image, which
        // getRGB would refuse with an exception.
        if (segX <= 0 || segY <= 0 || seg.anchorY + segX > source.getWidth()
                || seg.anchorX + segY > source.getHeight()) {
            return null;
        }

        // Extract the first frame, tight-crop to its opaque pixels.
        int[] pix = new int[segX * segY];
        source.getRGB(pix, 0, segX, seg.anchorY, seg.anchorX, segX, segY);
        // Starting the minimums at the full size and the maximums at -1 lets maxX stay negative
        // when no pixel passes the alpha test.
        int minX = segX, minY = segY, maxX = -1, maxY = -1;
        for (int py = 0; py < segY; py++) {
            for (int px = 0; px < segX; px++) {
                if (pix[py * segX + px] >>> 24 >= 128) {
                    if (px < minX) minX = px;
                    if (px > maxX) maxX = px;
                    if (py < minY) minY = py;
                    if (py > maxY) maxY = py;
                }
            }
        }
        if (maxX < 0) {
            return null;
        }
        int cropX = maxX - minX + 1;
        int cropY = maxY - minY + 1;

        // For tall crops only the top part is used: its height is the larger
        // of the width and 3/5 of the height.
        int effH = cropY;
        // Example: a 20x30 crop gives 3/5 of 30 = 18, so the width 20 wins, effH is 20 and the
        // bottom ten rows are not drawn.
        if (cropY > cropX) {
            int lifted = cropX > (cropY * 3) / 5 ? cropX : (cropY * 3) / 5;
            effH = lifted < cropY ? lifted : cropY;
        }

        // Fixed-point (×256) scale-to-fit with a 92% padding factor, capped at 2x.
        int circle = size - 4;
        int maxSpan = cropX > effH ? cropX : effH;
        // Example with size 32 and the 20-pixel span above: circle is 28, 28*256*92/100 = 6594,
        // and dividing by 20 gives 329, about 1.29x.
        int sp256 = (circle * 256 * 92 / 100) / maxSpan;
        if (sp256 > 512) {
            sp256 = 512;
        }
        // Continuing the example, 20*329 >> 8 = 25 pixels each way; the floor of 1 keeps a tiny
        // scale from producing an empty draw.
        int drawX = (cropX * sp256) >> 8;
        int drawY = (effH * sp256) >> 8;
        if (drawX < 1) drawX = 1;
        if (drawY < 1) drawY = 1;
        // With size 32 and 25 pixels drawn, offX is 3, and offY is 3 plus the one-pixel shift, 4.
        int offX = (size - drawX) / 2;
        // Shift down one pixel when the crop was shortened.
        int offY = (size - drawY) / 2 + (effH < cropY ? 1 : 0);

        // Disk: category-colored vertical gradient, a rim ring, a lighter
        // upper rim band and a highlight on the upper-left.
        int baseColor = ColorUtil.typeColor(getCategory(animId));
        int top = blendColor(baseColor, 0xFFFFFF, 110);
        int bot = blendColor(baseColor, 0x000000, 70);
        int rim = blendColor(baseColor, 0x101828, 150);
        int[] buf = new int[size * size];
        int radSq = size * size;            // disk outside threshold (×4)
        int inSq = (size - 2) * (size - 2); // rim/fill boundary (×4)
        int innSq = (size - 3) * (size - 3);// rim inner boundary (×4)
        for (int py = 0; py < size; py++) {
            // cx and cy are twice the offset of the pixel center from the disk center, so
            // comparing against size squared tests radius size/2 without fractions; at size 32, px
            // 0 gives cx -31.
            int cy = 2 * py + 1 - size;
            for (int px = 0; px < size; px++) {
                int cx = 2 * px + 1 - size;
                int r2 = cx * cx + cy * cy;
                int idx = py * size + px;
                if (r2 >= radSq) {
                    buf[idx] = 0; // outside the disk
                } else if (r2 >= inSq) {
                    buf[idx] = 0xFF000000 | rim; // rim ring
                } else {
                    // Body: vertical gradient top→bot.
                    int c = blendColor(top, bot, (py * 256) / size);
                    // Upper inner rim band + upper-left highlight.
                    if (r2 >= innSq && cy < 0) {
                        // The cy < 0 test limits the lighter rim band to the upper half.
                        c = blendColor(c, 0xFFFFFF, 90);
                    }
                    // hx and hy are doubled offsets from a point about a third of the way in from
                    // the top-left, and the size*size/9 bound gives a highlight of radius about
                    // size/6.
                    int hx = 2 * px + 1 - (size * 2) / 3;
                    int hy = 2 * py + 1 - (size * 2) / 3;
                    if (hx * hx + hy * hy < (size * size) / 9 && cy < 0) {
                        c = blendColor(c, 0xFFFFFF, 70);
                    }
                    buf[idx] = 0xFF000000 | c;
                }
            }
        }

        // Item blit: nearest-neighbor sampled from the tight crop, inside
        // the rim only, alpha-blended onto the gradient.
        for (int oy = 0; oy < drawY; oy++) {
            // Inverse mapping: each output row is divided by the scale to find its source row,
            // clamped so rounding never reads past the shortened crop.
            int sy = minY + ((oy << 8) / sp256);
            if (sy > minY + effH - 1) {
                sy = minY + effH - 1;
            }
            int dy = offY + oy;
            if (dy < 0 || dy >= size) continue;
            int ody = 2 * dy + 1 - size;
            for (int ox = 0; ox < drawX; ox++) {
                int sx = minX + ((ox << 8) / sp256);
                if (sx > maxX) {
                    sx = maxX;
                }
                int dx = offX + ox;
                if (dx < 0 || dx >= size) continue;
                int odx = 2 * dx + 1 - size;
                // Skipping pixels at or beyond the inner boundary keeps the rim ring intact.
                if (odx * odx + ody * ody >= inSq) continue;
                int rgba = pix[sy * segX + sx];
                int a = rgba >>> 24;
                // Alpha under 64 is dropped and 192 or over is copied opaque; values in between
                // use alpha directly as the 0..256 blend weight, so alpha 128 mixes halfway.
                if (a < 64) continue;
                int idx = dy * size + dx;
                if (a >= 192) {
                    buf[idx] = 0xFF000000 | rgba;
                } else {
                    buf[idx] = 0xFF000000 | blendColor(buf[idx] & 0xFFFFFF, rgba & 0xFFFFFF, a);
                }
            }
        }
        // processAlpha true keeps the zero pixels outside the disk transparent.
        return Image.createRGBImage(buf, size, size, true);
    }
}

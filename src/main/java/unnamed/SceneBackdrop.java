/*
 * Draws the menu backdrop in one of two modes, chosen once by loadAssets: a single wide panel
 * image with stretched side edges, a scrolling cloud strip and a frame; or a layered scene of
 * tiled rows over a computed sky gradient. loadAssets runs lazily from every public entry point
 * and fills shared static images and layout numbers, some read from optional text resources.
 * drawScene either hands off to drawPanelScene or draws the layered path itself, and both paths
 * share drawStars and drawSlots. getSceneAnchor repeats the drawing code's anchor arithmetic so
 * that slot positions and bounds match what is drawn, and Game.tick drives every animation.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu scene backdrop. When /bn/hd/nen.png is present the HD panel image is
 * drawn; otherwise the scene is built from separate layers (nui, rung, dat,
 * may, rong, khung) over a procedural sky gradient with a sun. Both modes
 * draw the starters on five slots.
 */
public final class SceneBackdrop {

    // Layered-scene images and procedural glows.
    private static Image mountainImage;
    private static Image forestImage;
    private static Image groundImage;
    private static Image frameImage;
    private static Image cloudImage;
    private static Image dragonImage;
    /**
     * Both glow images are generated in loadAssets rather than loaded, and both are set back to
     * null if generation throws.
     */
    private static Image sunGlowImage;
    private static Image beamGlowImage;

    /**
     * Set before any loading starts, so a failed load is never retried.
     */
    private static boolean loaded;
    /**
     * These offsets are added to the sky height to place each tiled row; bo_cuc.txt replaces all
     * four when it holds at least four numbers.
     */
    private static int mountainOffset = -36;
    private static int forestOffset = -26;
    private static int groundOffset = 3;
    private static int horizonOffset = 57;

    private static Image tintedImage;   // re-tinted silhouette (rebuilt when its row changes)

    /** Row the tinted silhouette was built for. */
    private static int tintedKey = -1;

    /**
     * Any failure, including a missing resource, yields null, and callers treat null as an absent
     * layer.
     */
    private static Image loadPng(String name) {
        try {
            return Image.createImage("/bn/" + name + ".png");
        } catch (Throwable t) {
            return null;
        }
    }

    /** Reads up to 12 integers from a text resource; null if missing or unreadable. */
    private static int[] loadIntArray(String name) {
        try {
            InputStream in = "".getClass().getResourceAsStream("/bn/" + name);
            if (in == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            int b;
            // Each byte becomes one char, so only ASCII digits and '-' carry meaning.
            while ((b = in.read()) >= 0) {
                sb.append((char) b);
            }
            in.close();
            int[] buf = new int[12];
            int n = 0;
            int cur = 0;
            boolean neg = false;
            boolean digits = false;
            // Runs one index past the end and feeds a space there, so a number that ends the text
            // is still flushed; for example "-36 -26" gives {-36, -26}, and numbers after the
            // twelfth are dropped.
            for (int i = 0; i <= sb.length() && n < buf.length; i++) {
                char c = i < sb.length() ? sb.charAt(i) : ' ';
                if (c == '-') {
                    neg = true;
                } else if (c >= '0' && c <= '9') {
                    cur = cur * 10 + (c - 48);
                    digits = true;
                } else {
                    if (digits) {
                        buf[n++] = neg ? -cur : cur;
                    }
                    cur = 0;
                    neg = false;
                    digits = false;
                }
            }
            // Text with no digits yields a zero-length array, which the callers' length checks
            // reject.
            int[] result = new int[n];
            System.arraycopy(buf, 0, result, 0, n);
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Sky gradient stops (0..1000 of sky height). */
    private static final int[] grad = {0, 220, 420, 600, 740, 870, 1000};
    /**
     * Each colour pairs with the stop at the same index in grad.
     */
    private static final int[] gradCol = {0x12163D, 0x272462, 0x553384, 0xA4457F,
        0xDE666B, 0xF99B5A, 0xFFD480};

    private static void loadAssets() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Whether hd/nen loads decides the mode: the panel images and layout below are read only
        // when it does, and the layered images only when it does not.
        bgImage = loadPng("hd/nen");
        if (bgImage != null) {
            cloudMaskImage = loadPng("hd/may");
            khungImage = loadPng("hd/khung");
            logoImage = loadPng("hd/logo");
            int[] bo = loadIntArray("hd/bo_cuc.txt");
            // Fewer than seven values keep all the default panel layout fields.
            if (bo != null && bo.length >= 7) {
                baseW = bo[0];
                hudY = bo[1];
                slotSrcY = bo[2];
                panelTopBase = bo[3];
                anchorX = bo[4];
                spriteScale = bo[5];
                cloudY = bo[6];
            }
        }

        // logos and ground load in both modes
        logoRawImage = loadPng("logo");
        logoSmallImage = loadPng("logo_nho");
        // In layered mode drawScene needs this image, because its early return lets the layered
        // path run only when groundImage is present.
        groundImage = loadPng("dat");

        if (bgImage == null) {
            mountainImage = loadPng("nui");
            forestImage = loadPng("rung");
            frameImage = loadPng("khung");
            cloudImage = loadPng("may");
            dragonImage = loadPng("rong");

            int[] bo = loadIntArray("bo_cuc.txt");
            if (bo != null && bo.length >= 4) {
                mountainOffset = bo[0];
                forestOffset = bo[1];
                groundOffset = bo[2];
                horizonOffset = bo[3];
            }
        }

        // procedural sun glow (soft warm disc with alpha falloff)
        try {
            int s = 96;
            int[] px = new int[s * s];
            for (int y = 0; y < s; y++) {
                for (int x = 0; x < s; x++) {
                    // dx and dy are doubled offsets from the centre of the 96x96 grid, so pixel
                    // centres sit symmetrically; d is then the squared pixel distance.
                    int dx = x * 2 + 1 - s;
                    int dy = y * 2 + 1 - s;
                    int d = (dx * dx + dy * dy) / 4;
                    int r = s / 2;
                    if (d < r * r) {
                        // Brightness t falls linearly with squared distance and alpha is t
                        // squared, scaled to at most 170; at d = 1152 (half of r*r) t is 128 and
                        // alpha is 42.
                        int t = 255 - d * 255 / (r * r);
                        int a = t * t / 255 * 170 / 255;
                        px[y * s + x] = (a << 24) | 0xFFEFC4;
                    }
                }
            }
            sunGlowImage = Image.createRGBImage(px, s, s, true);
            // light beam (widens and brightens downward, soft at the edges)
            int bw = 44, bh = 96;
            int[] bp = new int[bw * bh];
            for (int y = 0; y < bh; y++) {
                // The half-width grows from 6 at the top toward 22 at the bottom (14 at row 48),
                // while alpha rises from 20 to 89.
                int half = 6 + (bw / 2 - 6) * y / bh;
                int a = 20 + 70 * y / bh;
                for (int x = 0; x < bw; x++) {
                    int dx = x - bw / 2;
                    if (dx >= -half && dx < half) {
                        // k is the distance to the nearer edge, and within 4 pixels of an edge the
                        // alpha ramps down linearly, so k = 2 gives half of a.
                        int k = half - (dx < 0 ? -dx : dx);
                        int ak = k < 4 ? a * k / 4 : a;
                        bp[y * bw + x] = (ak << 24) | 0xFFF6D0;
                    }
                }
            }
            beamGlowImage = Image.createRGBImage(bp, bw, bh, true);
        } catch (Throwable t) {
            sunGlowImage = null;
            beamGlowImage = null;
        }
    }

    public static boolean isPlaceholder() {
        loadAssets();
        // True only when neither the HD panel nor the mountain layer loaded.
        return mountainImage == null && bgImage == null;
    }

    public static boolean hasScene() {
        loadAssets();
        // Mirrors the early return in drawScene, so true means drawScene will draw something.
        return groundImage != null || bgImage != null;
    }

    /** HD logo, tried first when picking a logo. */
    private static Image logoImage;

    /** Returns the first logo (HD logo, logo, logo_nho) that fits (wW,wH);
     *  otherwise the last available one if its width fits, else null. */
    public static Image getLogoForSize(int wW, int wH) {
        loadAssets();
        Image[] cand = {logoImage, logoRawImage, logoSmallImage};
        Image fit = null;
        for (int i = 0; i < cand.length; i++) {
            Image im = cand[i];
            if (im == null) {
                continue;
            }
            fit = im;   // last available candidate as fallback
            if (im.getWidth() <= wW && im.getHeight() <= wH) {
                return im;
            }
        }
        // If nothing fits fully, the last loaded candidate is still returned when only its height
        // is too large.
        return fit != null && fit.getWidth() <= wW ? fit : null;
    }


    /**
     * y is in thousandths of the sky height; the colour comes from the two stops around it,
     * passing the offset into the segment and the segment length to UiDrawing.lerpColor. For
     * example, 500 falls between stops 420 and 600, 80 of 180 along. Values past 1000 clamp to the
     * last colour.
     */
    private static int gradColorAt(int y) {
        if (y <= 0) {
            return gradCol[0];
        }
        for (int i = 0; i < grad.length - 1; i++) {
            if (y <= grad[i + 1]) {
                return UiDrawing.lerpColor(gradCol[i], gradCol[i + 1], y - grad[i], grad[i + 1] - grad[i]);
            }
        }
        return gradCol[gradCol.length - 1];
    }

    private static void drawTiledRow(Graphics g, Image img, int y, int w, int phase) {
        if (img == null) {
            return;
        }
        int iw = img.getWidth();
        // Starts with one tile centred and shifted left by phase, then steps back until it reaches
        // the left edge; with w = 240, a width of 100 and phase 0, tiles land at -30, 70 and 170.
        int x = (w - iw) / 2 - phase;
        while (x > 0) {
            x -= iw;
        }
        for (; x < w; x += iw) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The horizon line in the current screen geometry, above the bottom HUD bar. */
    public static int getHorizonY() {
        // 14 pixels above the top of the bottom bar.
        return Game.screenHeight - BaseScreen.bottomBarHeight - 14;
    }

    public static boolean drawScene(Graphics g, int focusSlot, boolean markInherited) {
        loadAssets();
        if (groundImage == null && bgImage == null) {
            // False tells the caller that nothing was drawn.
            return false;
        }
        int w = Game.screenWidth;
        int h = Game.screenHeight;
        g.setClip(0, 0, w, h);
        if (bgImage != null) {
            drawPanelScene(g, focusSlot, markInherited, w, h);
            return true;
        }
        int fr = Game.tick;
        int horizon = getHorizonY();
        // The sky ends horizonOffset pixels above the horizon, and every layered row is placed
        // relative to that line.
        int skyH = horizon - horizonOffset;
        boolean hasMountains = mountainImage != null;

        // sky gradient
        for (int ty = 0; ty < skyH + 4; ty += 2) {
            // Bands are 2 pixels tall and run 4 rows past skyH so the layers overlap the gradient;
            // a sky height of zero or less is treated as 1 to avoid division by zero.
            g.setColor(gradColorAt(ty * 1000 / (skyH > 0 ? skyH : 1)));
            g.fillRect(0, ty, w, 2);
        }
        // stars in the upper sky
        for (int i = 0; i < 22; i++) {
            int sx = (i * 97 + 13) % w;
            // Stars sit only in the top 45% of the sky. The divisor is kept at least 1.
            int sy = (i * 53 + 7) % Math.max(1, skyH * 45 / 100 + 1);
            // Every 8 ticks a different residue class of star indices modulo 7 is hidden, which
            // makes the stars twinkle.
            if (((fr >> 3) + i) % 7 == 0) {
                continue;
            }
            g.setColor(i % 3 == 0 ? 0xC8D6FF : 0xFFF8E0);
            g.fillRect(sx, sy, 1, 1);
        }
        // sun + glow
        int sunX = w * 56 / 100;
        // The sun sits at 56% of the width, just above the bottom of the sky.
        int sunY = skyH - 3;
        if (sunGlowImage != null) {
            g.drawImage(sunGlowImage, sunX, sunY, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0xFFECBA);
        g.fillArc(sunX - 8, sunY - 8, 16, 16, 0, 360);
        g.setColor(0xFFF8DE);
        g.fillArc(sunX - 6, sunY - 6, 12, 12, 0, 360);
        // silhouette
        if (dragonImage != null && w >= 280 && skyH > 110) {
            drawSilhouette(g, w * 20 / 100, skyH * 44 / 100);
        }
        // clouds
        if (cloudImage != null) {
            // The cloud row scrolls one pixel every 7 ticks, wrapped to the image width.
            drawTiledRow(g, cloudImage, Math.max(2, skyH * 16 / 100), w, fr / 7 % cloudImage.getWidth());
        }
        // mountains / forest / ground
        if (hasMountains) {
            drawTiledRow(g, mountainImage, skyH + mountainOffset, w, 0);
        }
        drawTiledRow(g, forestImage, skyH + forestOffset, w, 0);
        drawTiledRow(g, groundImage, skyH + groundOffset, w, 0);
        // groundImage cannot be null here, because the early return needs it or bgImage, and
        // bgImage is null on this path.
        int groundBottom = skyH + groundOffset + groundImage.getHeight();
        if (groundBottom < h) {
            g.setColor(0x1A3528);
            g.fillRect(0, groundBottom, w, h - groundBottom);
        }
        // sparkles over the ground band
        drawStars(g, w, skyH - 6, horizon + 10 - (skyH - 6), 1, fr);
        // decorative slot pads + sprites
        if (markInherited) {
            drawSlots(g, focusSlot, w / 2, horizon, 100);
        }
        // frame overlay on top of everything
        if (frameImage != null && w >= 220) {
            int fw = frameImage.getWidth();
            int fh = frameImage.getHeight();
            int fy = h - BaseScreen.bottomBarHeight - fh + 6;
            // Only the two ends of the frame are drawn, each seg wide, and the middle is left out;
            // on a 240-wide screen each end is 56 pixels, capped at half the frame width.
            int seg = Math.min(fw / 2, (w - 240) / 2 + 56);
            g.drawRegion(frameImage, 0, 0, seg, fh, 0, 0, fy, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(frameImage, fw - seg, 0, seg, fh, 0, w - seg, fy, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, w, h);
        }
        return true;
    }

    private static void drawSilhouette(Graphics g, int x, int y) {
        // The tinted copy is cached and rebuilt only when y changes, and y follows the sky height.
        if (tintedImage == null || tintedKey != y) {
            try {
                int w = dragonImage.getWidth();
                int h = dragonImage.getHeight();
                int[] px = new int[w * h];
                dragonImage.getRGB(px, 0, w, 0, 0, w, h);
                int skyH = getHorizonY() - horizonOffset;
                // The sky colour is sampled at the silhouette's bottom edge, since y is its
                // vertical centre.
                int sky = gradColorAt((y + h / 2) * 1000 / (skyH > 0 ? skyH : 1));
                int tint = UiDrawing.lerpColor(sky, 0x1A1238, 9, 20);   // darken toward violet
                for (int i = 0; i < px.length; i++) {
                    int a = px[i] >>> 24;
                    // Alpha is thresholded at 127, so each pixel is either fully opaque in the
                    // tint colour or fully transparent.
                    if (a > 127) {
                        px[i] = 0xFF000000 | tint;
                    } else {
                        px[i] = 0;
                    }
                }
                tintedImage = Image.createRGBImage(px, w, h, true);
                tintedKey = y;
            } catch (Throwable t) {
                // Nulling the source stops drawScene from calling this again after a failure.
                dragonImage = null;
                return;
            }
        }
        // The silhouette bobs by one pixel, toggling every 12 ticks.
        g.drawImage(tintedImage, x, y + Game.tick / 12 % 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    private static Image bgImage;
    /**
     * Default HD layout values, kept when hd/bo_cuc.txt is missing or short; baseW is the panel
     * width that is used for centring.
     */
    private static int baseW = 880;
    private static int hudY = 400;
    private static int slotSrcY = 234;
    private static int panelTopBase = 344;
    private static int anchorX = 440;
    private static int spriteScale = 2;
    private static int cloudY = 40;
    private static Image cloudMaskImage;
    private static Image khungImage;
    private static Image logoRawImage;
    private static Image logoSmallImage;

    /** Draws the HD panel centered horizontally, filling the side edges, with
     *  the scrolling cloud strip, sparkles, slots and the frame overlay. */
    private static void drawPanelScene(Graphics g, int focusSlot, boolean markInherited, int w, int h) {
        int fr = Game.tick;
        int horizon = getHorizonY();
        // panelX is negative when the screen is narrower than the panel, which crops both sides
        // evenly.
        int panelX = (w - baseW) / 2;
        int panelTop = horizon - panelTopBase;
        // The panel normally puts panelTopBase rows above the horizon, but it is pushed down so
        // its hudY rows reach the screen bottom; with horizon 400, h = 500 and the defaults, 56
        // becomes 100.
        if (panelTop + hudY < h) {
            panelTop = h - hudY;
        }
        if (panelTop > 0) {
            // Any gap above the panel is filled with the darkest sky colour.
            g.setColor(gradCol[0]);
            g.fillRect(0, 0, w, panelTop);
        }
        g.drawImage(bgImage, panelX, panelTop, Graphics.TOP | Graphics.LEFT);
        if (panelX > 0) {
            // Side margins repeat the panel's first and last one-pixel columns.
            for (int ex = 0; ex < panelX; ex++) {
                g.drawRegion(bgImage, 0, 0, 1, hudY, 0, ex, panelTop, Graphics.TOP | Graphics.LEFT);
            }
            for (int ex = panelX + baseW; ex < w; ex++) {
                g.drawRegion(bgImage, bgImage.getWidth() - 1, 0, 1, hudY, 0, ex, panelTop, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0x1A3528);
            g.fillRect(0, panelTop + slotSrcY + 20, panelX, hudY);
            // The width panelX + 1 covers the extra pixel on the right when w - baseW is odd.
            g.fillRect(panelX + baseW, panelTop + slotSrcY + 20, panelX + 1, hudY);
        }
        if (cloudMaskImage != null) {
            int cw = cloudMaskImage.getWidth();
            // The strip scrolls left one pixel every 4 ticks and is tiled rightward from the
            // panel's left edge.
            for (int x = panelX - fr / 4 % cw; x < w; x += cw) {
                g.drawImage(cloudMaskImage, x, panelTop + cloudY, Graphics.TOP | Graphics.LEFT);
            }
        }
        int sx = panelX + anchorX;
        int sy = panelTop + panelTopBase;
        drawStars(g, w, panelTop + slotSrcY - 8, sy + 20 - (panelTop + slotSrcY - 8), 2, fr);
        if (markInherited) {
            // With the default spriteScale of 2 the scale is 200, so the slot offsets apply at
            // full size because drawSlots divides by 200.
            drawSlots(g, focusSlot, sx, sy, 100 * spriteScale);
        }
        if (khungImage != null) {
            g.drawImage(khungImage, panelX, panelTop, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Blinking sparkles across a band (shared by both modes); step is the
     *  sparkle pixel size. */
    private static void drawStars(Graphics g, int w, int y0, int range, int step, int fr) {
        for (int i = 0; i < 16; i++) {
            // Each sparkle runs a 48-tick cycle and is visible for 30 ticks of it, with cycles
            // staggered by 13 per index.
            int life = (fr + i * 13) % 48;
            if (life >= 30) {
                continue;
            }
            // Sparkles drift right at 2 to 4 pixels per 8 ticks and wrap over w + 20, starting 10
            // left of the screen.
            int sx = (i * 53 + fr * (2 + i % 3) / 8) % (w + 20) - 10;
            // The vertical spread wraps within the band, plus a rise and fall of up to 3 pixels
            // over the visible life.
            int sy = y0 + i * 37 * step % (range > 1 ? range : 1) + (life < 15 ? life : 30 - life) / 5;
            // During ticks 9 to 21 a sparkle glints: it is drawn larger and lighter, and even
            // indices add two side pixels.
            boolean glint = life > 8 && life < 22;
            g.setColor(glint ? 0xFFF7B0 : 0xFFD070);
            int s = glint ? 2 * step : step;
            g.fillRect(sx, sy, s, s);
            if (glint && (i & 1) == 0) {
                g.setColor(0xFFF0A0);
                g.fillRect(sx - step, sy, step, step);
                g.fillRect(sx + 2 * step, sy + step, step, step);
            }
        }
    }

    /** Slot anchor in device coords: {x, y, scale}. */
    private static int[] getSceneAnchor() {
        // This must stay in step with the anchor arithmetic in drawPanelScene and drawScene, or
        // slot hit areas will drift from the drawn pads.
        loadAssets();
        int w = Game.screenWidth;
        int h = Game.screenHeight;
        if (bgImage != null) {
            int panelX = (w - baseW) / 2;
            int panelTop = getHorizonY() - panelTopBase;
            if (panelTop + hudY < h) {
                panelTop = h - hudY;
            }
            return new int[] {panelX + anchorX, panelTop + panelTopBase, 100 * spriteScale};
        }
        return new int[] {w / 2, getHorizonY(), 100};
    }

    /** Screen position and scale of a slot: {x, y, scale}. */
    public static int[] getSlotPosition(int slot) {
        int[] a = getSceneAnchor();
        if (slot >= 0 && slot < slotDx.length) {
            // Offsets are scaled by scale/200, so the layered scale of 100 halves them; for
            // example slot 1 sits 62 left and 10 above the anchor. An out-of-range slot gets the
            // anchor itself.
            return new int[] {a[0] + slotDx[slot] * a[2] / 200, a[1] - slotDy[slot] * a[2] / 200, a[2]};
        }
        return new int[] {a[0], a[1], a[2]};
    }

    /** Bounding box of the slot pads in device coords: {left, top, right, bottom}. */
    public static int[] getSlotBounds() {
        if (!hasScene()) {
            return null;
        }
        int[] a = getSceneAnchor();
        int scale = a[2];
        // The minimum and maximum start at 0, so the anchor is always inside the box.
        int minDx = 0, maxDx = 0, maxDy = 0;
        for (int i = 0; i < slotDx.length; i++) {
            minDx = Math.min(minDx, slotDx[i]);
            maxDx = Math.max(maxDx, slotDx[i]);
            maxDy = Math.max(maxDy, slotDy[i]);
        }
        // The box is padded by 10% of the scale on each side, reaches 34% of the scale above the
        // highest slot for sprite height, and 4% below the anchor. At scale 100 it spans from -72
        // to +71 horizontally.
        int pad = 10 * scale / 100;
        return new int[] {a[0] + minDx * scale / 200 - pad, a[1] - maxDy * scale / 200 - 34 * scale / 100,
            a[0] + maxDx * scale / 200 + pad, a[1] + 4 * scale / 100};
    }

    /** slot -> x offset, y offset (y measured ABOVE the horizon line). */
    private static final int[] slotDx = {-64, -124, 0, 64, 122};
    /**
     * Slots 1 and 4 form the back row, 0 and 3 the middle, and 2 the front.
     */
    private static final int[] slotDy = {9, 20, 0, 9, 20};
    /** Sprite frame per slot. */
    private static final int[] slotFrame = {3, 0, 0, 2, 0};
    /** Order in which the slots are drawn (back rows first). */
    private static final int[] slotOrder = {1, 4, 0, 3, 2};

    /** Draws slot platforms and starter sprites, highlighting the focused slot. */
    private static void drawSlots(Graphics g, int focusSlot, int sx, int sy, int scale) {
        // The loop is also bounded by slotOrder.length.
        int nSlots = 5;
        int fr = Game.tick;
        // pulse is 1 in layered mode and 2 at the default HD scale, and it multiplies every pad
        // size.
        int pulse = scale / 100;
        for (int i = 0; i < nSlots && i < slotOrder.length; i++) {
            int slot = slotOrder[i];
            int starterId = PokemonEvolutions.getStarterId(slot);
            // A slot without a starter id draws neither a pad nor a sprite.
            if (starterId <= 0) {
                continue;
            }
            int x = sx + slotDx[slot] * scale / 200;
            int y = sy - slotDy[slot] * scale / 200;
            if (slot == focusSlot) {
                // focus: category-colored light beam + elliptical ground rim
                int cat = LookupTables.getCategory(starterId);
                int cc2 = ColorUtil.typeColor(cat);
                if (beamGlowImage != null) {
                    g.drawImage(beamGlowImage, x, y + 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
                // The rim radius steps from 13 to 17 over a 20-tick cycle, one step every 4 ticks,
                // then scales by pulse.
                int rim = (13 + fr % 20 / 4) * pulse;
                int dark = UiDrawing.lerpColor(cc2, 0x000000, 1, 3);
                g.setColor(dark);
                // A darker ellipse is drawn first so the category-coloured disc sits on a rim.
                g.fillArc(x - 15 * pulse, y - 4 * pulse, 30 * pulse, 9 * pulse, 0, 360);
                g.setColor(cc2);
                g.fillArc(x - 13 * pulse, y - 3 * pulse, 26 * pulse, 7 * pulse, 0, 360);
                g.setColor(UiDrawing.lerpColor(cc2, 0xFFFFFF, 1, 2));
                g.drawArc(x - rim - 2, y - 4 * pulse - rim / 6, (rim + 2) * 2, 9 * pulse + rim / 3, 0, 360);
            } else {
                // other slots get a plain dark platform
                g.setColor(0x16301F);
                g.fillArc(x - 10 * pulse, y - 3 * pulse, 20 * pulse, 6 * pulse, 0, 360);
            }
            // the focused sprite bobs up briefly
            int oy = 0;
            if (slot == focusSlot) {
                int phase = (fr + slot * 7) % 24;
                // For the first 12 of every 24 ticks the focused sprite rises and falls by up to 3
                // pixels times pulse, and it stays at rest for the other 12.
                oy = phase < 12 ? -(phase < 6 ? phase : 12 - phase) * pulse / 2 : 0;
            }
            // A tick shifted per slot is passed, so each sprite gets its own time value.
            SpriteCache.drawSpriteSimple(g, starterId, false, x, y + oy, slotFrame[slot], 0, fr + slot * 9, scale);
        }
    }

}

/*
 * Loads a costume atlas once from a binary index and a PNG image, then serves frame records, pose
 * slot lists, animation sprites and two per-costume integer tables by costume code. Drawing starts
 * in drawCostume, which has SpriteCache fill layout offsets and an outline, then calls drawFrame
 * for every slot and every kind in drawOrder. drawFrame sizes and anchors each frame against that
 * outline and passes it to drawSprite. Scaled and flipped images are built from atlas pixels on
 * first use and cached per frame or per animation frame. All state is static, and each drawCostume
 * or drawOverlay call overwrites the shared layout arrays before its frames are placed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CostumeAtlas {
    /**
     * Set before parsing starts, so a failed load is not retried; every later call returns the
     * stored outcome in loaded.
     */
    private static boolean loadAttempted;
    private static boolean loaded;
    private static Image atlasImage;
    /**
     * Indexed by id * 3 + variant, with ids 0..255 and variants 0..2, which gives 768 entries; for
     * example id 5, variant 2 lands at index 17.
     */
    private static final CostumeFrame[] frames = new CostumeFrame[768];
    /**
     * This table and the ones below are indexed by the one-byte id read from the data, so ids
     * range over 0..255.
     */
    private static final int[][] poseSlots = new int[256][];
    private static final int[][][] animations = new int[256][][];
    private static final int[] animFlags = new int[256];
    /**
     * Per costume, one image per animation frame and scale 1..4, so each array holds four entries
     * for every frame.
     */
    private static final Image[][] animImages = new Image[256][];
    private static final int[][] extraA = new int[256][];
    private static final int[][] extraB = new int[256][];
    // Order in which frame kinds are drawn.
    private static final int[] drawOrder = new int[] {4, 1, 2, 3, 0};
    /**
     * Filled by SpriteCache.getFrameData in drawCostume; drawFrame reads index 3 and 4 as the
     * centre for kinds without their own placement, and bit 2 of index 7.
     */
    private static final int[] layoutOffsets = new int[8];

    /**
     * Up to 64 records of seven ints each (64 * 7 = 448): content x, content y, content width,
     * content height, kind, layer and frame id, written by drawSprite.
     */
    public static int[] drawLog = new int[448];
    public static int drawLogCount;
    public static boolean drawLogEnabled;
    /**
     * Skip counters per reason group 0..2, indexed by the low 8 bits of the frame id.
     */
    public static final int[][] hitCounts = new int[3][256];
    // Frame scale of the costume currently being drawn.
    static int currentScale;

    /**
     * Parses in a fixed order: header, frame records, pose slot lists, animations, extraA records,
     * then extraB records. Any exception, including running off the end of the data, leaves loaded
     * false.
     */
    public static boolean loadData() {
        if (loadAttempted) {
            return loaded;
        }
        loadAttempted = true;
        try {
            byte[] data = SpriteCache.readResource("/pk/trang_phuc.bin");
            byte[] png = SpriteCache.readResource("/pk/trang_phuc.png");
            if (data == null || png == null) {
                loaded = false;
                return false;
            }
            // The atlas size is read first because the frame records are bound-checked against it.
            atlasImage = Image.createImage(png, 0, png.length);
            int atlasWidth = atlasImage.getWidth();
            int atlasHeight = atlasImage.getHeight();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Both header bytes must match the expected values, otherwise nothing is loaded.
            if (in.readUnsignedByte() != 0x54 || in.readUnsignedByte() != 1) {
                loaded = false;
                return false;
            }
            int frameCount = in.readUnsignedShort();
            for (int i = 0; i < frameCount; i++) {
                CostumeFrame frame = new CostumeFrame();
                frame.id = in.readUnsignedByte();
                frame.kind = in.readUnsignedByte();
                frame.variant = in.readUnsignedByte();
                frame.flag = in.readUnsignedByte();
                frame.group = in.readUnsignedByte();
                frame.offsetX = in.readByte();
                frame.offsetY = in.readByte();
                frame.anchorX = in.readByte();
                frame.anchorY = in.readByte();
                frame.atlasX = in.readUnsignedShort();
                frame.atlasY = in.readUnsignedShort();
                frame.width = in.readUnsignedByte();
                frame.height = in.readUnsignedByte();
                // Records with variant 3 or higher, or whose rectangle extends past the atlas, are
                // read but dropped, so later getRGB calls stay inside the image. A later record
                // with the same id and variant replaces an earlier one.
                if (frame.variant < 3 && frame.atlasX + frame.width <= atlasWidth && frame.atlasY + frame.height <= atlasHeight) {
                    frames[frame.id * 3 + frame.variant] = frame;
                }
            }
            int poseCount = in.readUnsignedByte();
            for (int i = 0; i < poseCount; i++) {
                int id = in.readUnsignedByte();
                int slotCount = in.readUnsignedByte();
                int[] slots = new int[slotCount];
                for (int j = 0; j < slotCount; j++) {
                    slots[j] = in.readUnsignedByte();
                }
                poseSlots[id] = slots;
            }
            int animationCount = in.readUnsignedByte();
            for (int a = 0; a < animationCount; a++) {
                int id = in.readUnsignedByte();
                int sprites = in.readUnsignedByte();
                // Each row holds atlas x, atlas y, width and height of one animation frame.
                int[][] sprite = new int[sprites][4];
                for (int i = 0; i < sprites; i++) {
                    sprite[i][0] = in.readUnsignedShort();
                    sprite[i][1] = in.readUnsignedShort();
                    sprite[i][2] = in.readUnsignedByte();
                    sprite[i][3] = in.readUnsignedByte();
                }
                animations[id] = sprite;
                animFlags[id] = readPackedInt(in);
                // Read only to keep the stream aligned with the next record.
                readPackedInt(in); // value not used
            }
            int bCount = in.readUnsignedByte();
            for (int i = 0; i < bCount; i++) {
                int id = in.readUnsignedByte();
                // Five values: a signed short, two bytes, a 24-bit packed value and a byte;
                // getCostumeLevel checks entries 0, 1, 2 and 4.
                extraA[id] = new int[] {in.readShort(), in.readUnsignedByte(), in.readUnsignedByte(), readPackedInt(in), in.readUnsignedByte()};
            }
            int priceCount = in.readUnsignedByte();
            for (int i = 0; i < priceCount; i++) {
                int id = in.readUnsignedByte();
                extraB[id] = new int[] {in.readUnsignedByte(), readPackedInt(in)};
            }
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
        }
        return loaded;
    }

    private static int readPackedInt(DataInputStream in) throws IOException {
        // Big-endian unsigned 24-bit value; for example bytes 0x01 0x02 0x03 give 66051.
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    /** A packed frame record of the costume atlas. */
    public static CostumeFrame getFrame(int frameId, int variant) {
        // The range checks keep id * 3 + variant inside the 768 slots. Calling loadData first
        // means the first lookup triggers loading.
        return loadData() && frameId >= 0 && frameId < 256 && variant >= 0 && variant < 3
                ? frames[frameId * 3 + variant] : null;
    }

    /** Slot order of the given costume, or null for no costume. */
    public static int[] getPoseSlots(int code) {
        // Code 0 and anything outside 1..255 give null.
        return loadData() && code > 0 && code < 256 ? poseSlots[code] : null;
    }

    public static boolean hasAnimation(int code) {
        return loadData() && code > 0 && code < 256 && animations[code] != null;
    }

    public static int[] getLayoutInfo(int code) {
        return loadData() && code > 0 && code < 256 ? extraA[code] : null;
    }

    public static int[] getExtraB(int code) {
        return loadData() && code > 0 && code < 256 ? extraB[code] : null;
    }

    public static int getCostumeLevel(CharacterStats stats) {
        if (stats == null || stats.extraC <= 0) {
            return 0;
        }
        // A neutral layout {0, 100, 100, _, 0} counts as no costume.
        int[] info = getLayoutInfo(stats.extraC);
        // Any other layout gives 100 plus the code; for example code 7 gives 107.
        return info == null || (info[0] == 0 && info[1] == 100 && info[2] == 100 && info[4] == 0)
                ? 0 : 100 + stats.extraC;
    }

    /**
     * Reads the frame's rectangle from the atlas as ARGB once, then records the bounding box of
     * pixels whose alpha is at least 128. It relies on a successful loadData, because atlasImage
     * must be set.
     */
    static int[] loadPixels(CostumeFrame frame) {
        if (frame.pixels == null) {
            int[] pixels = new int[frame.width * frame.height];
            atlasImage.getRGB(pixels, 0, frame.width, frame.atlasX, frame.atlasY, frame.width, frame.height);
            int minX = frame.width;
            int minY = frame.height;
            int maxX = -1;
            int maxY = -1;
            for (int y = 0; y < frame.height; y++) {
                for (int x = 0; x < frame.width; x++) {
                    if ((pixels[y * frame.width + x] >>> 24) >= 128) {
                        minX = Math.min(minX, x);
                        minY = Math.min(minY, y);
                        maxX = Math.max(maxX, x);
                        maxY = Math.max(maxY, y);
                    }
                }
            }
            // A fully transparent frame takes the whole rectangle as its bounds, so the content
            // extents used by drawFrame are never zero.
            frame.minX = maxX < 0 ? 0 : minX;
            frame.minY = maxY < 0 ? 0 : minY;
            frame.maxX = maxX < 0 ? frame.width - 1 : maxX;
            frame.maxY = maxY < 0 ? frame.height - 1 : maxY;
            frame.pixels = pixels;
        }
        return frame.pixels;
    }

    public static Image getScaledImage(CostumeFrame frame, boolean flip, int scaleIndex) {
        if (scaleIndex < 1) {
            scaleIndex = 1;
        }
        if (scaleIndex > 4) {
            scaleIndex = 4;
        }
        // Slots 0..3 hold unflipped scales 1..4 and slots 4..7 hold flipped ones; for example
        // flipped at scale 2 uses slot 5.
        int cacheIndex = (flip ? 4 : 0) + scaleIndex - 1;
        if (frame.scaledImages[cacheIndex] != null) {
            return frame.scaledImages[cacheIndex];
        }
        int[] source = loadPixels(frame);
        int width = frame.width * scaleIndex;
        int height = frame.height * scaleIndex;
        int[] scaled = new int[width * height];
        // Nearest-neighbour scaling turns each source pixel into a scale by scale block; flipping
        // mirrors the source column, so output column 0 reads the last source column.
        for (int y = 0; y < height; y++) {
            int sourceY = y / scaleIndex;
            for (int x = 0; x < width; x++) {
                int sourceX = x / scaleIndex;
                scaled[y * width + x] = source[sourceY * frame.width + (flip ? frame.width - 1 - sourceX : sourceX)];
            }
        }
        try {
            // On failure null is returned and nothing is cached, so the next call tries again.
            frame.scaledImages[cacheIndex] = Image.createRGBImage(scaled, width, height, true);
        } catch (Throwable e) {
            return null;
        }
        return frame.scaledImages[cacheIndex];
    }

    public static boolean hasCostume(CharacterStats stats) {
        // Bit 0x80 of baseLuck suppresses the costume, and extraA must have pose slots.
        return stats != null && stats.extraA > 0 && (stats.baseLuck & 0x80) == 0 && getPoseSlots(stats.extraA) != null;
    }

    /** Draws the animated costume badge above the given point; false when absent. */
    public static boolean drawBadge(Graphics g, CharacterStats stats, int character, boolean flip, int x, int y, int level) {
        if (stats == null || stats.extraB <= 0 || !hasAnimation(stats.extraB)) {
            return false;
        }
        int scale = ItemRenderer.computeScale(character, flip);
        // Maps the renderer's scale into 1..4; for example 6 gives (14 + 15) / 15 = 1, and 12
        // gives (14 + 30) / 15 = 2.
        scale = Math.max(1, Math.min(4, (14 + (2 * scale * 5) / 4) / 15));
        // Advances one frame every 5 level units and cycles 0..3; for example level 13 gives frame
        // 2. A frame index past the sprite count yields null, so the badge is skipped.
        int frame = (level / 5) & 3;
        Image image = getAnimationImage(stats.extraB, frame, scale);
        if (image == null) {
            return false;
        }
        // Centres the image on x and puts its bottom edge scale pixels below y.
        g.drawImage(image, x - image.getWidth() / 2, y - image.getHeight() + scale, Graphics.TOP | Graphics.LEFT);
        return true;
    }

    static Image getAnimationImage(int costume, int frameIndex, int scale) {
        // Does not call loadData itself; drawBadge reaches it only after hasAnimation has loaded
        // the data.
        int[][] sprite = animations[costume];
        if (sprite == null || frameIndex >= sprite.length) {
            return null;
        }
        if (animImages[costume] == null) {
            animImages[costume] = new Image[sprite.length * 4];
        }
        // Four cache entries per frame, one per scale; scale must be 1..4, which drawBadge ensures
        // by clamping.
        int cacheIndex = frameIndex * 4 + scale - 1;
        if (animImages[costume][cacheIndex] != null) {
            return animImages[costume][cacheIndex];
        }
        int width = sprite[frameIndex][2];
        int height = sprite[frameIndex][3];
        int[] source = new int[width * height];
        atlasImage.getRGB(source, 0, width, sprite[frameIndex][0], sprite[frameIndex][1], width, height);
        int scaledWidth = width * scale;
        int scaledHeight = height * scale;
        int[] scaled = new int[scaledWidth * scaledHeight];
        for (int y = 0; y < scaledHeight; y++) {
            for (int x = 0; x < scaledWidth; x++) {
                scaled[y * scaledWidth + x] = source[(y / scale) * width + x / scale];
            }
        }
        try {
            animImages[costume][cacheIndex] = Image.createRGBImage(scaled, scaledWidth, scaledHeight, true);
        } catch (Throwable e) {
            return null;
        }
        return animImages[costume][cacheIndex];
    }

    /**
     * Draws the frames of the costume's pose slots, kind by kind in {@code drawOrder}.
     * Only frames whose layer flag equals {@code layerFilter} are drawn.
     */
    public static boolean drawCostume(Graphics g, CharacterStats stats, int character, boolean flip,
            int x, int y, int direction, int frameScale, int layerIndex, int layerFilter) {
        // hasCostume is checked first, so no layout lookup happens without a costume. Both
        // SpriteCache calls must succeed, because drawFrame reads layoutOffsets and layoutSlots.
        if (!hasCostume(stats)
                || !SpriteCache.getFrameData(character, flip, direction, frameScale, layerIndex, 100, layoutOffsets)
                || !SpriteCache.getFrameOutline(character, flip, direction, frameScale, layerIndex, 100, layoutSlots)) {
            return false;
        }
        int[] slots = getPoseSlots(stats.extraA);
        // drawFrame passes this to TargetDetector when placing kind 0 frames.
        currentScale = frameScale;
        // The loop is kind-major, so every slot is tried for kind 4, then kind 1, and so on, and
        // later kinds paint over earlier ones. drawFrame ignores frames whose kind does not match
        // the pass.
        for (int kindIndex = 0; kindIndex < drawOrder.length; kindIndex++) {
            for (int slotIndex = 0; slotIndex < slots.length; slotIndex++) {
                drawFrame(g, slots[slotIndex], drawOrder[kindIndex], character, x, y, direction, layerFilter);
            }
        }
        return true;
    }

    static void recordDraw(int group, int frameId) {
        if (drawLogEnabled) {
            // Group 0 counts hidden slots, group 1 counts skipped kind 0 frames, and group 2
            // counts kind 4 frames that are too tall.
            hitCounts[group][frameId & 0xFF]++;
        }
    }

    /**
     * Filled by getFrameOutline in drawCostume. drawFrame reads entries 2 and 3 for the outline
     * width and entries 11 and 12 for its height. Entries 0, 1, 5, 6, 7, 8 and 9 give anchor
     * points, entries 10 and 13 are height caps, and a nonzero entry 14 forces kind 0 onto layer
     * 0.
     */
    private static final int[] layoutSlots = new int[15];

    static boolean isSpecialIndex(int index) {
        // Matches 19, 119, 219 and so on; a negative index never matches, because Java's remainder
        // keeps the sign.
        return index % 100 == 19;
    }

    /** Largest scale up to 4 whose run fits into the budget, minimum 1. */
    static int computeScale(int runExtent, int budget) {
        // Starts at 1 even if the run alone exceeds the budget. For example, extent 10 with budget
        // 25 gives 2, because 30 is more than 25.
        int scale = 1;
        while (scale < 4 && runExtent * (scale + 1) <= budget) {
            scale++;
        }
        return scale;
    }

    /** Draws one frame of the given kind at the slot, scaled to fit the slot's outline. */
    static void drawFrame(Graphics g, int frameIndex, int kind, int character,
            int slotX, int slotY, int direction, int layerFilter) {
        // Direction 0 maps to variant 0, direction 1 to variant 1, and any other value to variant
        // 2; direction 3 also mirrors the image.
        int variant = direction == 0 ? 0 : (direction == 1 ? 1 : 2);
        boolean flip = direction == 3;
        CostumeFrame frame = getFrame(frameIndex, variant);
        if (frame == null || frame.kind != kind) {
            return;
        }
        int layerFlag = frame.flag;
        // These two overrides move kind 3 and kind 0 frames onto layer 0 depending on the outline
        // data.
        if (frame.kind == 3 && (layoutOffsets[7] & 2) != 0) {
            layerFlag = 0;
        }
        if (frame.kind == 0 && layoutSlots[14] != 0) {
            layerFlag = 0;
        }
        if (layerFlag != layerFilter) {
            return;
        }
        // Hidden kinds are counted in group 0 and not drawn.
        if (ItemRenderer.isSlotHidden(character, frame.kind)) {
            recordDraw(0, frameIndex);
            return;
        }
        loadPixels(frame);
        int contentExtentX = frame.maxX - frame.minX + 1;
        int contentExtentY = frame.maxY - frame.minY + 1;
        // Outline box size, inclusive of both ends.
        int width = layoutSlots[3] - layoutSlots[2] + 1;
        int height = layoutSlots[12] - layoutSlots[11] + 1;
        int scale;
        int baseX;
        int baseBottom = 0;
        boolean bottomAnchored = false;
        int baseTop = 0;
        switch (frame.kind) {
            case 0: {
                if (TargetDetector.isKnownEntry(character, currentScale, direction)) {
                    recordDraw(1, frameIndex);
                    return;
                }
                // A frame with a nonzero offsetX gets half the outline width as its budget, but
                // never less than its own extent. For example, extent 8 in width 40 gives scale 2
                // with an offset and scale 4 without one.
                scale = frame.offsetX != 0 ? computeScale(contentExtentX, Math.max(contentExtentX, width / 2))
                        : computeScale(contentExtentX, width);
                // Allows 2 pixels of overflow, and only frames without an offset are checked.
                if (contentExtentX * scale > width + 2 && frame.offsetX == 0) {
                    // An overflowing frame falls back to its +100 variant when present, else it is skipped.
                    if (frameIndex < 100 && getFrame(frameIndex + 100, variant) != null) {
                        drawFrame(g, frameIndex + 100, kind, character, slotX, slotY, direction, layerFilter);
                        return;
                    }
                    recordDraw(1, frameIndex);
                    return;
                }
                baseX = layoutSlots[1];
                bottomAnchored = true;
                // For indices ending in 19, the bottom comes from entry 5 unless that entry holds
                // the -9999 marker.
                if (isSpecialIndex(frameIndex) && layoutSlots[5] != -9999) {
                    int low = layoutSlots[0] + contentExtentY * scale - 1 - 2 * scale;
                    baseBottom = layoutSlots[5] - 1;
                    if (baseBottom < low) {
                        baseBottom = low;
                    }
                    if (baseBottom > layoutSlots[5] - 1) {
                        baseBottom = layoutSlots[5] - 1;
                    }
                } else {
                    baseBottom = layoutSlots[0];
                }
                break;
            }
            case 1:
            case 2: {
                // Budget is the larger of 70% of the height and 60% of the width; for example
                // height 30 and width 40 give max(21, 24) = 24.
                scale = computeScale(contentExtentX, Math.max(height * 7 / 10, width * 6 / 10));
                baseX = layoutSlots[6];
                baseTop = layoutSlots[7] - 1;
                break;
            }
            case 4: {
                // Starts from a generous budget, then shrinks the scale until the bottom row fits
                // under a cap. Direction 1 uses entry 10 plus 2 as the cap, and other directions
                // use entry 13 minus 1.
                scale = computeScale(contentExtentX, Math.max(height, width) + 4);
                int side = direction == 1 ? layoutSlots[6] : layoutSlots[8];
                baseX = side;
                baseTop = layoutSlots[9] - 1;
                int cap = direction == 1 ? layoutSlots[10] + 2 : layoutSlots[13] - 1;
                while (scale > 1 && baseTop + contentExtentY * scale - 1 > cap) {
                    scale--;
                }
                // Checked against entry 13 whatever the direction, once the scale has reached 1 or
                // fits.
                if (baseTop + contentExtentY * scale - 1 > layoutSlots[13] - 1) {
                    // Too tall even at scale 1: use the +100 variant when present, else skip.
                    if (frameIndex < 100 && getFrame(frameIndex + 100, variant) != null) {
                        drawFrame(g, frameIndex + 100, kind, character, slotX, slotY, direction, layerFilter);
                        return;
                    }
                    recordDraw(2, frameIndex);
                    return;
                }
                break;
            }
            default: {
                // Kind 3 and any kind not handled above are centred on layoutOffsets entries 3 and
                // 4, with a budget of at least 6, and are drawn here, bypassing the shared
                // placement below.
                int fallbackScale = computeScale(contentExtentX, Math.max(6, width * 7 / 10));
                int fallbackX = slotX + layoutOffsets[3] - (contentExtentX * fallbackScale - 1) / 2;
                int fallbackY = slotY + layoutOffsets[4] - (contentExtentY * fallbackScale - 1) / 2;
                // Subtracting minX and minY times the scale puts the content box, not the image
                // corner, at the computed point.
                drawSprite(g, frame, flip, fallbackScale, fallbackX - frame.minX * fallbackScale,
                        fallbackY - frame.minY * fallbackScale, layerFilter);
                return;
            }
        }
        // Only kind 0 uses its horizontal offset, and the offset is mirrored under flip.
        int offsetX = frame.kind == 0 ? frame.offsetX * scale : 0;
        if (flip) {
            offsetX = -offsetX;
        }
        // In a mirrored image the content starts at width - 1 - maxX; for example width 20 with
        // maxX 15 gives column 4.
        int anchorX = flip ? frame.width - 1 - frame.maxX : frame.minX;
        // Centres the scaled content on slotX + baseX.
        int drawX = slotX + baseX + offsetX - (contentExtentX * scale - 1) / 2 - anchorX * scale;
        // Bottom-anchored frames put their last content row at baseBottom; the others put their
        // first content row at baseTop.
        int drawY = bottomAnchored
                ? slotY + baseBottom - (contentExtentY * scale - 1)
                : slotY + baseTop;
        drawY -= frame.minY * scale;
        drawSprite(g, frame, flip, scale, drawX, drawY, layerFilter);
    }

    static void drawSprite(Graphics g, CostumeFrame frame, boolean flip, int scale, int x, int y, int layer) {
        Image image = getScaledImage(frame, flip, scale);
        if (image == null) {
            return;
        }
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        // Once 64 entries are logged, further draws are not recorded.
        if (drawLogEnabled && drawLogCount < 64) {
            int base = drawLogCount * 7;
            int anchor = flip ? frame.width - 1 - frame.maxX : frame.minX;
            drawLog[base] = x + anchor * scale;
            drawLog[base + 1] = y + frame.minY * scale;
            drawLog[base + 2] = (frame.maxX - frame.minX + 1) * scale;
            drawLog[base + 3] = (frame.maxY - frame.minY + 1) * scale;
            drawLog[base + 4] = frame.kind;
            drawLog[base + 5] = layer;
            drawLog[base + 6] = frame.id;
            drawLogCount++;
        }
    }

    /**
     * Returns x as the midpoint of outline entries 0 and 5, and y averaged from entry 1, side and
     * half of entry 2. y is raised to at least entry 2 + 4 * side, then capped at entry 6 + 2 *
     * side, and the result is null when y lies above -3 * side. For example side 2 with entries
     * -40, -30 and -10 gives -26, raised to -22, which is returned.
     */
    static int[] computeSlot(int[] outline, int side) {
        int x = outline[0] + (outline[5] - outline[0]) / 2;
        int y = (outline[1] + side + outline[2] / 2) / 2;
        if (y < outline[2] + 4 * side) {
            y = outline[2] + 4 * side;
        }
        if (y > outline[6] + 2 * side) {
            y = outline[6] + 2 * side;
        }
        if (y > -3 * side) {
            return null;
        }
        return new int[] {x, y};
    }

    /**
     * Filled by getFrameAnchor: entries 0 and 1 anchor group 0 frames, entries 2 and 3 anchor
     * other groups, and entry 4 being zero means that second anchor is absent.
     */
    private static final int[] labelSlots = new int[5];

    /** Draws the overlay frame referenced by the slot at scale 1. */
    public static void drawOverlay(Graphics g, int slot, int character, boolean flip,
            int x, int y, int direction, int frameScale, int layerIndex, int partIndex) {
        // Entry 0 of the extraB record is the frame id to draw.
        int[] reference = getExtraB(slot);
        if (reference == null || !SpriteCache.getFrameAnchor(character, flip, direction, frameScale,
                layerIndex, partIndex, labelSlots)) {
            return;
        }
        int variant = direction == 0 ? 0 : (direction == 1 ? 1 : 2);
        boolean directionFlip = direction == 3;
        CostumeFrame frame = getFrame(reference[0], variant);
        if (frame == null || ItemRenderer.isSlotHidden(character, frame.kind)) {
            return;
        }
        // Only frames flagged 1 or of kind 0 are drawn here.
        if (frame.flag != 1 && frame.kind != 0) {
            return;
        }
        int groupX;
        int groupY;
        if (frame.group == 0) {
            groupX = labelSlots[0];
            groupY = labelSlots[1];
        } else if (labelSlots[4] == 0) {
            return;
        } else {
            groupX = labelSlots[2];
            groupY = labelSlots[3];
        }
        // The pivot is mirrored under flip; for example width 16 with anchorX 3 gives 12.
        int pivot = directionFlip ? frame.width - 1 - frame.anchorX : frame.anchorX;
        Image image = getScaledImage(frame, directionFlip, 1);
        if (image != null) {
            // Drawn at scale 1 with the horizontal offset mirrored under flip, so the frame's
            // anchor lands on the group point.
            g.drawImage(image, x + groupX + (directionFlip ? -frame.offsetX : frame.offsetX) - pivot,
                    y + groupY + frame.offsetY - frame.anchorY, Graphics.TOP | Graphics.LEFT);
        }
    }

}

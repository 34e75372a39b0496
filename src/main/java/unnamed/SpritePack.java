/*
 * Loads sprite packs and draws their animation frames, caching everything in static tables shared
 * by all callers. A pack comes from a bundled "/pk/<name>.dl" resource or, for 4-character names
 * and 5-character names ending in 's', from RecordPageCache. Packs are cached per id and size
 * variant; a pack that cannot be found is replaced by the "bong" pack. Frame images, scaled
 * copies, recolored copies and outlines share one LRU image cache that is bounded by pixel count.
 * The draw and frame-query methods go through getPack, which first applies the evictions queued by
 * queueRefresh.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpritePack {
    /**
     * Budget for cacheBytes, counted in pixels (width times height), not bytes. A changed value is
     * only enforced on the next cacheImage call.
     */
    public static int maxCacheSize = 700000;
    /**
     * Sentinel stored in the caches to mean "already tried, nothing there", as distinct from the
     * null that Hashtable returns for an unknown key.
     */
    private static final Object absentMarker = new Object();
    /**
     * Maps the boxed key id*2 + (small ? 1 : 0) to a SpritePack or to absentMarker; for example,
     * id 12 small uses key 25 and id 12 full uses key 24.
     */
    private static final Hashtable packCache = new Hashtable();
    /**
     * String key to either a CacheEntry, which is linked into the LRU list and counted in
     * cacheBytes, or absentMarker, which is neither counted nor evicted by the budget loop.
     */
    private static final Hashtable imageCache = new Hashtable();
    /**
     * Most recently used entry; lruTail is the least recently used and is the first to be evicted.
     */
    private static CacheEntry lruHead;
    private static CacheEntry lruTail;
    /**
     * Sum of the size fields of the linked entries, kept in step by cacheImage, evictPack and
     * clearCache.
     */
    private static int cacheBytes;
    public PackData data;
    /**
     * Resource base name such as "0012", "0012s" or "bong"; it is used to build PNG paths and
     * metric cache keys.
     */
    public String name;
    /**
     * Null means not yet tried, absentMarker means loading "bong" failed, and anything else is the
     * loaded fallback SpritePack.
     */
    private static Object fallbackPack;
    /**
     * Shared Integer objects for packCache keys 0 to 2199, which covers both variants of ids up to
     * 1099.
     */
    private static final Integer[] boxCache = new Integer[2200];
    /**
     * Key is id for the full variant and -id for the small one; the value is Boolean.TRUE or
     * Boolean.FALSE.
     */
    private static final Hashtable existsCache = new Hashtable();
    /**
     * Ids waiting to be evicted. Every access except the quick emptiness check in flushPending
     * synchronizes on this Vector.
     */
    private static final Vector pendingIds = new Vector();
    /**
     * Per-pack memo of PNG path strings, indexed by PNG index 0 to 255, so drawing a frame builds
     * no new strings.
     */
    private String[] pngNames;
    private String[] variantKeys;
    /**
     * Holds the scale that each variantKeys slot was built for, despite its name.
     */
    private int[] variantIds;
    /**
     * Each drawPack call bumps this counter and writes its id and absolute position into one of
     * the 8 slots of the drawIds, drawX and drawY ring.
     */
    public static int drawCounter;
    public static final int[] drawIds = new int[8];
    public static final int[] drawX = new int[8];
    public static final int[] drawY = new int[8];
    /**
     * Filter value for recolorImage. It is nonzero only while drawPack runs drawFrame.
     */
    private static int outlineWidth;
    /**
     * Detector results per name/frame/row/cell at scale 100; like anchorCache, it is cleared
     * completely once it holds more than 3000 entries.
     */
    private static final Hashtable metricsCache = new Hashtable();
    /**
     * One static buffer that receives the getFrameBox results used by getFrameOutline and
     * getFrameAnchor, so those calls must not interleave.
     */
    private static final int[] scratchBox = new int[8];
    private static final Hashtable anchorCache = new Hashtable();
    /**
     * Buffer that only grows and is reused by drawTintedRegion, so tinting allocates no new pixel
     * array on each call.
     */
    private static int[] pixelBuffer;

    /**
     * Pads to four digits and appends 's' for the small variant: 7 gives "0007", 7 small gives
     * "0007s", and 12345 gives "12345" unpadded.
     */
    public static String formatId(int id, boolean small) {
        StringBuffer buffer = new StringBuffer(6);
        if (id < 1000) {
            buffer.append('0');
        }
        if (id < 100) {
            buffer.append('0');
        }
        if (id < 10) {
            buffer.append('0');
        }
        buffer.append(id);
        if (small) {
            buffer.append('s');
        }
        return buffer.toString();
    }

    /**
     * Reads a whole classpath resource into memory. It returns null when the resource is missing,
     * empty or fails to read, and the stream is closed in every case.
     */
    public static byte[] readResource(String str) {
        InputStream inputStream = null;
        try {
            // An instance is made only to reach its Class for getResourceAsStream.
            inputStream = new SpritePack().getClass().getResourceAsStream(str);
            if (inputStream == null) {
                return null;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byte[] asByteArray = byteArrayOutputStream.toByteArray();
            // An empty resource is reported the same as a missing one.
            return asByteArray.length == 0 ? null : asByteArray;
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Removes an entry from the doubly linked LRU list in constant time, moving lruHead or lruTail
     * when the entry sits at an end. It must only be given an entry that is currently linked.
     */
    private static void unlinkEntry(CacheEntry cacheEntry) {
        if (cacheEntry.prev != null) {
            cacheEntry.prev.next = cacheEntry.next;
        } else {
            lruHead = cacheEntry.next;
        }
        if (cacheEntry.next != null) {
            cacheEntry.next.prev = cacheEntry.prev;
        } else {
            lruTail = cacheEntry.prev;
        }
        cacheEntry.next = null;
        cacheEntry.prev = null;
    }

    /**
     * Pushes the entry at the front; on an empty list it also becomes the tail.
     */
    private static void linkToHead(CacheEntry cacheEntry) {
        cacheEntry.next = lruHead;
        cacheEntry.prev = null;
        if (lruHead != null) {
            lruHead.prev = cacheEntry;
        }
        lruHead = cacheEntry;
        if (lruTail == null) {
            lruTail = cacheEntry;
        }
    }

    /**
     * Returns a cached Image and marks it most recently used, but returns absentMarker or null
     * unchanged, so callers test for the marker before they cast.
     */
    private static Object getCached(String str) {
        Object obj = imageCache.get(str);
        if (obj instanceof CacheEntry) {
            CacheEntry cacheEntry = (CacheEntry) obj;
            if (cacheEntry != lruHead) {
                unlinkEntry(cacheEntry);
                linkToHead(cacheEntry);
            }
            return cacheEntry.image;
        }
        return obj;
    }

    /**
     * A null image records absentMarker and leaves the budget alone. Eviction runs before the new
     * entry is linked, so the new image is never evicted here even when it alone exceeds
     * maxCacheSize. With 690000 pixels cached and a 200x100 image added, the total is 710000, and
     * tail entries are dropped until it is at most 700000.
     */
    private static void cacheImage(String str, Image image) {
        if (image == null) {
            imageCache.put(str, absentMarker);
            return;
        }
        CacheEntry cacheEntry = new CacheEntry(null);
        cacheEntry.key = str;
        cacheEntry.image = image;
        cacheEntry.size = image.getWidth() * image.getHeight();
        cacheBytes += cacheEntry.size;
        // evict least recently used images until the pixel budget fits again
        while (cacheBytes > maxCacheSize && lruTail != null) {
            CacheEntry evicted = lruTail;
            unlinkEntry(evicted);
            imageCache.remove(evicted.key);
            cacheBytes -= evicted.size;
        }
        imageCache.put(str, cacheEntry);
        linkToHead(cacheEntry);
    }

    /**
     * Also drops every absentMarker, so failed loads are retried afterwards; packCache,
     * metricsCache and anchorCache are not touched.
     */
    public static void clearCache() {
        imageCache.clear();
        lruTail = null;
        lruHead = null;
        cacheBytes = 0;
    }

    public static Image getImage(String str) {
        return loadImage(str);
    }

    /**
     * Order of lookup: the image cache, then the bundled resource, then the RecordPageCache
     * archive. On OutOfMemoryError the whole image cache is cleared and the resource load is tried
     * once more.
     */
    private static Image loadImage(String str) {
        Object cached = getCached(str);
        if (cached == absentMarker) {
            return null;
        }
        if (cached != null) {
            return (Image) cached;
        }
        Image image = null;
        try {
            image = Image.createImage(str);
        } catch (OutOfMemoryError e) {
            clearCache();
            try {
                image = Image.createImage(str);
            } catch (Throwable th) {
                return null;
            }
        } catch (Throwable th2) {
        }
        // Any non-memory failure, or a null result, falls through to the archive.
        if (image == null) {
            image = loadImageFromArchive(str);
        }
        // Images of at most 1x1 pixel count as missing, so the frame-0 fallback and the "_c.png"
        // fallbacks apply to them.
        if (image != null && image.getWidth() <= 1 && image.getHeight() <= 1) {
            image = null;
        }
        // Stores the result even when it is null, which records absentMarker so the same path is
        // not loaded again until the cache is cleared or evicted.
        cacheImage(str, image);
        return image;
    }

    /**
     * Loads "bong" at most once; a failure is remembered through absentMarker.
     */
    private static SpritePack getFallbackPack() {
        if (fallbackPack == null) {
            SpritePack pack = loadPack("bong");
            fallbackPack = pack == null ? absentMarker : pack;
        }
        return fallbackPack == absentMarker ? null : (SpritePack) fallbackPack;
    }

    boolean isSmallVariant() {
        // True only for names shaped like formatId(id, true), for example "0012s".
        return this.name != null && this.name.length() == 5 && this.name.charAt(4) == 's';
    }

    private static SpritePack loadPackById(int id, boolean small) {
        return loadPack(formatId(id, small));
    }

    /**
     * The archive is asked only for names that formatId can produce, so "bong" can come only from
     * a bundled resource. A null result from PackData.parse means no pack.
     */
    private static SpritePack loadPack(String str) {
        byte[] bytes = readResource("/pk/" + str + ".dl");
        if (bytes == null && (str.length() == 4 || (str.length() == 5 && str.charAt(4) == 's'))) {
            bytes = RecordPageCache.get(str, str + ".dl");
        }
        PackData packData = PackData.parse(bytes);
        if (packData == null) {
            return null;
        }
        SpritePack spritePack = new SpritePack();
        spritePack.data = packData;
        spritePack.name = str;
        return spritePack;
    }

    /**
     * Shares boxed values inside the boxCache range and allocates new ones outside it; either way
     * Hashtable lookups work because Integer compares by value.
     */
    private static Integer boxInt(int value) {
        if (value >= 0 && value < boxCache.length) {
            Integer num = boxCache[value];
            if (num == null) {
                num = new Integer(value);
                boxCache[value] = num;
            }
            return num;
        }
        return new Integer(value);
    }

    /**
     * Order: flush pending evictions, check the cache, load the requested variant, fall back from
     * small to full, then fall back to the "bong" pack. Whatever is found, fallback included, is
     * cached under the requested key until evictPack removes it. Ids of zero or less return null
     * and are not cached.
     */
    public static SpritePack getPack(int id, boolean small) {
        if (id <= 0) {
            return null;
        }
        // Runs before the lookup so that ids passed to queueRefresh are reloaded on this call.
        flushPending();
        Integer key = boxInt((id * 2) + (small ? 1 : 0));
        Object obj = packCache.get(key);
        if (obj == absentMarker) {
            return null;
        }
        if (obj != null) {
            SpritePack spritePack = (SpritePack) obj;
            // Reference comparison works because loadPack keeps the string it was given and
            // getFallbackPack passes the interned literal "bong". A cached fallback for a full
            // request asks RecordPageCache for the real pack on every call.
            if (!small && spritePack.name == "bong") {
                RecordPageCache.request(id);
            } else if (small && !spritePack.isSmallVariant()) {
                RecordPageCache.enqueue(id, true);
            }
            return spritePack;
        }
        SpritePack pack = loadPackById(id, small);
        // A missing small variant queues its download and reuses the full variant through the
        // recursive call, which also caches that full pack under the full key.
        if (pack == null && small) {
            RecordPageCache.enqueue(id, true);
            pack = getPack(id, false);
        }
        if (pack == null) {
            if (!small) {
                RecordPageCache.request(id);
            }
            pack = getFallbackPack();
        }
        // From now on this id is answered by the branch above, so later requests still trigger the
        // RecordPageCache calls there.
        packCache.put(key, pack == null ? absentMarker : pack);
        return pack;
    }

    /**
     * Fetches a PNG from a pack archive in RecordPageCache; the entry name is the path without
     * "/pk/", so "/pk/0012_3.png" is looked up as "0012_3.png".
     */
    private static Image loadImageFromArchive(String str) {
        String packId = PackReader.parsePackId(str);
        if (packId == null) {
            return null;
        }
        byte[] bytes = RecordPageCache.get(packId, str.substring("/pk/".length()));
        if (bytes == null) {
            return null;
        }
        try {
            return Image.createImage(bytes, 0, bytes.length);
        } catch (OutOfMemoryError e) {
            // Frees the image cache so the caller's next allocation has room; this load still
            // reports null.
            clearCache();
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    public static boolean packExists(int id) {
        return checkPackExists(id, false);
    }

    /**
     * Checks only for a bundled resource, not the archive. The answer is memoized for the life of
     * the class, and evictPack does not clear it.
     */
    public static boolean checkPackExists(int id, boolean small) {
        Integer num = new Integer(small ? -id : id);
        Object obj = existsCache.get(num);
        if (obj == null) {
            InputStream inputStream = null;
            try {
                inputStream = new SpritePack().getClass().getResourceAsStream("/pk/" + formatId(id, small) + ".dl");
            } catch (Throwable th) {
            }
            obj = inputStream != null ? Boolean.TRUE : Boolean.FALSE;
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable th2) {
            }
            existsCache.put(num, obj);
        }
        return obj == Boolean.TRUE;
    }

    /**
     * May be called from any thread; the eviction itself happens on the next getPack or
     * flushPending call.
     */
    public static void queueRefresh(int id) {
        synchronized (pendingIds) {
            pendingIds.addElement(new Integer(id));
        }
    }

    static void flushPending() {
        // Cheap check without the lock; a concurrent add that it misses is handled on the next
        // call.
        if (pendingIds.isEmpty()) {
            return;
        }
        int[] ids;
        // Copies and clears the queue under the lock, then evicts outside it, so the
        // unsynchronized caches are changed only on the calling thread.
        synchronized (pendingIds) {
            ids = new int[pendingIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ((Integer) pendingIds.elementAt(i)).intValue();
            }
            pendingIds.removeAllElements();
        }
        for (int i = 0; i < ids.length; i++) {
            evictPack(ids[i]);
        }
    }

    /**
     * Forgets everything derived from one id: both packCache keys, image keys that start with its
     * "/pk/" or "hh/" prefixes for both variants, and its metric and anchor entries. The next
     * getPack call reloads the pack.
     */
    static void evictPack(int id) {
        // A fresh Integer matches the boxInt key because Hashtable compares keys with equals.
        packCache.remove(new Integer(id * 2));
        packCache.remove(new Integer((id * 2) + 1));
        String baseName = formatId(id, false);
        String prefix = "/pk/" + baseName;
        String smallPrefix = "/pk/" + baseName + "s";
        String cachePrefix = "hh/" + id + "/";
        String smallCachePrefix = "hh/" + id + "s/";
        // Matching keys are collected first, so imageCache is not changed while its keys are being
        // enumerated.
        Vector vector = new Vector();
        Enumeration keys = imageCache.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.startsWith(prefix) || key.startsWith(smallPrefix) || key.startsWith(cachePrefix) || key.startsWith(smallCachePrefix)) {
                vector.addElement(key);
            }
        }
        for (int i = 0; i < vector.size(); i++) {
            Object remove = imageCache.remove(vector.elementAt(i));
            // Only CacheEntry values were counted in the budget; a removed absentMarker needs no
            // adjustment.
            if (remove instanceof CacheEntry) {
                CacheEntry cacheEntry = (CacheEntry) remove;
                unlinkEntry(cacheEntry);
                cacheBytes -= cacheEntry.size;
            }
        }
        removeByPrefix(metricsCache, baseName + "/", baseName + "s/");
        removeByPrefix(anchorCache, baseName + "/", baseName + "s/");
    }

    /**
     * Removes every key that starts with either prefix, collecting them first for the same reason
     * as evictPack.
     */
    private static void removeByPrefix(Hashtable table, String prefix, String smallPrefix) {
        Vector matched = new Vector();
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.startsWith(prefix) || key.startsWith(smallPrefix)) {
                matched.addElement(key);
            }
        }
        for (int i = 0; i < matched.size(); i++) {
            table.remove(matched.elementAt(i));
        }
    }

    public static boolean isPackAvailable(int id, boolean small) {
        return getPack(id, small) != null;
    }

    /**
     * For name "0012" and index 3, returns "/pk/0012_3.png". Indexes 0 to 255 are memoized, and
     * the array grows to index + 4; other indexes build a new string each call.
     */
    private String getPngName(int index) {
        if (index < 0 || index > 255) {
            return "/pk/" + this.name + "_" + index + ".png";
        }
        if (this.pngNames == null || index >= this.pngNames.length) {
            String[] grown = new String[index + 4];
            if (this.pngNames != null) {
                System.arraycopy(this.pngNames, 0, grown, 0, this.pngNames.length);
            }
            this.pngNames = grown;
        }
        String pngName = this.pngNames[index];
        if (pngName == null) {
            pngName = "/pk/" + this.name + "_" + index + ".png";
            this.pngNames[index] = pngName;
        }
        return pngName;
    }

    /**
     * Returns "<png path>@<scale>", for example "/pk/0012_3.png@50". Each PNG index remembers only
     * the last scale used, so switching between two scales rebuilds the string each time.
     */
    private String getVariantKey(int index, String baseKey, int scale) {
        if (index < 0 || index > 255) {
            return baseKey + "@" + scale;
        }
        if (this.variantKeys == null || index >= this.variantKeys.length) {
            // Grows at least to the pngNames length so both arrays cover the same indexes.
            int max = Math.max(index + 4, this.pngNames != null ? this.pngNames.length : 0);
            String[] keys = new String[max];
            int[] scales = new int[max];
            if (this.variantKeys != null) {
                System.arraycopy(this.variantKeys, 0, keys, 0, this.variantKeys.length);
                System.arraycopy(this.variantIds, 0, scales, 0, this.variantIds.length);
            }
            this.variantKeys = keys;
            this.variantIds = scales;
        }
        if (this.variantKeys[index] == null || this.variantIds[index] != scale) {
            this.variantKeys[index] = baseKey + "@" + scale;
            this.variantIds[index] = scale;
        }
        return this.variantKeys[index];
    }

    /**
     * Returns the sheet holding the frame, unscaled at 100 or as a cached resized copy. A null
     * result makes callers retry with frame 0.
     */
    private Image getFrameImage(int frame, FrameInfo2 info, int scale) {
        int pngIndex = this.data.pngIndex(frame);
        String pngName = getPngName(pngIndex);
        Image baseImage = loadImage(pngName);
        if (baseImage == null && pngIndex != 0) {
            return null;
        }
        if (baseImage == null || scale == 100) {
            return baseImage;
        }
        String variantKey = getVariantKey(pngIndex, pngName, scale);
        Object cached = getCached(variantKey);
        if (cached instanceof Image) {
            return (Image) cached;
        }
        Image image = null;
        try {
            // Rows are fixed at 4, which matches the 0 to 3 row range callers clamp to.
            image = scaleImage(baseImage, info.width, info.height, info.columns, 4, scale);
        } catch (OutOfMemoryError e) {
            // The scaled copy is not cached after running out of memory, so the next draw tries
            // again.
            clearCache();
            return null;
        } catch (Throwable th) {
        }
        if (image == null) {
            return null;
        }
        cacheImage(variantKey, image);
        return image;
    }

    // Scales a sheet of columns x rows cells, each cell resampled separately.
    static Image scaleImage(Image image, int frameWidth, int frameHeight, int columns, int rows, int percent) {
        // Nearest-neighbour resampling cell by cell, so pixels never bleed between neighbouring
        // frames. The cell size truncates and is at least 1: a 40-pixel frame at 50 percent gives
        // 20.
        int cellWidth = (frameWidth * percent) / 100;
        int cellHeight = (frameHeight * percent) / 100;
        if (cellWidth <= 0) {
            cellWidth = 1;
        }
        if (cellHeight <= 0) {
            cellHeight = 1;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] source = new int[width * height];
        // Holds the whole source sheet and the whole target as int arrays at once.
        image.getRGB(source, 0, width, 0, 0, width, height);
        int targetWidth = cellWidth * columns;
        int targetHeight = cellHeight * rows;
        int[] target = new int[targetWidth * targetHeight];
        for (int y = 0; y < targetHeight; y++) {
            // Maps the target row back to its cell row and then scales the offset within the cell.
            // With cellHeight 20 and frameHeight 40, y = 25 lies in cell row 1 at offset 5, so
            // sourceY = 40 + 5 * 40 / 20 = 50.
            int rowBase = (y / cellHeight) * frameHeight;
            int sourceY = rowBase + (((y - ((y / cellHeight) * cellHeight)) * frameHeight) / cellHeight);
            // Clamps when the sheet is smaller than columns or rows times the frame size, so reads
            // stay inside source.
            if (sourceY >= height) {
                sourceY = height - 1;
            }
            int sourceOffset = sourceY * width;
            int targetOffset = y * targetWidth;
            for (int x = 0; x < targetWidth; x++) {
                int columnBase = (x / cellWidth) * frameWidth;
                int sourceX = columnBase + (((x - ((x / cellWidth) * cellWidth)) * frameWidth) / cellWidth);
                if (sourceX >= width) {
                    sourceX = width - 1;
                }
                target[targetOffset + x] = source[sourceOffset + sourceX];
            }
        }
        return Image.createRGBImage(target, targetWidth, targetHeight, true);
    }

    /**
     * Draws with no recolor filter.
     */
    public static boolean drawPack(Graphics graphics, int id, boolean small, int x, int y, int row, int frame, int step, int scale, int brighten) {
        return drawPack(graphics, id, small, x, y, row, frame, step, scale, brighten, 0);
    }

    public static boolean drawPack(Graphics graphics, int id, boolean small, int x, int y, int row, int frame, int step, int scale, int brighten, int outline) {
        SpritePack pack = getPack(id, small);
        if (pack == null) {
            return false;
        }
        // The mask keeps the slot in 0 to 7 even after the counter wraps negative. Positions
        // include the current translation, so they are absolute coordinates.
        int counter = drawCounter;
        drawCounter = counter + 1;
        int slot = counter & 7;
        drawIds[slot] = id;
        drawX[slot] = x + graphics.getTranslateX();
        drawY[slot] = y + graphics.getTranslateY();
        // Hands the filter to drawFrame through a static field; the finally block resets it, so
        // other drawFrame calls such as drawFallbackPack do not recolor.
        outlineWidth = outline;
        try {
            return pack.drawFrame(graphics, x, y, row, frame, step, scale, brighten);
        } finally {
            outlineWidth = 0;
        }
    }

    /**
     * Pixels outside the frame count as transparent; inside, alpha of 128 or more counts as
     * opaque.
     */
    private static boolean isOpaque(int[] pixels, int width, int height, int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height && (pixels[(y * width) + x] >>> 24) >= 128;
    }

    /**
     * Applies PixelFilter to a copy of the sheet's pixels and caches the result under "<png
     * path>~<filter>". On any failure the unfiltered image is returned.
     */
    private Image recolorImage(Image image, String str, int filter) {
        String key = str + "~" + filter;
        Object cached = getCached(key);
        if (cached instanceof Image) {
            return (Image) cached;
        }
        // A recorded failure for this key also returns the unfiltered image.
        if (cached == absentMarker) {
            return image;
        }
        Image recolored = null;
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);
            PixelFilter.apply(pixels, filter);
            recolored = Image.createRGBImage(pixels, width, height, true);
        } catch (OutOfMemoryError e) {
            clearCache();
            return image;
        } catch (Throwable th) {
        }
        if (recolored == null) {
            return image;
        }
        cacheImage(key, recolored);
        return recolored;
    }

    /**
     * Reads the 8-byte mask record for one frame cell from pack.data.masks and writes it to
     * out[0..7]. Out-of-range rows become 0, scales of zero or less become 100, and a frame
     * without an image is replaced by frame 0.
     */
    public static boolean getFrameBox(int id, boolean small, int row, int frame, int step, int scale, int[] out) {
        SpritePack pack = getPack(id, small);
        if (pack == null || pack.data.masks == null) {
            return false;
        }
        if (row < 0 || row > 3) {
            row = 0;
        }
        if (scale <= 0) {
            scale = 100;
        }
        FrameInfo2 info = pack.data.frame(frame);
        // The unscaled image is loaded only to decide whether to fall back to frame 0, the same
        // way drawFrame does.
        if (pack.getFrameImage(frame, info, 100) == null && frame != 0) {
            frame = 0;
            info = pack.data.frame(frame);
        }
        int maskIndex = (frame < 0 || frame >= pack.data.frames.length) ? 0 : frame;
        byte[] mask = pack.data.masks[maskIndex];
        // Cells are numbered row by row: with 3 columns, row 2 and cell index 1 give cell 7, and
        // its record starts at byte 56.
        int cell = (row * info.columns) + info.index(PackData.dirSlot(step), PackData.frameSlot(frame));
        int offset = cell * 8;
        if (mask == null || offset + 8 > mask.length) {
            return false;
        }
        // The first seven values are signed bytes scaled by integer division, so -10 at scale 150
        // gives -15 and 7 at scale 50 gives 3. The eighth is read unsigned (0 to 255) and is not
        // scaled.
        for (int k = 0; k < 7; k++) {
            out[k] = (mask[offset + k] * scale) / 100;
        }
        out[7] = mask[offset + 7] & 255;
        return true;
    }

    /**
     * Fills out[0..14] with TargetDetector metrics for one frame cell. They are computed at scale
     * 100, cached by pack name/frame/row/cell, and scaled on the way out; the value -9999 is
     * copied unscaled so that marker survives.
     */
    public static boolean getFrameOutline(int id, boolean small, int row, int frame, int step, int scale, int[] out) {
        SpritePack pack = getPack(id, small);
        if (pack == null || pack.data.masks == null) {
            return false;
        }
        if (row < 0 || row > 3) {
            row = 0;
        }
        if (scale <= 0) {
            scale = 100;
        }
        FrameInfo2 info = pack.data.frame(frame);
        Image frameImage = pack.getFrameImage(frame, info, 100);
        if (frameImage == null && frame != 0) {
            frame = 0;
            info = pack.data.frame(frame);
            frameImage = pack.getFrameImage(frame, info, 100);
        }
        if (frameImage == null) {
            return false;
        }
        int index = info.index(PackData.dirSlot(step), PackData.frameSlot(frame));
        String key = pack.name + "/" + frame + "/" + row + "/" + index;
        int[] metrics = (int[]) metricsCache.get(key);
        if (metrics == null) {
            // Fills scratchBox at scale 100 for TargetDetector; a frame without a mask record
            // yields false.
            if (!getFrameBox(id, small, row, frame, step, 100, scratchBox)) {
                return false;
            }
            int width = info.width;
            int height = info.height;
            int left = info.originX + (index * width);
            int top = info.originY + (row * height);
            // Keeps getRGB inside the sheet.
            if (left + width > frameImage.getWidth() || top + height > frameImage.getHeight()) {
                return false;
            }
            int[] pixels = new int[width * height];
            try {
                frameImage.getRGB(pixels, 0, width, left, top, width, height);
            } catch (Throwable th) {
                return false;
            }
            // For a small pack whose cell has the same opacity shape as the full-size pack's cell,
            // the full-size pixels and box are used. If the full-size box cannot be read, the
            // small-pack box is read into scratchBox again.
            if (pack.isSmallVariant()) {
                // prefer the full-size pack's pixels when its mask matches this frame
                int[] matched = matchFrameMask(id, frame, row, step, info, pixels);
                if (matched == null || !getFrameBox(id, false, row, frame, step, 100, scratchBox)) {
                    if (matched != null) {
                        getFrameBox(id, small, row, frame, step, 100, scratchBox);
                    }
                } else {
                    pixels = matched;
                }
            }
            metrics = new int[15];
            // The detection centre, width/2 + offsetX and height/2 + offsetY, is the cell pixel
            // that drawFrame places at the caller's x, y.
            TargetDetector.detect(id, pixels, width, height, (width / 2) + info.offsetX[row], (height / 2) + info.offsetY[row], scratchBox, row, metrics);
            if (metricsCache.size() > 3000) {
                metricsCache.clear();
            }
            metricsCache.put(key, metrics);
        }
        for (int k = 0; k < 15; k++) {
            out[k] = metrics[k] == -9999 ? -9999 : (metrics[k] * scale) / 100;
        }
        return true;
    }

    /**
     * Returns the full-size pack's pixels for the same cell only when that pack is real (not the
     * "bong" fallback), has the same width, height and row offsets, and every pixel agrees on
     * opacity (alpha of 128 or more). Otherwise it returns null.
     */
    static int[] matchFrameMask(int id, int frame, int row, int step, FrameInfo2 info, int[] pixels) {
        SpritePack pack = getPack(id, false);
        if (pack == null || pack.name == "bong" || pack.data == null) {
            return null;
        }
        FrameInfo2 baseInfo = pack.data.frame(frame);
        if (baseInfo.width != info.width || baseInfo.height != info.height || baseInfo.offsetX[row] != info.offsetX[row] || baseInfo.offsetY[row] != info.offsetY[row]) {
            return null;
        }
        Image frameImage = pack.getFrameImage(frame, baseInfo, 100);
        int width = info.width;
        int height = info.height;
        int index = baseInfo.index(PackData.dirSlot(step), PackData.frameSlot(frame));
        int left = baseInfo.originX + (index * width);
        int top = baseInfo.originY + (row * height);
        if (frameImage == null || left + width > frameImage.getWidth() || top + height > frameImage.getHeight()) {
            return null;
        }
        int[] basePixels = new int[width * height];
        try {
            frameImage.getRGB(basePixels, 0, width, left, top, width, height);
        } catch (Throwable th) {
            return null;
        }
        for (int k = 0; k < basePixels.length; k++) {
            if ((basePixels[k] >>> 24 >= 128) != (pixels[k] >>> 24 >= 128)) {
                return null;
            }
        }
        return basePixels;
    }

    /**
     * Produces anchor points relative to the drawing point: out[0..1] from mask bytes 0 and 2, and
     * out[2..3] from CostumeAtlas.computeSlot. Each point is snapped onto a nearby opaque pixel,
     * and out[4] is 1 only when a slot was found. Results are cached unscaled per pack
     * name/frame/row/cell.
     */
    public static boolean getFrameAnchor(int id, boolean small, int row, int frame, int step, int scale, int[] out) {
        SpritePack pack = getPack(id, small);
        if (pack == null || pack.data.masks == null) {
            return false;
        }
        if (row < 0 || row > 3) {
            row = 0;
        }
        if (scale <= 0) {
            scale = 100;
        }
        FrameInfo2 info = pack.data.frame(frame);
        Image frameImage = pack.getFrameImage(frame, info, 100);
        if (frameImage == null && frame != 0) {
            frame = 0;
            info = pack.data.frame(frame);
            frameImage = pack.getFrameImage(frame, info, 100);
        }
        if (frameImage == null) {
            return false;
        }
        int index = info.index(PackData.dirSlot(step), PackData.frameSlot(frame));
        String key = pack.name + "/" + frame + "/" + row + "/" + index;
        int[] anchor = (int[]) anchorCache.get(key);
        if (anchor == null) {
            if (!getFrameBox(id, small, row, frame, step, 100, scratchBox)) {
                return false;
            }
            int width = info.width;
            int height = info.height;
            int left = info.originX + (index * width);
            int top = info.originY + (row * height);
            anchor = new int[5];
            anchor[0] = scratchBox[0];
            anchor[1] = scratchBox[2];
            int[] slot = CostumeAtlas.computeSlot(scratchBox, 1);
            if (slot != null) {
                anchor[2] = slot[0];
                anchor[3] = slot[1];
                anchor[4] = 1;
            }
            // If the cell lies outside the sheet, or reading pixels fails, the unsnapped points
            // are still cached and returned.
            if (left + width <= frameImage.getWidth() && top + height <= frameImage.getHeight()) {
                int[] pixels = new int[width * height];
                try {
                    frameImage.getRGB(pixels, 0, width, left, top, width, height);
                    int centerX = (width / 2) + info.offsetX[row];
                    int centerY = (height / 2) + info.offsetY[row];
                    findNearestEdge(pixels, width, height, centerX, centerY, anchor, 0);
                    // The second point is snapped only when computeSlot produced it.
                    if (anchor[4] != 0) {
                        findNearestEdge(pixels, width, height, centerX, centerY, anchor, 2);
                    }
                } catch (Throwable th) {
                }
            }
            if (anchorCache.size() > 3000) {
                anchorCache.clear();
            }
            anchorCache.put(key, anchor);
        }
        out[0] = (anchor[0] * scale) / 100;
        out[1] = (anchor[1] * scale) / 100;
        out[2] = (anchor[2] * scale) / 100;
        out[3] = (anchor[3] * scale) / 100;
        out[4] = anchor[4];
        return true;
    }

    // Moves the point at points[offset] onto the closest opaque pixel within 4 pixels.
    static void findNearestEdge(int[] pixels, int width, int height, int centerX, int centerY, int[] points, int offset) {
        // Searches square rings of radius 0 to 4 around the point. The first ring holding an
        // opaque pixel wins, and within it the smallest squared distance wins, ties keeping the
        // first pixel in row-by-row order. If a ring of radius 1 has opaque pixels at (1,0) and
        // (1,1), the point moves by (1,0). If nothing is found, the point is unchanged.
        int startX = centerX + points[offset];
        int startY = centerY + points[offset + 1];
        for (int radius = 0; radius <= 4; radius++) {
            int bestDistance = Integer.MAX_VALUE;
            int bestDx = 0;
            int bestDy = 0;
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    if (dx == (-radius) || dx == radius || dy == (-radius) || dy == radius) {
                        int px = startX + dx;
                        int py = startY + dy;
                        if (px >= 0 && py >= 0 && px < width && py < height && (pixels[(py * width) + px] >>> 24) >= 128) {
                            int distance = (dx * dx) + (dy * dy);
                            if (distance < bestDistance) {
                                bestDx = dx;
                                bestDy = dy;
                                bestDistance = distance;
                            }
                        }
                    }
                }
            }
            if (bestDistance != Integer.MAX_VALUE) {
                points[offset] = points[offset] + bestDx;
                int next = offset + 1;
                points[next] = points[next] + bestDy;
                return;
            }
        }
    }

    /**
     * Draws a one-pixel outline of an unscaled frame cell in the given RGB color, caching the
     * outline image per sheet, row, cell and color. It returns false when no image exists or the
     * cell lies outside the sheet.
     */
    public static boolean drawPackOutline(Graphics graphics, int id, boolean small, int x, int y, int row, int frame, int step, int color) {
        SpritePack pack = getPack(id, small);
        if (pack == null) {
            return false;
        }
        if (row < 0 || row > 3) {
            row = 0;
        }
        FrameInfo2 info = pack.data.frame(frame);
        Image frameImage = pack.getFrameImage(frame, info, 100);
        if (frameImage == null && frame != 0) {
            frame = 0;
            info = pack.data.frame(frame);
            frameImage = pack.getFrameImage(frame, info, 100);
        }
        if (frameImage == null) {
            return false;
        }
        int index = info.index(PackData.dirSlot(step), PackData.frameSlot(frame));
        int width = info.width;
        int height = info.height;
        int left = info.originX + (index * width);
        int top = info.originY + (row * height);
        if (left + width <= frameImage.getWidth() && top + height <= frameImage.getHeight()) {
            // Keys look like "/pk/0012_3#v2_1_255", so every color has its own cached image.
            String key = "/pk/" + pack.name + "_" + pack.data.pngIndex(frame) + "#v" + row + "_" + index + "_" + color;
            Object cached = getCached(key);
            Image outline = cached instanceof Image ? (Image) cached : null;
            // A construction failure recorded earlier is not retried.
            if (cached == absentMarker) {
                return false;
            }
            if (outline == null) {
                try {
                    int[] pixels = new int[width * height];
                    frameImage.getRGB(pixels, 0, width, left, top, width, height);
                    // One pixel of padding on every side leaves room for outline pixels beyond the
                    // frame's edge.
                    int paddedWidth = width + 2;
                    int paddedHeight = height + 2;
                    int[] outlinePixels = new int[paddedWidth * paddedHeight];
                    // Forces full alpha, so the caller passes only RGB.
                    int argb = (-16777216) | color;
                    // a transparent pixel next to an opaque one becomes part of the outline
                    for (int py = 0; py < paddedHeight; py++) {
                        for (int px = 0; px < paddedWidth; px++) {
                            int sx = px - 1;
                            int sy = py - 1;
                            if (!isOpaque(pixels, width, height, sx, sy) && (isOpaque(pixels, width, height, sx - 1, sy) || isOpaque(pixels, width, height, sx + 1, sy) || isOpaque(pixels, width, height, sx, sy - 1) || isOpaque(pixels, width, height, sx, sy + 1))) {
                                outlinePixels[(py * paddedWidth) + px] = argb;
                            }
                        }
                    }
                    outline = Image.createRGBImage(outlinePixels, paddedWidth, paddedHeight, true);
                } catch (OutOfMemoryError e) {
                    clearCache();
                    return false;
                } catch (Throwable th) {
                    // Failures other than running out of memory are recorded so they are not
                    // retried.
                    cacheImage(key, null);
                    return false;
                }
                cacheImage(key, outline);
            }
            // The extra -1 makes up for the padding; anchor 20 is TOP | LEFT.
            graphics.drawImage(outline, x - (width / 2) - info.offsetX[row] - 1, y - (height / 2) - info.offsetY[row] - 1, 20);
            return true;
        }
        return false;
    }

    public static boolean drawPackDefault(Graphics graphics, int id, boolean small, int x, int y, int row, int frame, int step, int scale) {
        return drawPack(graphics, id, small, x, y, row, frame, step, scale, 0);
    }

    /**
     * Draws frame 0 of the "bong" pack directly, without recording the draw in the ring or
     * applying a filter.
     */
    public static boolean drawFallbackPack(Graphics graphics, int x, int y, int row, int step, int scale) {
        SpritePack fallbackPack2 = getFallbackPack();
        return fallbackPack2 != null && fallbackPack2.drawFrame(graphics, x, y, row, 0, step, scale, 0);
    }

    /**
     * Draws the shared "bong_c.png" image centred on x, y (anchor 3 is HCENTER | VCENTER), resized
     * to the requested width when that differs from the image.
     */
    public static boolean drawBongCircle(Graphics graphics, int x, int y, int size) {
        Image loadImage = loadImage("/pk/bong_c.png");
        if (loadImage == null) {
            return false;
        }
        if (size > 0 && loadImage.getWidth() > 0 && size != loadImage.getWidth()) {
            String str = "/pk/bong_c.png#" + size;
            Object cached = getCached(str);
            if (cached instanceof Image) {
                loadImage = (Image) cached;
            } else {
                try {
                    // The percentage truncates: a 48-pixel image at size 32 gives 66 percent and a
                    // 31-pixel result. If scaling fails, the original size is drawn.
                    Image scaleImage = scaleImage(loadImage, loadImage.getWidth(), loadImage.getHeight(), 1, 1, (size * 100) / loadImage.getWidth());
                    cacheImage(str, scaleImage);
                    loadImage = scaleImage;
                } catch (Throwable th) {
                }
            }
        }
        graphics.drawImage(loadImage, x, y, 3);
        return true;
    }

    /**
     * Draws one cell, picked by row and by the cell index from dirSlot(step) and frameSlot(frame),
     * so that the pixel at width/2 + offsetX, height/2 + offsetY of the cell lands on x, y. It
     * returns false when no image exists or the cell lies outside the sheet.
     */
    public boolean drawFrame(Graphics graphics, int x, int y, int row, int frame, int step, int scale, int brighten) {
        Image image;
        if (row < 0 || row > 3) {
            row = 0;
        }
        if (scale <= 0) {
            scale = 100;
        }
        FrameInfo2 info = this.data.frame(frame);
        Image frameImage = getFrameImage(frame, info, scale);
        if (frameImage == null && frame != 0) {
            frame = 0;
            info = this.data.frame(frame);
            frameImage = getFrameImage(frame, info, scale);
        }
        if (frameImage == null) {
            return false;
        }
        // The recolor filter is used only at full scale; scaled draws ignore it.
        if (outlineWidth <= 0 || scale != 100) {
            image = frameImage;
        } else {
            image = recolorImage(frameImage, "/pk/" + this.name + "_" + this.data.pngIndex(frame) + ".png", outlineWidth);
        }
        int index = info.index(PackData.dirSlot(step), PackData.frameSlot(frame));
        // Cell size in the scaled sheet; a scale so small that it truncates to zero draws nothing.
        int width = (info.width * scale) / 100;
        int height = (info.height * scale) / 100;
        if (width <= 0 || height <= 0) {
            return false;
        }
        int left = info.originX + (index * width);
        int top = info.originY + (row * height);
        // At other scales the offset is computed in unscaled units and scaled once: a width of 40
        // with offsetX 3 at scale 50 gives x - (20 + 3) * 50 / 100 = x - 11.
        int destX = scale == 100 ? (x - (width / 2)) - info.offsetX[row] : x - (((info.width / 2) + info.offsetX[row]) * scale) / 100;
        int destY = scale == 100 ? (y - (height / 2)) - info.offsetY[row] : y - (((info.height / 2) + info.offsetY[row]) * scale) / 100;
        // Keeps drawRegion inside the image.
        if (left + width > image.getWidth() || top + height > image.getHeight()) {
            return false;
        }
        if (brighten > 0) {
            drawTintedRegion(graphics, image, left, top, width, height, destX, destY, brighten);
            return true;
        }
        graphics.drawRegion(image, left, top, width, height, 0, destX, destY, 20);
        return true;
    }

    /**
     * Brightens each visible pixel per channel as c * (100 + b) / 100 + b, capped at 255, keeping
     * alpha; for example c = 100 with b = 20 gives 140. Fully transparent pixels are left alone.
     * Any failure draws the region untinted.
     */
    private static void drawTintedRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int brighten) {
        try {
            int count = width * height;
            if (pixelBuffer == null || pixelBuffer.length < count) {
                pixelBuffer = new int[count];
            }
            int[] pixels = pixelBuffer;
            image.getRGB(pixels, 0, width, srcX, srcY, width, height);
            int factor = 100 + brighten;
            for (int k = 0; k < count; k++) {
                int argb = pixels[k];
                if ((argb >>> 24) != 0) {
                    int red = ((((argb >> 16) & 255) * factor) / 100) + brighten;
                    int green = ((((argb >> 8) & 255) * factor) / 100) + brighten;
                    int blue = (((argb & 255) * factor) / 100) + brighten;
                    pixels[k] = (argb & (-16777216)) | ((red > 255 ? 255 : red) << 16) | ((green > 255 ? 255 : green) << 8) | (blue > 255 ? 255 : blue);
                }
            }
            graphics.drawImage(Image.createRGBImage(pixels, width, height, true), destX, destY, 20);
        } catch (Throwable th) {
            graphics.drawRegion(image, srcX, srcY, width, height, 0, destX, destY, 20);
        }
    }

    /**
     * Unscaled width of frame 0, or 0 when there is no pack.
     */
    public static int getFrameWidth(int id, boolean small) {
        SpritePack pack = getPack(id, small);
        if (pack == null) {
            return 0;
        }
        return pack.data.frame(0).width;
    }

    /**
     * Distance from the top of frame 0 down to its drawing point, height/2 + offsetY[0], clamped
     * to zero or more.
     */
    public static int getFrameOffsetY(int id, boolean small) {
        SpritePack pack = getPack(id, small);
        if (pack == null) {
            return 0;
        }
        FrameInfo2 info = pack.data.frame(0);
        if (info == null || info.height <= 0) {
            return 0;
        }
        int offset = (info.height / 2) + info.offsetY[0];
        if (offset > 0) {
            return offset;
        }
        return 0;
    }

    /**
     * Prefers the pack's positive anchorOffset; otherwise it uses frame 0's drawing-point depth,
     * without clamping. With height 40, offsetY -4 and scale 150, that gives (20 - 4) * 150 / 100
     * = 24.
     */
    public static int getScaledAnchorY(int id, boolean small, int scale) {
        SpritePack pack = getPack(id, small);
        if (pack == null) {
            return 0;
        }
        if (scale <= 0) {
            scale = 100;
        }
        if (pack.data.anchorOffset > 0) {
            return (pack.data.anchorOffset * scale) / 100;
        }
        FrameInfo2 info = pack.data.frame(0);
        return ((info.height / 2) + info.offsetY[0]) * scale / 100;
    }

    /**
     * Looks for "<formatted id>_c.png". A missing small image falls back to the full-size one
     * through recursion, and a missing full-size one falls back to "bong_c.png".
     */
    public static Image getCircleImage(int id, boolean small) {
        if (id <= 0) {
            return null;
        }
        Image loadImage = loadImage("/pk/" + formatId(id, small) + "_c.png");
        if (loadImage == null && small) {
            loadImage = getCircleImage(id, false);
        }
        if (loadImage == null && !small) {
            loadImage = loadImage("/pk/bong_c.png");
        }
        return loadImage;
    }

    /**
     * Gives callers in the package the shared LRU cache; a hit is marked most recently used, and
     * absentMarker may be returned as an Object.
     */
    static Object peekCache(String str) {
        return getCached(str);
    }

    /**
     * A null image records a failure under the key.
     */
    static void putCache(String str, Image image) {
        cacheImage(str, image);
    }

    /**
     * Unscaled sheet holding frame 0.
     */
    Image getFirstFrame() {
        return getFrameImage(0, this.data.frame(0), 100);
    }

    /**
     * OverlayRenderer gets the first chance to draw. Otherwise the pack's circle image is drawn
     * centred, resized to size and cached under "<path>#<size>", the same way as drawBongCircle.
     */
    public static boolean drawPackOrBong(Graphics graphics, int id, boolean small, int x, int y, int size) {
        if (OverlayRenderer.draw(graphics, id, small, x, y, size)) {
            return true;
        }
        Image circleImage = getCircleImage(id, small);
        if (circleImage == null) {
            return false;
        }
        if (size != circleImage.getWidth() && size > 0 && circleImage.getWidth() > 0) {
            String str = "/pk/" + formatId(id, small) + "_c.png#" + size;
            Object cached = getCached(str);
            if (cached instanceof Image) {
                circleImage = (Image) cached;
            } else {
                try {
                    Image image = scaleImage(circleImage, circleImage.getWidth(), circleImage.getHeight(), 1, 1, (size * 100) / circleImage.getWidth());
                    cacheImage(str, image);
                    circleImage = image;
                } catch (Throwable th) {
                }
            }
        }
        graphics.drawImage(circleImage, x, y, 3);
        return true;
    }
}

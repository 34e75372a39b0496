/*
 * Loads sprite packs and their sheet images from jar resources or a downloaded archive, caches
 * them, and draws frames, icons, outlines and per-frame metrics. Packs are cached by id and
 * variant in packCache, with a "bong" pack as the fallback. Images live in imageCache, bounded by
 * a pixel budget kept with a doubly linked LRU list of CacheEntry nodes whose head is the most
 * recently used. Drawing runs getPack, then drawFrame, then scaledFrameImage, then loadImage;
 * scaled, tinted and outlined copies are cached under keys built from the sheet path. queueRefresh
 * records ids whose packs arrived, and the next getPack evicts their packs and images before it
 * looks anything up.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteCache {

  // Sentinel stored in the caches for lookups that are known to fail.
  private static final Object MISSING = new Object();

  // Packs keyed by id * 2 + (variant ? 1 : 0).
  private static final Hashtable packCache = new Hashtable();

  /**
   * Maps a path, or a key derived from one ("@" scale, "~" tint, "#" size, "#v" outline), to a
   * linked CacheEntry or to MISSING. MISSING values are not in the LRU list and do not count
   * toward cachedPixels.
   */
  private static final Hashtable imageCache = new Hashtable();

  /**
   * Most recently used entry; getCached and putCached move entries here.
   */
  private static CacheEntry lruHead;

  /**
   * Least recently used entry; putCached evicts from this end first.
   */
  private static CacheEntry lruTail;

  /**
   * Sum of pixelCount over the entries currently linked in the LRU list; putCached, evictPack and
   * clearCache keep it in step with the list.
   */
  private static int cachedPixels = 0;

  /**
   * Pixel budget, not a byte count: 700000 is about 700 images of 1000 pixels each, or one 1000 by
   * 700 sheet.
   */
  public static int cacheLimit = 700000;

  /**
   * Parsed pack data; sequences, mappings and frame records all come from it.
   */
  public MoveData pack;

  /**
   * Resource base name: padIndex output such as "0007" or "0007s", or "bong" for the fallback.
   */
  public String packName;

  /**
   * Null until loadFallback first runs, then the loaded pack or MISSING, so a failed "bong" load
   * is not retried.
   */
  private static Object fallbackPack = null;

  /**
   * Set only for the span of one drawSpriteTinted call and read by drawFrame; zero means no tint.
   */
  private static int tintAmount = 0;

  /**
   * Scratch array reused by drawTinted; it only grows, to the largest w * h drawn so far.
   */
  private static int[] pixelBuffer = null;

  /**
   * Counts every sprite draw.
   */
  public static int drawCounter;

  // Whether "/pk/<name>.dl" ships in the jar, keyed by id (negated for the variant).
  private static final Hashtable existsCache = new Hashtable();

  // Ids whose downloaded pack arrived; getPack evicts them before its next lookup.
  private static final Vector pendingIds = new Vector();

  // Frame metrics (getFrameOutline) and anchor points (getFrameAnchor) at scale 100.
  private static final Hashtable metricsCache = new Hashtable();
  private static final Hashtable anchorCache = new Hashtable();
  /**
   * Eight-slot buffer shared by getFrameOutline and getFrameAnchor; getFrameData fills it at scale
   * 100 just before each use.
   */
  private static final int[] scratchBox = new int[8];

  /**
   * Builds a pack name by zero-padding to four digits and adding 's' for the variant: 7 gives
   * "0007", 42 with variant gives "0042s", and 12345 stays "12345".
   */
  public static String padIndex(int index, boolean variant) {
    StringBuffer stringbuffer = new StringBuffer(6);
    if (index < 1000) {
      stringbuffer.append('0');
    }
    if (index < 100) {
      stringbuffer.append('0');
    }
    if (index < 10) {
      stringbuffer.append('0');
    }
    stringbuffer.append(index);
    if (variant) {
      stringbuffer.append('s');
    }
    return stringbuffer.toString();
  }

  /**
   * Reads a whole jar resource into memory. Null means the resource is absent, is empty, or failed
   * to read; callers cannot tell these cases apart.
   */
  public static byte[] readResource(String path) {
    InputStream inputstream = null;
    try {
      // A throwaway instance supplies the Class used to resolve the absolute path within the jar.
      inputstream = (new SpriteCache()).getClass().getResourceAsStream(path);
      if (inputstream == null) {
        return null;
      }
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(1024);
      byte buffer[] = new byte[1024];
      int read;
      while ((read = inputstream.read(buffer)) > 0) {
        bytearrayoutputstream.write(buffer, 0, read);
      }
      buffer = bytearrayoutputstream.toByteArray();
      // An empty resource counts as missing, so callers need only a null check.
      return buffer.length != 0 ? buffer : null;
    }
    catch (Throwable e) {
      return null;
    }
    finally {
      try {
        if (inputstream != null) {
          inputstream.close();
        }
      }
      catch (Throwable e) {}
    }
  }

  /**
   * Detaches a linked entry, patching the head or tail when it was at an end. The entry must
   * currently be in the list.
   */
  private static void unlink(CacheEntry entry) {
    if (entry.prev != null) {
      entry.prev.next = entry.next;
    }
    else {
      lruHead = entry.next;
    }
    if (entry.next != null) {
      entry.next.prev = entry.prev;
    }
    else {
      lruTail = entry.prev;
    }
    // Cleared so a later pushFront starts from a detached node.
    entry.next = null;
    entry.prev = null;
  }

  /**
   * Links a detached entry as the new head; on an empty list it also becomes the tail.
   */
  private static void pushFront(CacheEntry entry) {
    entry.next = lruHead;
    entry.prev = null;
    if (lruHead != null) {
      lruHead.prev = entry;
    }
    lruHead = entry;
    if (lruTail == null) {
      lruTail = entry;
    }
  }

  /**
   * Returns the cached Image and marks it most recently used, or MISSING for a known failure, or
   * null when the key was never cached.
   */
  private static Object getCached(String key) {
    Object obj = imageCache.get(key);
    if (obj instanceof CacheEntry) {
      CacheEntry entry = (CacheEntry)obj;
      if (entry != lruHead) {
        unlink(entry);
        pushFront(entry);
      }
      return entry.image;
    }
    return obj;
  }

  /**
   * A null image is stored as MISSING, outside the list, so later lookups fail fast without
   * loading again.
   */
  private static void putCached(String key, Image image) {
    if (image == null) {
      imageCache.put(key, MISSING);
      return;
    }
    CacheEntry entry = new CacheEntry();
    entry.key = key;
    entry.image = image;
    entry.pixelCount = image.getWidth() * image.getHeight();
    cachedPixels += entry.pixelCount;
    // Evict least recently used images until the pixel budget fits.
    while (cachedPixels > cacheLimit && lruTail != null) {
      CacheEntry entry2 = lruTail;
      unlink(entry2);
      imageCache.remove(entry2.key);
      cachedPixels -= entry2.pixelCount;
    }
    imageCache.put(key, entry);
    pushFront(entry);
  }

  /**
   * Drops every image and every MISSING marker. The OutOfMemoryError handlers call it to free
   * memory before a retry.
   */
  public static void clearCache() {
    imageCache.clear();
    lruHead = lruTail = null;
    cachedPixels = 0;
  }

  public static Image getImage(String path) {
    return loadImage(path);
  }

  /**
   * Order: cache, then the jar resource, then the downloaded archive; the result, including a
   * failure, is cached under the path.
   */
  private static Image loadImage(String path) {
    Object obj = getCached(path);
    if (obj == MISSING) {
      return null;
    }
    if (obj != null) {
      return (Image)obj;
    }
    Image image = null;
    try {
      image = Image.createImage(path);
    }
    catch (OutOfMemoryError e) {
      // After an OutOfMemoryError the cache is emptied and the load tried once more; a second
      // failure returns null without caching it.
      clearCache();
      try {
        image = Image.createImage(path);
      }
      catch (Throwable e2) {
        return null;
      }
    }
    catch (Throwable e3) {
      image = null;
    }
    // The bundled resource is tried first, the downloaded archive second.
    if (image == null) {
      image = loadImageFromArchive(path);
    }
    // An image of at most 1 by 1 pixels is treated as missing and cached as MISSING.
    if (image != null && image.getWidth() <= 1 && image.getHeight() <= 1) {
      image = null;
    }
    putCached(path, image);
    return image;
  }

  private static SpriteCache loadFallback() {
    if (fallbackPack == null) {
      SpriteCache sprite = loadPack("bong");
      fallbackPack = sprite != null ? sprite : MISSING;
    }
    return fallbackPack == MISSING ? null : (SpriteCache)fallbackPack;
  }

  /**
   * Example: index 7 with variant loads "/pk/0007s.dl".
   */
  private static SpriteCache loadPackByIndex(int index, boolean variant) {
    String s = padIndex(index, variant);
    return loadPack(s);
  }

  private static SpriteCache loadPack(String name) {
    byte bytes[] = readResource("/pk/" + name + ".dl");
    // Only names shaped like padIndex output ("0007", "0007s") are looked up in the archive.
    if (bytes == null && (name.length() == 4 || (name.length() == 5 && name.charAt(4) == 's'))) {
      bytes = RecordPageCache.get(name, name + ".dl");
    }
    // A pack exists only when MoveData.parse returns data; the instance just pairs that data with
    // its name.
    MoveData data = MoveData.parse(bytes);
    if (data == null) {
      return null;
    }
    SpriteCache sprite = new SpriteCache();
    sprite.pack = data;
    sprite.packName = name;
    return sprite;
  }

  /**
   * Tries the variant pack, then the plain pack, then "bong". Key example: id 7 gives 14 plain and
   * 15 variant. Every outcome is cached until queueRefresh evicts the id. Missing packs are asked
   * for from the server (RecordPageCache) while a stand-in is shown.
   */
  public static SpriteCache getPack(int id, boolean variant) {
    // Ids of zero or below never have a pack and are not cached.
    if (id <= 0) {
      return null;
    }
    // Packs that arrived since the last lookup are evicted first, so a stale one is not returned.
    flushPending();
    Integer integer = new Integer(id * 2 + (variant ? 1 : 0));
    Object obj = packCache.get(integer);
    if (obj == MISSING) {
      return null;
    }
    if (obj != null) {
      // A variant lookup that fell back to the plain pack is cached under the variant key, so
      // isVariant tells the two apart here.
      SpriteCache cached = (SpriteCache)obj;
      // A stand-in keeps asking the server for the real pack.
      if (!variant && "bong".equals(cached.packName)) {
        RecordPageCache.request(id);
      } else if (variant && !cached.isVariant()) {
        RecordPageCache.enqueue(id, true);
      }
      return cached;
    }
    // Example for id 7 with variant: when "0007s" is missing, id 7 is queued and the plain lookup
    // (key 14) runs. Its result, which may be "bong", is then also stored under key 15.
    SpriteCache sprite = loadPackByIndex(id, variant);
    if (sprite == null && variant) {
      RecordPageCache.enqueue(id, true);
      sprite = getPack(id, false);
    }
    if (sprite == null) {
      if (!variant) {
        RecordPageCache.request(id);
      }
      sprite = loadFallback();
    }
    // A pack that is missing with no fallback either is cached as MISSING, so the id returns null
    // until it is evicted.
    packCache.put(integer, sprite != null ? sprite : MISSING);
    return sprite;
  }

  /**
   * True as well when only the plain pack or the "bong" fallback could be found.
   */
  public static boolean hasPack(int id, boolean variant) {
    return getPack(id, variant) != null;
  }

  boolean isVariant() {
    return packName != null && packName.length() == 5 && packName.charAt(4) == 's';
  }

  /** A "/pk/..." image from the downloaded archive of its pack, or null. */
  private static Image loadImageFromArchive(String path) {
    // Only paths from which PackReader.parsePackId gets an id are tried; the archive entry name is
    // the path without its "/pk/" prefix.
    String packId = PackReader.parsePackId(path);
    if (packId == null) {
      return null;
    }
    byte[] bytes = RecordPageCache.get(packId, path.substring("/pk/".length()));
    if (bytes == null) {
      return null;
    }
    try {
      return Image.createImage(bytes, 0, bytes.length);
    }
    catch (OutOfMemoryError e) {
      // Running out of memory here only empties the cache; loadImage caches the null result as
      // MISSING.
      clearCache();
      return null;
    }
    catch (Throwable e) {
      return null;
    }
  }

  public static boolean packExists(int id) {
    return checkPackExists(id, false);
  }

  /** Whether the pack ships in the jar (the archive is not looked at); cached per id. */
  public static boolean checkPackExists(int id, boolean variant) {
    // The variant result is stored under the negated id, so one table holds both answers.
    Integer key = new Integer(variant ? -id : id);
    Object obj = existsCache.get(key);
    if (obj == null) {
      InputStream in = null;
      try {
        in = (new SpriteCache()).getClass().getResourceAsStream("/pk/" + padIndex(id, variant) + ".dl");
        if (in != null) {
          in.close();
        }
      }
      catch (Throwable e) {}
      // Any failure while opening or closing is recorded as absent, and that answer is kept for
      // the life of the table.
      obj = in != null ? Boolean.TRUE : Boolean.FALSE;
      existsCache.put(key, obj);
    }
    return obj == Boolean.TRUE;
  }

  /** A downloaded pack arrived: the next getPack drops what is cached for the id. */
  public static void queueRefresh(int id) {
    // Guarded by the same lock flushPending uses, so an id added while a flush runs is kept for
    // the next one.
    synchronized (pendingIds) {
      pendingIds.addElement(new Integer(id));
    }
  }

  /**
   * The isEmpty check outside the lock is a fast path for the usual case. Ids are copied under the
   * lock and evicted after it is released.
   */
  static void flushPending() {
    if (pendingIds.isEmpty()) {
      return;
    }
    int[] ids;
    synchronized (pendingIds) {
      ids = new int[pendingIds.size()];
      for (int i = 0; i < ids.length; i++) {
        ids[i] = ((Integer)pendingIds.elementAt(i)).intValue();
      }
      pendingIds.removeAllElements();
    }
    for (int i = 0; i < ids.length; i++) {
      evictPack(ids[i]);
    }
  }

  /** Drops both packs of the id and every image cached under its names. */
  static void evictPack(int id) {
    // Both pack keys of the id are dropped: id * 2 for the plain pack and id * 2 + 1 for the
    // variant.
    packCache.remove(new Integer(id * 2));
    packCache.remove(new Integer(id * 2 + 1));
    // With id 7 the prefix "/pk/0007" matches "/pk/0007_2.png", the variant's "/pk/0007s_..."
    // keys, and derived keys such as "/pk/0007_c.png#48".
    String prefix = "/pk/" + padIndex(id, false);
    // Keys are gathered first and removed afterwards, so the Hashtable is not changed while its
    // enumeration is in use.
    Vector keys = new Vector();
    for (Enumeration e = imageCache.keys(); e.hasMoreElements();) {
      String key = (String)e.nextElement();
      if (key.startsWith(prefix)) {
        keys.addElement(key);
      }
    }
    for (int i = 0; i < keys.size(); i++) {
      Object removed = imageCache.remove(keys.elementAt(i));
      // Only CacheEntry values are linked and counted; MISSING markers just leave the table.
      if (removed instanceof CacheEntry) {
        unlink((CacheEntry)removed);
        cachedPixels -= ((CacheEntry)removed).pixelCount;
      }
    }
  }

  /**
   * Returns the shared sheet itself at scale 100; other scales hold only the sequence's grid, cut
   * from its offsets, and are cached as "<path>@<scale>/<offsets and cell size>".
   */
  private Image scaledFrameImage(int seqIndex, AnimSegment seq, int scale) {
    // The sequence's mapping number chooses the sheet file; with pack "0007" and mapping 2 the
    // sheet is "/pk/0007_2.png".
    int spriteCount = pack.getMapping(seqIndex);
    String resKey = "/pk/" + packName + "_" + spriteCount + ".png";
    Image base = loadImage(resKey);
    if (base == null && spriteCount != 0) {
      return null;
    }
    if (base == null || scale == 100) {
      return base;
    }
    // The key holds the sequence's offsets and cell size because several sequences can share one
    // sheet and each scaled copy holds only its own grid.
    String cacheKey = resKey + "@" + scale + "/" + seq.anchorY + "," + seq.anchorX + ","
        + seq.frameWidth + "x" + seq.frameHeight + "x" + seq.segmentCount;
    Object cached = getCached(cacheKey);
    if (cached instanceof Image) {
      return (Image)cached;
    }
    Image scaled = null;
    try {
      // The grid is segmentCount columns by 4 rows, one row per xPos, starting at the offsets.
      Image cells = Image.createImage(base, seq.anchorY, seq.anchorX,
          Math.min(seq.segmentCount * seq.frameWidth, base.getWidth() - seq.anchorY),
          Math.min(4 * seq.frameHeight, base.getHeight() - seq.anchorX), Sprite.TRANS_NONE);
      // Example: frameWidth 40, segmentCount 3 and scale 150 cut a 120 pixel wide grid and give a
      // 180 pixel wide image of 60 pixel cells.
      scaled = scaleImage(cells, seq.frameWidth, seq.frameHeight,
          seq.segmentCount, 4, scale);
    }
    catch (OutOfMemoryError e) {
      clearCache();
      return null;
    }
    catch (Throwable e2) {
      scaled = null;
    }
    if (scaled == null) {
      return null;
    }
    putCached(cacheKey, scaled);
    return scaled;
  }

  /**
   * Scales a grid of equal cells by nearest neighbour, mapping each output cell onto its own
   * source cell so edge pixels never come from a neighbouring cell. Output cells are at least 1
   * pixel.
   */
  static Image scaleImage(Image base, int cellW, int cellH, int cols,
      int rows, int scale) {
    int sw = cellW * scale / 100;
    int sh = cellH * scale / 100;
    if (sw <= 0) sw = 1;
    if (sh <= 0) sh = 1;
    int ow = base.getWidth();
    int oh = base.getHeight();
    int[] argb = new int[ow * oh];
    base.getRGB(argb, 0, ow, 0, 0, ow, oh);
    int outW = sw * cols;
    int outH = sh * rows;
    int[] scaled = new int[outW * outH];
    for (int y = 0; y < outH; y++) {
      int ci = y / sh;
      // Rows are mapped the same way as columns; y is clamped when the source grid was cut short
      // by the sheet's edge.
      int sy = ci * cellH + (y - ci * sh) * cellH / sh;
      if (sy >= oh) sy = oh - 1;
      int srcRow = sy * ow;
      int dst = y * outW;
      for (int x = 0; x < outW; x++) {
        int cj = x / sw;
        // Example: cellW 40 at scale 150 gives sw 60; x 70 lies in cell 1 and reads source x 40 +
        // 10 * 40 / 60 = 46.
        int sx = cj * cellW + (x - cj * sw) * cellW / sw;
        if (sx >= ow) sx = ow - 1;
        scaled[dst + x] = argb[srcRow + sx];
      }
    }
    return Image.createRGBImage(scaled, outW, outH, true);
  }

  public static boolean drawSprite(Graphics g, int id,
      boolean variant, int x, int y, int xPos, int build, int animIndex,
      int scale, int brighten) {
    return drawSpriteTinted(g, id, variant, x, y, xPos, build,
        animIndex, scale, brighten, 0);
  }

  /**
   * drawFrame reads the tint through the static tintAmount; the finally block clears it so later
   * untinted draws are not affected, even when drawing throws.
   */
  public static boolean drawSpriteTinted(Graphics g, int id,
      boolean variant, int x, int y, int xPos, int build, int animIndex,
      int scale, int brighten, int tintAmt) {
    SpriteCache cache = getPack(id, variant);
    if (cache == null) {
      return false;
    }
    drawCounter++;
    tintAmount = tintAmt;
    try {
      return cache.drawFrame(g, x, y, xPos, build, animIndex, scale, brighten);
    } finally {
      tintAmount = 0;
    }
  }

  public static boolean drawSpriteSimple(Graphics g, int id,
      boolean variant, int x, int y, int xPos, int build, int animIndex,
      int scale) {
    return drawSprite(g, id, variant, x, y, xPos, build, animIndex,
        scale, 0);
  }

  /**
   * Returns false when no sheet exists for the build or for build 0, when the cell size scales to
   * zero, or when the cell lies outside the sheet. xPos selects one of 4 rows; any value outside
   * 0..3 becomes row 0.
   */
  public boolean drawFrame(Graphics g, int x, int y, int xPos, int build,
      int animIndex, int scale, int brighten) {
    if (xPos < 0 || xPos > 3) xPos = 0;
    if (scale <= 0) scale = 100;
    AnimSegment seg = pack.getSequence(build);
    Image frame = scaledFrameImage(build, seg, scale);
    // A missing sheet for the build falls back to build 0 of the same pack.
    if (frame == null && build != 0) {
      build = 0;
      seg = pack.getSequence(build);
      frame = scaledFrameImage(build, seg, scale);
    }
    if (frame == null) return false;
    // Tint is applied only at scale 100, where frame is the whole sheet; the tinted copy is cached
    // by sheet path and amount.
    if (tintAmount > 0 && scale == 100) {
      String base = "/pk/" + packName + "_" + pack.getMapping(build) + ".png";
      frame = tintImage(frame, base, tintAmount);
    }
    boolean physIdx = MoveData.isPhysical(build);
    // The animation index is converted with MoveData.toFrames and resolved to a cell column by the
    // sequence.
    int idx = seg.indexAt(MoveData.toFrames(animIndex), physIdx);
    int w = seg.frameWidth * scale / 100;
    int h = seg.frameHeight * scale / 100;
    if (w <= 0 || h <= 0) return false;
    // Example: frameWidth 40 at scale 150 gives w 60, so frame 2 starts at 120 in the scaled grid,
    // which already begins at the offsets.
    int srcX = (scale == 100 ? seg.anchorY : 0) + idx * w;
    int srcY = (scale == 100 ? seg.anchorX : 0) + xPos * h;
    int ix, iy;
    if (scale == 100) {
      // At scale 100 the cell is centred on (x, y) and shifted by the row's offsets.
      ix = x - w / 2 - seg.indicesA[xPos];
      iy = y - h / 2 - seg.indicesB[xPos];
    } else {
      // At other scales the unscaled half-size and offset are added before scaling, so rounding
      // happens once: frameWidth 40, indicesA 5 and scale 150 give x - 37.
      ix = x - (seg.frameWidth / 2 + seg.indicesA[xPos]) * scale / 100;
      iy = y - (seg.frameHeight / 2 + seg.indicesB[xPos]) * scale / 100;
    }
    // Checked up front because Graphics.drawRegion throws when the region falls outside the image.
    if (srcX + w > frame.getWidth() || srcY + h > frame.getHeight())
      return false;
    if (brighten > 0) {
      drawTinted(g, frame, srcX, srcY, w, h, ix, iy, brighten);
    } else {
      g.drawRegion(frame, srcX, srcY, w, h, Sprite.TRANS_NONE, ix, iy,
          Graphics.LEFT | Graphics.TOP);
    }
    return true;
  }

  /**
   * Returns the sheet with AccessoryData.applyEffect applied to all its pixels; on any failure the
   * untinted source is returned.
   */
  private Image tintImage(Image src, String srcPath, int amt) {
    String key = srcPath + "~" + amt;
    Object cached = getCached(key);
    if (cached instanceof Image) return (Image)cached;
    if (cached == MISSING) return src;
    Image tinted = null;
    try {
      int tw = src.getWidth(), th = src.getHeight();
      int[] argb = new int[tw * th];
      src.getRGB(argb, 0, tw, 0, 0, tw, th);
      AccessoryData.applyEffect(argb, amt);
      tinted = Image.createRGBImage(argb, tw, th, true);
    } catch (OutOfMemoryError e) {
      // The tinted copy is dropped on OutOfMemoryError, so a later draw tries again.
      clearCache();
      return src;
    } catch (Throwable e) {
      tinted = null;
    }
    if (tinted == null) return src;
    putCached(key, tinted);
    return tinted;
  }

  public static int getPackWidth(int id, boolean variant) {
    SpriteCache sprite = getPack(id, variant);
    if (sprite == null) {
      return 0;
    } else {
      // Width of one cell of sequence 0; 0 when no pack, not even the fallback, exists.
      return sprite.pack.getSequence(0).frameWidth;
    }
  }

  public static int getAnchorY(int id, boolean variant) {
    SpriteCache sprite = getPack(id, variant);
    if (sprite == null) {
      return 0;
    }
    AnimSegment sequence = sprite.pack.getSequence(0);
    if (sequence == null || sequence.frameHeight <= 0) {
      return 0;
    }
    // Example: frameHeight 60 with indicesB[0] of -10 gives 20; results at or below zero return 0.
    int i = sequence.frameHeight / 2 + sequence.indicesB[0];
    if (i > 0) {
      return i;
    }
    return 0;
  }

  public static int getScaledAnchorY(int id, boolean variant,
      int scale) {
    SpriteCache sprite = getPack(id, variant);
    if (sprite == null) {
      return 0;
    }
    if (scale <= 0) {
      scale = 100;
    }
    // A positive extraValue from the pack replaces the computed height: 40 at scale 150 gives 60.
    // The computed value below is not clamped at zero.
    if (sprite.pack.extraValue > 0) {
      return sprite.pack.extraValue * scale / 100;
    }
    AnimSegment sequence = sprite.pack.getSequence(0);
    int i = sequence.frameHeight / 2 + sequence.indicesB[0];
    return i * scale / 100;
  }

  /**
   * Order: "/pk/0007s_c.png", then "/pk/0007_c.png", then "/pk/bong_c.png". The variant reaches
   * "bong" through the plain call.
   */
  public static Image getIcon(int id, boolean variant) {
    if (id <= 0) {
      return null;
    }
    Image image = loadImage(("/pk/" + padIndex(id, variant)
        + "_c.png"));
    if (image == null && variant) {
      image = getIcon(id, false);
    }
    if (image == null && !variant) {
      image = loadImage("/pk/bong_c.png");
    }
    return image;
  }

  /**
   * Here scale is the target width in pixels, not a percentage; BadgeRenderer is asked first and
   * its true result ends the call.
   */
  public static boolean drawIcon(Graphics g, int id,
      boolean variant, int x, int y, int scale) {
    if (BadgeRenderer.drawCachedImage(g, id, variant, x, y, scale)) return true;
    Image icon = getIcon(id, variant);
    if (icon == null) {
      return false;
    }
    if (scale != icon.getWidth() && scale > 0 && icon.getWidth() > 0) {
      String cacheKey = "/pk/" + padIndex(id, variant) + "_c.png#"
          + scale;
      Object cached = getCached(cacheKey);
      if (cached instanceof Image) {
        icon = (Image)cached;
      } else {
        try {
          // One cell covering the whole icon: a 32 pixel icon at width 50 gives percent 156 and,
          // after truncation, a width of 49.
          Image scaled = scaleImage(icon, icon.getWidth(), icon.getHeight(),
              1, 1, scale * 100 / icon.getWidth());
          putCached(cacheKey, scaled);
          icon = scaled;
        } catch (Throwable e) {}
      }
    }
    // If scaling fails the icon is drawn at its own size.
    g.drawImage(icon, x, y, Graphics.HCENTER | Graphics.VCENTER);
    return true;
  }

  /** Draws frame animIndex of the "bong" stand-in pack (build 0). */
  public static boolean drawFallbackPack(Graphics g, int x, int y, int xPos, int animIndex, int scale) {
    SpriteCache fallback = loadFallback();
    return fallback != null && fallback.drawFrame(g, x, y, xPos, 0, animIndex, scale, 0);
  }

  /** The "bong" circle image, scaled to size pixels wide, centred on (x, y). */
  public static boolean drawBongCircle(Graphics g, int x, int y, int size) {
    // Same sizing as drawIcon: size is the target width, and each size is cached under its own "#"
    // key.
    Image image = loadImage("/pk/bong_c.png");
    if (image == null) {
      return false;
    }
    if (size > 0 && image.getWidth() > 0 && size != image.getWidth()) {
      String key = "/pk/bong_c.png#" + size;
      Object cached = getCached(key);
      if (cached instanceof Image) {
        image = (Image)cached;
      } else {
        try {
          Image scaled = scaleImage(image, image.getWidth(), image.getHeight(), 1, 1, size * 100 / image.getWidth());
          putCached(key, scaled);
          image = scaled;
        } catch (Throwable e) {}
      }
    }
    g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
    return true;
  }

  /**
   * Draws one cell with each colour channel scaled by (100 + brighten) / 100 and then raised by
   * brighten, capped at 255. With brighten 20, a channel of 100 becomes 140 and 230 becomes 255.
   */
  private static void drawTinted(Graphics g, Image img, int srcX, int srcY,
      int w, int h, int px, int py, int brighten) {
    try {
      int n = w * h;
      if (pixelBuffer == null || pixelBuffer.length < n) {
        pixelBuffer = new int[n];
      }
      int[] px2 = pixelBuffer;
      // The scan length is w, so the cell's pixels occupy the first w * h slots of the shared
      // buffer.
      img.getRGB(px2, 0, w, srcX, srcY, w, h);
      int scale = 100 + brighten;
      for (int i = 0; i < n; i++) {
        int c = px2[i];
        // Fully transparent pixels are skipped; alpha is kept as is for every pixel.
        if ((c >>> 24) == 0) continue;
        int r = ((c >> 16) & 0xFF) * scale / 100 + brighten;
        int gv = ((c >> 8) & 0xFF) * scale / 100 + brighten;
        int b = (c & 0xFF) * scale / 100 + brighten;
        if (r > 255) r = 255;
        if (gv > 255) gv = 255;
        if (b > 255) b = 255;
        px2[i] = (c & 0xFF000000) | (r << 16) | (gv << 8) | b;
      }
      Image tinted = Image.createRGBImage(px2, w, h, true);
      g.drawImage(tinted, px, py, Graphics.LEFT | Graphics.TOP);
    } catch (Throwable e) {
      // Any failure, memory included, falls back to drawing the plain region.
      g.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, px, py,
          Graphics.LEFT | Graphics.TOP);
    }
  }

  /**
   * Package-level access to the image cache for code outside this class; peeking also marks the
   * entry most recently used.
   */
  static Object peekCached(String key) { return getCached(key); }

  static void cacheImage(String key, Image img) { putCached(key, img); }

  /**
   * Sequence 0's sheet at scale 100, which is the whole shared sheet.
   */
  Image getDefaultFrame() {
    return scaledFrameImage(0, pack.getSequence(0), 100);
  }

  /**
   * Coordinates outside the w by h frame count as transparent; opaque means alpha of at least 128.
   */
  private static boolean isOpaque(int[] argb, int w, int h, int x, int y) {
    return x >= 0 && y >= 0 && x < w && y < h && (argb[y * w + x] >>> 24) >= 128;
  }

  /**
   * Copies one 8-byte frame record into out, which needs 8 slots. Here result is the row (0..3,
   * else 0), and the seven signed values are scaled while the last is not.
   */
  public static boolean getFrameData(int id, boolean variant,
      int result, int build, int animIndex, int scale, int[] out) {
    SpriteCache cache = getPack(id, variant);
    if (cache == null || cache.pack.frameData == null) return false;
    if (result < 0 || result > 3) result = 0;
    if (scale <= 0) scale = 100;
    AnimSegment seg = cache.pack.getSequence(build);
    // The sheet is loaded only to see whether the build has one; if not, the record comes from
    // build 0.
    Image frame = cache.scaledFrameImage(build, seg, 100);
    if (frame == null && build != 0) {
      build = 0;
      seg = cache.pack.getSequence(build);
    }
    // Builds outside the sequence table read slot 0.
    int seqSlot = (build >= 0 && build < cache.pack.sequences.length) ? build : 0;
    byte[] seq = cache.pack.frameData[seqSlot];
    boolean physIdx = MoveData.isPhysical(build);
    int idx = seg.indexAt(MoveData.toFrames(animIndex), physIdx);
    // Each frame record holds 8 bytes: 7 signed offsets and one unsigned value.
    int off = (result * seg.segmentCount + idx) * 8;
    if (seq == null || off + 8 > seq.length) return false;
    for (int i = 0; i < 7; i++) {
      out[i] = seq[off + i] * scale / 100;
    }
    out[7] = seq[off + 7] & 0xFF;
    return true;
  }

  /**
   * Draws a one-pixel ring in color around the opaque part of one unscaled cell; returns false on
   * a missing sheet, an out-of-range cell, or an outline that failed before.
   */
  public static boolean drawOutline(Graphics g, int id,
      boolean variant, int x, int y, int xPos, int build, int animIndex,
      int color) {
    SpriteCache cache = getPack(id, variant);
    if (cache == null) return false;
    if (xPos < 0 || xPos > 3) xPos = 0;
    AnimSegment seg = cache.pack.getSequence(build);
    Image frame = cache.scaledFrameImage(build, seg, 100);
    if (frame == null && build != 0) {
      build = 0;
      seg = cache.pack.getSequence(build);
      frame = cache.scaledFrameImage(build, seg, 100);
    }
    if (frame == null) return false;

    boolean physIdx = MoveData.isPhysical(build);
    int idx = seg.indexAt(MoveData.toFrames(animIndex), physIdx);
    int w = seg.frameWidth, h = seg.frameHeight;
    int srcX = seg.anchorY + idx * w;
    int srcY = seg.anchorX + xPos * h;
    if (srcX + w > frame.getWidth() || srcY + h > frame.getHeight()) return false;

    // One outline is cached per sheet, row, cell and colour, so each pose and colour is built
    // once.
    String key = "/pk/" + cache.packName + "_" + cache.pack.getMapping(build)
        + "#v" + xPos + "_" + idx + "_" + color;
    Object cached = getCached(key);
    Image outline = cached instanceof Image ? (Image)cached : null;
    if (cached == MISSING) return false;
    if (outline == null) {
      try {
        int[] px = new int[w * h];
        frame.getRGB(px, 0, w, srcX, srcY, w, h);
        // The outline is one pixel larger on every side so a ring along the cell's border still
        // fits; the draw below shifts it back by one.
        int ow = w + 2, oh = h + 2;
        int[] opx = new int[ow * oh];
        // Alpha is forced to full so the ring is opaque whatever the colour value holds.
        int rgb = 0xFF000000 | color;
        // Color transparent pixels that touch an opaque pixel horizontally or vertically.
        for (int oy = 0; oy < oh; oy++) {
          for (int ox = 0; ox < ow; ox++) {
            int fx = ox - 1, fy = oy - 1;
            if (isOpaque(px, w, h, fx, fy)) continue;
            if (isOpaque(px, w, h, fx - 1, fy) ||
                isOpaque(px, w, h, fx + 1, fy) ||
                isOpaque(px, w, h, fx, fy - 1) ||
                isOpaque(px, w, h, fx, fy + 1)) {
              opx[oy * ow + ox] = rgb;
            }
          }
        }
        outline = Image.createRGBImage(opx, ow, oh, true);
      } catch (OutOfMemoryError e) {
        clearCache();
        return false;
      } catch (Throwable e) {
        // Other failures are cached as MISSING so this outline is not built again.
        putCached(key, null);
        return false;
      }
      putCached(key, outline);
    }
    g.drawImage(outline,
        x - w / 2 - seg.indicesA[xPos] - 1,
        y - h / 2 - seg.indicesB[xPos] - 1,
        Graphics.LEFT | Graphics.TOP);
    return true;
  }

  /**
   * The unscaled frame image of (build, xPos, animIndex) of the pack, cut out as ARGB pixels into
   * out (seg.frameWidth x seg.frameHeight); false when the sheet or the cell is missing.
   */
  private boolean readFramePixels(AnimSegment seg, int build, int xPos, int idx, int[] out) {
    // out must hold at least frameWidth * frameHeight ints; pixels are stored row by row with scan
    // length w.
    Image frame = scaledFrameImage(build, seg, 100);
    int w = seg.frameWidth, h = seg.frameHeight;
    int srcX = seg.anchorY + idx * w;
    int srcY = seg.anchorX + xPos * h;
    if (frame == null || srcX + w > frame.getWidth() || srcY + h > frame.getHeight()) return false;
    try {
      frame.getRGB(out, 0, w, srcX, srcY, w, h);
    } catch (Throwable e) {
      return false;
    }
    return true;
  }

  /**
   * Body metrics of one frame (TargetDetector.detect over its pixels and box, 15 values, -9999
   * for none), scaled; computed at scale 100 and cached per pack, build, row and cell.
   */
  public static boolean getFrameOutline(int id, boolean variant,
      int xPos, int build, int animIndex, int scale, int[] out) {
    // out needs 15 slots. The cache key uses the build after any fallback to 0, so a build without
    // a sheet shares build 0's entry.
    SpriteCache cache = getPack(id, variant);
    if (cache == null || cache.pack.frameData == null) return false;
    if (xPos < 0 || xPos > 3) xPos = 0;
    if (scale <= 0) scale = 100;
    if (cache.scaledFrameImage(build, cache.pack.getSequence(build), 100) == null && build != 0) {
      build = 0;
    }
    AnimSegment seg = cache.pack.getSequence(build);
    int idx = seg.indexAt(MoveData.toFrames(animIndex), MoveData.isPhysical(build));
    String key = cache.packName + "/" + build + "/" + xPos + "/" + idx;
    int[] metrics = (int[])metricsCache.get(key);
    if (metrics == null) {
      // Fills scratchBox with the frame record at scale 100, which TargetDetector.detect receives
      // as the box.
      if (!getFrameData(id, variant, xPos, build, animIndex, 100, scratchBox)) return false;
      int w = seg.frameWidth, h = seg.frameHeight;
      int[] px = new int[w * h];
      if (!cache.readFramePixels(seg, build, xPos, idx, px)) return false;
      if (cache.isVariant()) {
        // The plain pack's pixels and box are used when its frame has the same opacity.
        int[] matched = matchFrameMask(id, build, xPos, idx, seg, px);
        // When the opacities match and the plain record can be read, both its pixels and its box
        // are used. If the plain record can't be read, the variant record is read again and the
        // variant pixels are kept.
        if (matched != null && getFrameData(id, false, xPos, build, animIndex, 100, scratchBox)) {
          px = matched;
        } else if (matched != null) {
          getFrameData(id, variant, xPos, build, animIndex, 100, scratchBox);
        }
      }
      metrics = new int[15];
      // The point passed is the frame's centre shifted by the row's offsets, the same point
      // drawFrame centres on.
      TargetDetector.detect(id, px, w, h, w / 2 + seg.indicesA[xPos], h / 2 + seg.indicesB[xPos],
          scratchBox, xPos, metrics);
      // The table is emptied wholesale past 3000 entries rather than trimmed one by one.
      if (metricsCache.size() > 3000) metricsCache.clear();
      metricsCache.put(key, metrics);
    }
    for (int i = 0; i < 15; i++) {
      // -9999 passes through unscaled so callers can still recognise it; a metric of 30 at scale
      // 150 becomes 45.
      out[i] = metrics[i] == -9999 ? -9999 : metrics[i] * scale / 100;
    }
    return true;
  }

  /**
   * The plain pack's pixels of the same frame when its size, offsets and opacity match the
   * variant's pixels; else null.
   */
  static int[] matchFrameMask(int id, int build, int xPos, int idx, AnimSegment seg, int[] px) {
    // The "bong" fallback is never matched, since it isn't this id's plain pack.
    SpriteCache base = getPack(id, false);
    if (base == null || "bong".equals(base.packName)) return null;
    AnimSegment baseSeg = base.pack.getSequence(build);
    if (baseSeg.frameWidth != seg.frameWidth || baseSeg.frameHeight != seg.frameHeight
        || baseSeg.indicesA[xPos] != seg.indicesA[xPos] || baseSeg.indicesB[xPos] != seg.indicesB[xPos]) {
      return null;
    }
    int[] basePx = new int[px.length];
    if (!base.readFramePixels(baseSeg, build, xPos, idx, basePx)) return null;
    // Only opacity at the 128 alpha threshold is compared, so colour differences still count as a
    // match.
    for (int i = 0; i < basePx.length; i++) {
      if ((basePx[i] >>> 24 >= 128) != (px[i] >>> 24 >= 128)) return null;
    }
    return basePx;
  }

  /**
   * Anchor points of one frame for worn pieces: out[0..1] from the box, out[2..3] the second slot
   * (CostumeAtlas.computeSlot) with out[4] = 1 when it exists; each point moved onto the nearest
   * opaque pixel. Scaled; cached at scale 100.
   */
  public static boolean getFrameAnchor(int id, boolean variant,
      int xPos, int build, int animIndex, int scale, int[] out) {
    // out needs 5 slots; points are relative to the frame's centre shifted by the row's offsets.
    SpriteCache cache = getPack(id, variant);
    if (cache == null || cache.pack.frameData == null) return false;
    if (xPos < 0 || xPos > 3) xPos = 0;
    if (scale <= 0) scale = 100;
    if (cache.scaledFrameImage(build, cache.pack.getSequence(build), 100) == null && build != 0) {
      build = 0;
    }
    AnimSegment seg = cache.pack.getSequence(build);
    int idx = seg.indexAt(MoveData.toFrames(animIndex), MoveData.isPhysical(build));
    String key = cache.packName + "/" + build + "/" + xPos + "/" + idx;
    int[] anchor = (int[])anchorCache.get(key);
    if (anchor == null) {
      if (!getFrameData(id, variant, xPos, build, animIndex, 100, scratchBox)) return false;
      anchor = new int[5];
      anchor[0] = scratchBox[0];
      anchor[1] = scratchBox[2];
      // When computeSlot returns null, out[2..4] stay 0.
      int[] slot = CostumeAtlas.computeSlot(scratchBox, 1);
      if (slot != null) {
        anchor[2] = slot[0];
        anchor[3] = slot[1];
        anchor[4] = 1;
      }
      int w = seg.frameWidth, h = seg.frameHeight;
      int[] px = new int[w * h];
      // If the pixels can't be read, the points are kept as the record gives them, without
      // snapping.
      if (cache.readFramePixels(seg, build, xPos, idx, px)) {
        int cx = w / 2 + seg.indicesA[xPos], cy = h / 2 + seg.indicesB[xPos];
        findNearestEdge(px, w, h, cx, cy, anchor, 0);
        if (anchor[4] != 0) findNearestEdge(px, w, h, cx, cy, anchor, 2);
      }
      if (anchorCache.size() > 3000) anchorCache.clear();
      anchorCache.put(key, anchor);
    }
    // Only the four coordinates are scaled; the flag in out[4] is copied as is.
    for (int i = 0; i < 4; i++) {
      out[i] = anchor[i] * scale / 100;
    }
    out[4] = anchor[4];
    return true;
  }

  /**
   * Moves the point at points[offset], relative to (cx, cy), onto the closest opaque pixel within
   * 4 pixels, searching ring by ring.
   */
  static void findNearestEdge(int[] px, int w, int h, int cx, int cy, int[] points, int offset) {
    // Radius 0 tests the start pixel itself, so a point already on an opaque pixel does not move;
    // with no opaque pixel within 4 the point is left unchanged.
    int startX = cx + points[offset];
    int startY = cy + points[offset + 1];
    for (int r = 0; r <= 4; r++) {
      int best = Integer.MAX_VALUE, bestDx = 0, bestDy = 0;
      for (int dy = -r; dy <= r; dy++) {
        for (int dx = -r; dx <= r; dx++) {
          // Only the border of the (2r + 1) square is tested at each radius; equal distances keep
          // the first one found, scanning from the top-left.
          if ((dx == -r || dx == r || dy == -r || dy == r) && isOpaque(px, w, h, startX + dx, startY + dy)) {
            int d = dx * dx + dy * dy;
            if (d < best) {
              best = d;
              bestDx = dx;
              bestDy = dy;
            }
          }
        }
      }
      // The first ring with a hit wins, even over a nearer point on the next ring: (2, 2) at
      // distance 8 is taken on ring 2 before (0, 3) at distance 9 on ring 3.
      if (best != Integer.MAX_VALUE) {
        points[offset] += bestDx;
        points[offset + 1] += bestDy;
        return;
      }
    }
  }
}

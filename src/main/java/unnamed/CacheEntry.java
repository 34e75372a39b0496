package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Intrusive doubly-linked LRU cache entry, keyed by sprite-resource name.
 */
final class CacheEntry {

  /**
   * Used to remove this entry from imageCache when it is evicted.
   */
  String key;

  Image image;

  int pixelCount;

  CacheEntry prev;

  CacheEntry next;

  CacheEntry() {
  }
}

/*
 * A target that reports whether it is ready and accepts offered CacheEntry2 objects.
 */
package unnamed;

public interface EntryFeeder {

    boolean isReady();

    void offer(CacheEntry2 entry);
}

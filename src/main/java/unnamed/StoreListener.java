/*
 * Callbacks for each accepted CacheEntry2, plus open, close and error notifications.
 */
package unnamed;

public interface StoreListener {

    void accept(CacheEntry2 entry);

    void onOpen();

    void onClose();

    void onError();
}

/*
 * Deferred action that closes the storage screen, which flushes pending moves first.
 */
package unnamed;

class CloseScreenTask implements Action {

    final StorageScreen screen;

    CloseScreenTask(StorageScreen screen) {
        this.screen = screen;
    }

    public void run() {
        this.screen.close();
    }
}

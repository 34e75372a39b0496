package unnamed;

// Background loader thread body for IconCache

class IconLoadTask implements Runnable {

    /**
     * Runs until processQueue returns on an interrupt.
     */
    public void run() {
        IconCache.processQueue();
    }
}

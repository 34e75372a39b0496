/*
 * Runnable that drains the icon cache's pending load queue when run.
 */
package unnamed;

class IconLoaderTask implements Runnable {
	@Override
	public void run() {
		IconCache.processQueue();
	}
}

/*
 * Polls every 500 ms on its own thread and serves single-slot requests in a fixed order: splash,
 * weapon, effect, map, arrow, then a canvas init. A slot is empty at -1 (or null or false);
 * requesters fill it, and run() copies the values and clears the slot before loading. Each stage
 * has its own catch, so a failing load is logged and neither the later stages nor the loop stop.
 */
package unnamed;

import game.GameMidlet;

public class LoadQueueThread implements Runnable {

	volatile int splashId;
	volatile int splashVariant;
	volatile int weaponId;
	volatile int weaponVariant;
	volatile int weaponExtra;
	volatile int effectId;
	int reservedId;
	/**
	 * mapId, mapData and onMapLoaded are not volatile; load() and run() touch them only inside
	 * synchronized(this).
	 */
	int mapId;
	Action onMapLoaded;
	volatile int arrowId;
	public volatile boolean isLoading;
	public byte[] mapData;

	public LoadQueueThread() {
		this.splashId = -1;
		this.splashVariant = -1;
		this.weaponId = -1;
		this.weaponVariant = -1;
		this.weaponExtra = -1;
		this.effectId = -1;
		this.reservedId = -1;
		this.mapId = -1;
		this.arrowId = -1;
		this.isLoading = false;
		this.mapData = null;
	}

	public void load(int a, Action callback, byte[] arr) {
		// The old map is cleared before the request is published, so the loader cannot load the new
		// one first. The id, data and callback are swapped under the same lock that run() uses, so
		// they are always taken together. A newer load() before pickup replaces the older one.
		TileMap.reset();
		synchronized (this) {
			this.onMapLoaded = callback;
			this.mapData = arr;
			this.mapId = a;
		}
	}

	public void requestWeapon(int a, int b, int c) {
		// A pending weapon request wins, and new ones are dropped until run() takes the slot.
		// weaponExtra is written before the volatile id and variant, so run() sees it once both
		// are set.
		if (this.weaponId != -1) {
			return;
		}
		if (this.weaponVariant != -1) {
			return;
		}
		this.weaponExtra = c;
		this.weaponId = a;
		this.weaponVariant = b;
	}

	public void requestEffect(int a) {
		if (this.effectId != -1) {
			return;
		}
		this.effectId = a;
	}

	public void run() {
		while (true) {
			try {
				// An interrupt is only printed; the loop keeps polling.
				Thread.sleep(500L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			try {
				if (this.splashId != -1) {
					if (this.splashVariant != -1) {
						int a = this.splashId;
						int b = this.splashVariant;
						this.splashId = -1;
						this.splashVariant = -1;
						Assets.loadSplash(a, b);
					}
				}
			} catch (Throwable thr) {
				Log.print(new StringBuffer().append("LoadData wpsplash: ").append(thr).toString());
			}
			try {
				if (this.weaponId != -1) {
					if (this.weaponVariant != -1) {
						int a = this.weaponId;
						int b = this.weaponVariant;
						int c = this.weaponExtra;
						this.weaponId = -1;
						this.weaponVariant = -1;
						Assets.loadWeapon(a, b, c);
					}
				}
			} catch (Throwable thr2) {
				Log.print(new StringBuffer().append("LoadData weapon: ").append(thr2).toString());
			}
			try {
				if (this.effectId != -1) {
					int a = this.effectId;
					this.effectId = -1;
					Assets.loadEffect(a);
				}
			} catch (Throwable thr3) {
				Log.print(new StringBuffer().append("LoadData effect: ").append(thr3).toString());
			}
			int map;
			byte[] data;
			Action callback;
			synchronized (this) {
				map = this.mapId;
				data = this.mapData;
				callback = this.onMapLoaded;
				this.mapId = -1;
				this.mapData = null;
			}
			if (map != -1) {
				try {
					TileMap.loadMap(map, data);
				} catch (Throwable thr4) {
					Log.print(new StringBuffer().append("LoadData map ").append(map).append(": ").append(thr4)
							.toString());
				}
				try {
					// The callback runs only when a map was taken, and it runs after loadMap
					// whether or not that call threw.
					if (callback != null) {
						callback.run();
					}
				} catch (Throwable thr5) {
					Log.print(new StringBuffer().append("LoadData map xong: ").append(thr5).toString());
				}
			}
			try {
				if (this.arrowId != -1) {
					int a = this.arrowId;
					this.arrowId = -1;
					Assets.loadArrow(a);
				}
			} catch (Throwable thr6) {
				Log.print(new StringBuffer().append("LoadData arrow: ").append(thr6).toString());
			}
			try {
				if (this.isLoading) {
					// The flag is cleared before init(), so an init that throws is not retried.
					this.isLoading = false;
					GameMidlet.canvas.init();
				}
			} catch (Throwable thr7) {
				Log.print(new StringBuffer().append("LoadData init: ").append(thr7).toString());
			}
		}
	}
}

package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Two-level cache of downloaded packs, keyed by keyFor. When RMS opens, raw bytes go in one store
 * "pk"+key per pack, with an LRU index in store "pkdx". Otherwise they live in RAM, capped by
 * smallMaxBytes. All static state is guarded by lock.
 */
public final class RecordPageCache {

	// ================= Dung lượng + trạng thái thiết lập =================

	public static int maxBytes = 1024 * 1024 /* 1MB; phần tràn do chỉ mục LRU đẩy cũ đi */;
	public static int smallMaxBytes = 262144 /* giới hạn cache-đệm RAM khi không ghi được RMS */;
	public static boolean enabled = true;
	/**
	 * Lock cho hàng đợi tải và các cache.
	 */
	private static final Object lock = new Object();

	/** Store/chỉ mục đã mở & đọc chưa. Tự khởi tạo ở lần gọi đầu (lazy). */
	private static boolean initialized;
	/** Mở được store chỉ mục (=> RMS khả dụng; false = cache-đệm RAM) */
	private static boolean storeAvailable;

	/** Chỉ mục LRU của các record đã ghi ra store. */
	private static CacheIndex persistentIndex;
	/** Chỉ mục LRU của cache-đệm RAM khi không ghi được store. */
	private static CacheIndex memoryIndex;

	// ================= Cache-đệm RAM (phương án dự phòng) =================

	/** key -> byte[] cache raw */
	private static final Hashtable memoryData = new Hashtable();

	/** Giữ tối đa 4 tệp đã tách. */
	private static final Hashtable parsedCache = new Hashtable();
	/**
	 * Insertion order of parsedCache. get never reorders on a hit, so the pack parsed first is
	 * dropped first (FIFO, not LRU).
	 */
	private static final Vector parsedOrder = new Vector();

	// ================= Biến phục vụ đọc =================


	private static final Hashtable pendingKeys = new Hashtable();
	/**
	 * Keys whose size was rejected or whose store failed. enqueue skips them until clear().
	 */
	private static final Hashtable failedKeys = new Hashtable();
	private static final Vector loadQueue = new Vector();
	/**
	 * key -> {byte[] buffer of the announced total, int[1] bytes received so far}.
	 */
	private static final Hashtable partialBuffers = new Hashtable();

	// Số lệnh tải đang chờ dữ liệu
	private static int activeLoads;

	// Bộ đếm lượt đọc để ghi chỉ mục theo lô
	private static int readCounter;

	static String keyFor(int mapId, boolean itemPack) {
		return SpriteCache.padIndex(mapId, itemPack);
	}

	/**
	 * Callers hold lock. initialized is set before the open, so a failed open is never retried and
	 * RMS availability is fixed for the run.
	 */
	private static void ensureOpened() {
		if (initialized) {
			return;
		}
		initialized = true;
		persistentIndex = new CacheIndex(maxBytes);
		memoryIndex = new CacheIndex(smallMaxBytes);
		// Mở store chỉ mục; lỗi thì chuyển sang cache-đệm RAM.
		try {
			RecordStore index = RecordStore.openRecordStore("pkdx", true);
			try {
				if (index.getNumRecords() > 0) {
					// The whole index lives in record 1 of "pkdx".
					persistentIndex.deserialize(index.getRecord(1));
				}
			} finally {
				index.closeRecordStore();
			}
			storeAvailable = true;
		} catch (Throwable t) {
			storeAvailable = false;
		}
	}

	private static void flushIndex() {
		if (!storeAvailable) {
			return;
		}
		try {
			SaveStorage.writeRecord("pkdx", persistentIndex.serialize());
		} catch (Throwable ignore) {
		}
	}

	private static void deleteStore(String key) {
		try {
			RecordStore.deleteRecordStore("pk" + key);
		} catch (Throwable ignore) {
		}
	}

	/** Đọc raw data: trước ở RAM, sau ở record store riêng của key (cập nhật LRU). */
	private static byte[] readRecord(String key) {
		byte[] r = (byte[]) memoryData.get(key);
		if (r != null) {
			if (!storeAvailable)
				memoryIndex.touch(key);
			return r;
		}
		// An unreadable store is dropped from the index and the index is rewritten at once, so it
		// is not tried again.
		if (storeAvailable && persistentIndex.contains(key)) {
			byte[] rec = null;
			try {
				RecordStore rs = RecordStore.openRecordStore("pk" + key, false);
				try {
					rec = rs.getRecord(1);
				} finally {
					rs.closeRecordStore();
				}
			} catch (Throwable t) {
				rec = null;
			}
			if (rec == null) {
				persistentIndex.remove(key);
				flushIndex();
				return null;
			}
			persistentIndex.touch(key);
			// cập nhật LRU lên record store, flush sau mỗi 16 lượt
			readCounter++;
			// Writing the index on every read would cost a store write per lookup. Up to 15
			// touches can be lost if the app exits between flushes.
			if (readCounter >= 16) {
				readCounter = 0;
				flushIndex();
			}
			return rec;
		}
		return null;
	}

	// ================= API tra =================

	/**
	 * Lấy một mục trong gói theo key. Gói không tách được thì bị xóa khỏi cache.
	 */
	public static byte[] get(String key, String item) {
		synchronized (lock) {
			ensureOpened();

			Hashtable pack = (Hashtable) parsedCache.get(key);

			if (pack == null) {
				byte[] raw = readRecord(key);

				if (raw == null) {
					return null;
				}

				pack = PackReader.readPackEntries(raw, 0);

				// The raw bytes cannot be parsed, so evict removes them from RAM, the index and
				// RMS.
				if (pack == null) {
					evict(key);
					return null;
				}

				parsedCache.put(key, pack);
				parsedOrder.addElement(key);

				while (parsedOrder.size() > 4) {
					Object oldKey = parsedOrder.elementAt(0);
					parsedCache.remove(oldKey);
					parsedOrder.removeElementAt(0);
				}
			}

			return (byte[]) pack.get(item);
		}
	}

	private static void evict(String key) {
		memoryData.remove(key);
		if (storeAvailable) {
			persistentIndex.remove(key);
			deleteStore(key);
			flushIndex();
		} else
			memoryIndex.remove(key);
	}

	// ================= Hàng đợi tải =================

	public static void request(int mapid) {
		RecordPageCache.enqueue(mapid, false);
	}

	public static void enqueue(int mapid, boolean packType) {
		// Ids must stay below bit 16, which carries packType in the queue.
		if (mapid <= 0 || mapid > 9999) {
			return;
		}

		synchronized (lock) {
			if (!enabled) {
				return;
			}

			ensureOpened();

			String key = keyFor(mapid, packType);

			if (pendingKeys.containsKey(key)) {
				return;
			}

			if (failedKeys.containsKey(key)) {
				return;
			}

			if (memoryData.containsKey(key)) {
				return;
			}

			if (storeAvailable && persistentIndex.contains(key)) {
				return;
			}

			pendingKeys.put(key, Boolean.TRUE);

			int value = mapid;
			if (packType) {
				// Example: map 42 as an item pack is queued as 0x1002A. drainQueue splits it back
				// with 0x10000 and 0xFFFF.
				value |= 0x10000;
			}

			loadQueue.addElement(new Integer(value));
		}

		// Called outside lock because drainQueue sends over the network.
		drainQueue();
	}

	static void drainQueue() {
		while (true) {
			int value;
			boolean packType;

			synchronized (lock) {
				// At most 2 loads may be waiting for data at once.
				if (activeLoads >= 2) {
					return;
				}

				if (loadQueue.isEmpty()) {
					return;
				}

				value = ((Integer) loadQueue.elementAt(0)).intValue();
				loadQueue.removeElementAt(0);

				packType = (value & 0x10000) != 0;
				value = value & 0xFFFF;

				// Tăng trước khi gửi
				activeLoads++;
			}

			if (RecordSync.sendFlag(value, packType)) {
				// Gửi OK: activeLoads chỉ giảm khi chunk cuối về hoặc lỗi; gửi tiếp mục sau
				continue;
			}

			// Send failed: free the slot and allow the key to be requested again. The rest of the
			// queue waits for the next drain.
			synchronized (lock) {
				activeLoads--;
				pendingKeys.remove(keyFor(value, packType));
			}
			return;
		}
	}

	/** Nhận một chunk của gói và ghép vào bộ đệm theo offset. Trả về mapid nếu gói đã đủ và lưu được, ngược lại 0. */
	public static int appendChunk(int mapid, boolean packType, int total, int offset, byte[] data) {
		String key = keyFor(mapid, packType);
		byte[] ready = null;
		boolean done = false;
		synchronized (lock) {
			ensureOpened();
			// Non-positive sizes and sizes over 400000 are rejected. The key is marked failed and
			// this load's slot is freed.
			if (total <= 0 || total > 400000) {
				// size không hợp lệ -> đánh dấu lỗi, coi như xong một lần tải
				failedKeys.put(key, Boolean.TRUE);
				partialBuffers.remove(key);
				done = true;
			} else {
				Object[] slot = (Object[]) partialBuffers.get(key);
				// A different total for the same key restarts the buffer from empty.
				if (slot == null || ((byte[]) slot[0]).length != total) {
					slot = new Object[] { new byte[total], new int[1] };
					partialBuffers.put(key, slot);
				}
				byte[] buf = (byte[]) slot[0];
				int[] got = (int[]) slot[1];
				// Chunks that do not fit inside [0, total] are ignored. Example: with total 1000,
				// offset 900 accepts 100 bytes but not 101. Completion counts bytes received, not
				// distinct positions.
				if (data != null && offset >= 0 && offset + data.length <= total) {
					System.arraycopy(data, 0, buf, offset, data.length);
					got[0] += data.length;
				}
				if (got[0] >= total) {
					partialBuffers.remove(key);
					pendingKeys.remove(key);
					ready = buf;
					done = true;
				}
			}
			// Guarded because clear() may have reset activeLoads to 0 while a send was still in
			// flight.
			if (done && activeLoads > 0) {
				activeLoads--;
			}
		}
		int stored = 0;
		if (ready != null) {
			if (store(mapid, packType, ready)) {
				stored = mapid;
			} else {
				failedKeys.put(key, Boolean.TRUE);
			}
		}

		if (done) {
			drainQueue();
		}
		return stored;
	}

	// ================= Ghi =================

	public static boolean store(int mapid, boolean packType, byte[] pageData) {
		// Parsing and the version check run before taking the lock. Item packs must carry version
		// 1, others version 0.
		Hashtable pack = PackReader.readPackEntries(pageData, mapid);

		if (pack == null) {
			return false;
		}

		int version = packType ? 1 : 0;
		if (PackReader.readPackVersion(pageData) != version) {
			return false;
		}

		String key = RecordPageCache.keyFor(mapid, packType);

		synchronized (lock) {
			ensureOpened();
			// Xóa bản đã tách cũ của key này.
			parsedCache.remove(key);
			parsedOrder.removeElement(key);

			if (storeAvailable && writeRecord(key, pageData)) {
				memoryData.put(key, pageData);
				// The RAM copy is only a read shortcut here; trimMemory keeps at most 4.
				trimMemory(key);
				return true;
			}
			// Reached with no RMS, or when the RMS write failed. The bytes live only in RAM, and
			// anything the memory index pushes past smallMaxBytes is dropped from every cache.
			memoryData.put(key, pageData);
			memoryIndex.setMaxBytes(smallMaxBytes);
			Vector evicted = memoryIndex.add(key, pageData.length);

			for (int i = 0; i < evicted.size(); i++) {
				Object old = evicted.elementAt(i);
				memoryData.remove(old);
				// Xóa thêm pack vừa tách.
				parsedCache.remove(old);
				parsedOrder.removeElement(old);
			}
			return true;
		}
	}

	/**
	 * Only with RMS; only RAM copies that also have a store are dropped. Hashtable order is unspecified, so
	 * which keys go is arbitrary, apart from currentKey being kept.
	 */
	private static void trimMemory(String currentKey) {
		if (!storeAvailable)
			return;
		// Giữ tối đa 4 gói trong RAM, không xóa gói vừa ghi.
		if (memoryData.size() <= 4)
			return;
		Enumeration keys = memoryData.keys();
		Vector clear = new Vector();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (!key.equals(currentKey) && persistentIndex.contains((String) key))
				clear.addElement(key);
		}
		for (int i = 0; i < clear.size() && memoryData.size() > 4; i++) {
			memoryData.remove(clear.elementAt(i));
		}
	}

	private static boolean writeRecord(String key, byte[] pageData) {
		persistentIndex.setMaxBytes(maxBytes);
		// Added to the index before writing, so older stores are deleted first to make room.
		Vector evicted = persistentIndex.add(key, pageData.length);
		for (int i = 0; i < evicted.size(); i++) {
			String old = (String) evicted.elementAt(i);
			deleteStore(old);
			memoryData.remove(old);
			// Xóa pack vừa tách.
			parsedCache.remove(old);
			parsedOrder.removeElement(old);
		}
		// Up to 6 tries. Each full-store error deletes the least recently used other pack and
		// retries; any other error stops.
		for (int attempt = 0; attempt < 6; attempt++) {
			try {
				// Xóa store cũ của key trước khi ghi lại.
				deleteStore(key);
				RecordStore rs = RecordStore.openRecordStore("pk" + key, true);
				try {
					rs.addRecord(pageData, 0, pageData.length);
				} finally {
					rs.closeRecordStore();
				}
				flushIndex();
				return true;
			} catch (RecordStoreFullException full) {
				String old = persistentIndex.oldestKey(key);
				if (old == null)
					break;
				persistentIndex.remove(old);
				deleteStore(old);
			} catch (Throwable t) {
				break;
			}
		}
		// Ghi thất bại: bỏ key khỏi chỉ mục và xóa store.
		persistentIndex.remove(key);
		deleteStore(key);
		flushIndex();
		return false;
	}


	/**
	 * Resets only load tracking; cached packs stay. Packs still waited for are looked up again,
	 * which asks for them anew.
	 */
	public static void clear() {
		synchronized (lock) {
			for (Enumeration e = pendingKeys.keys(); e.hasMoreElements();) {
				SpriteCache.queueRefresh(Integer.parseInt(((String) e.nextElement()).substring(0, 4)));
			}
			pendingKeys.clear();
			failedKeys.clear();
			loadQueue.removeAllElements();
			partialBuffers.clear();
			activeLoads = 0;
		}
	}
}

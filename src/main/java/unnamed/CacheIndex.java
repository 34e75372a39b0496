/*
 * Tracks cache keys with their byte sizes and last-use stamps, evicts the least recently used keys
 * once the summed size exceeds a byte limit, and saves or restores that state as bytes. Each add
 * or touch stamps the entry with the next value of a shared clock, oldestKey picks the smallest
 * stamp, and remove keeps the running total in step with the list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Chỉ mục cache có giới hạn dung lượng + loại LRU. Mỗi mục gồm khóa,
 * dung lượng và lượt dùng gần nhất.
 *
 * Wire:
 *   [u8 version=1][int clock][u16 count]
 *   count x { [UTF key][int size][int lastUse] }
 */
public final class CacheIndex {

	private int maxBytes;
	private int totalBytes;
	private int clock;

	/** Mảng entry: [0] key (String), [1] int[]{size, lastUse} */
	private final Vector entries = new Vector();

	public CacheIndex(int maxBytes) {
		// A zero or negative limit falls back to 1 MB (1048576 bytes).
		this.maxBytes = maxBytes > 0 ? maxBytes : 1024 * 1024;
	}

	public void setMaxBytes(int maxBytes) {
		if (maxBytes > 0) {
			this.maxBytes = maxBytes;
		}
	}

	private int indexOf(String key) {
		for (int i = 0; i < entries.size(); i++) {
			if (((Object[]) entries.elementAt(i))[0].equals(key)) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(String key) {
		return indexOf(key) >= 0;
	}

	public boolean touch(String key) {
		int idx = indexOf(key);
		if (idx < 0) {
			return false;
		}
		((int[]) ((Object[]) entries.elementAt(idx))[1])[1] = ++clock;
		return true;
	}

	public String oldestKey(String exceptKey) {
		String oldest = null;
		int oldestUse = Integer.MAX_VALUE;
		for (int i = 0; i < entries.size(); i++) {
			Object[] entry = (Object[]) entries.elementAt(i);
			int use = ((int[]) entry[1])[1];
			// The strict less-than keeps the earliest-listed entry when stamps are equal, and the
			// excluded key is never chosen.
			if (!entry[0].equals(exceptKey) && use < oldestUse) {
				oldestUse = use;
				oldest = (String) entry[0];
			}
		}
		return oldest;
	}

	/** Thêm mục; trả về các key bị đẩy ra vì tràn dung lượng. */
	public Vector add(String key, int size) {
		remove(key);
		entries.addElement(new Object[] { key, new int[] { size, ++clock } });
		totalBytes += size;
		Vector evicted = new Vector();
		// The just-added key is never evicted, so one oversized entry stays and the loop stops
		// when nothing else is left. For example, with limit 100 and a(60), adding b(50) gives a
		// total of 110, so a goes and the total becomes 50.
		while (totalBytes > maxBytes) {
			String oldest = oldestKey(key);
			if (oldest == null) {
				break;
			}
			remove(oldest);
			evicted.addElement(oldest);
		}
		return evicted;
	}

	public boolean remove(String key) {
		int idx = indexOf(key);
		if (idx < 0) {
			return false;
		}
		totalBytes -= ((int[]) ((Object[]) entries.elementAt(idx))[1])[0];
		entries.removeElementAt(idx);
		return true;
	}

	public byte[] serialize() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(1);
			out.writeInt(clock);
			out.writeShort(entries.size());
			for (int i = 0; i < entries.size(); i++) {
				Object[] entry = (Object[]) entries.elementAt(i);
				int[] meta = (int[]) entry[1];
				out.writeUTF((String) entry[0]);
				out.writeInt(meta[0]);
				out.writeInt(meta[1]);
			}
			out.flush();
			return bytes.toByteArray();
		} catch (Throwable t) {
			// Any write failure yields an empty array, which deserialize rejects as too short.
			return new byte[0];
		}
	}

	public boolean deserialize(byte[] data) {
		entries.removeAllElements();
		totalBytes = 0;
		clock = 0;
		// Seven bytes is the smallest valid header, since version, clock and count take 1+4+2
		// bytes.
		if (data == null || data.length < 7) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (in.readUnsignedByte() != 1) {
				return false;
			}
			int savedClock = in.readInt();
			int count = in.readUnsignedShort();
			for (int i = 0; i < count; i++) {
				String key = in.readUTF();
				int size = in.readInt();
				int lastUse = in.readInt();
				// Entries with a non-positive size are dropped, and a repeated key keeps its first
				// occurrence.
				if (size <= 0 || indexOf(key) >= 0) {
					continue;
				}
				entries.addElement(new Object[] { key, new int[] { size, lastUse } });
				totalBytes += size;
			}
			clock = savedClock;
			return true;
		} catch (Throwable t) {
			entries.removeAllElements();
			totalBytes = 0;
			return false;
		}
	}
}

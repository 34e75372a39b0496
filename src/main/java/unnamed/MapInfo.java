package unnamed;

import java.util.Hashtable;

public final class MapInfo {

	private static Hashtable infoTable = new Hashtable();

	public static int loadCount;

	/**
	 * Only files typed -108. Layout: one skipped byte, a short group count, then per group: a
	 * flags byte, two UTF strings, a short map count and that many short map ids. infoTable is
	 * replaced only after every group is read.
	 */
	public static boolean load(CacheEntry2 file) {
		if (file.type != -108) {
			return false;
		}
		try {
			file.getInput().readByte(); // bỏ qua byte đầu
			int count = file.getInput().readShort();
			Hashtable parsed = new Hashtable();
			for (int i = 0; i < count; i++) {
				int flags = file.getInput().readByte();
				String note = file.getInput().readUTF();
				String hint = file.getInput().readUTF();
				int mapCount = file.getInput().readShort();

				// All maps of a group share this array: [flags, note, hint]. nameFor reads e[1]
				// and noAutoMessage reads e[2].
				Object[] value = new Object[] { new Integer(flags), note, hint };

				for (int j = 0; j < mapCount; j++) {
					// A map id listed again in a later group takes that group's value.
					parsed.put(new Integer(file.getInput().readShort()), value);
				}
			}
			infoTable = parsed;
			loadCount++;
			return true;
		} catch (Throwable t) {
		}
		return true;
	}

	private static Object[] entryFor(int mapid) {
		return (Object[]) infoTable.get(new Integer(mapid));
	}

	private static int flagsFor(int mapid) {
		Object[] e = entryFor(mapid);
		return e == null ? 0 : ((Integer) e[0]).intValue();
	}

	/** Bit 0x01: KHÓA bản đồ. */
	public static boolean isLocked(int mapid) {
		return (flagsFor(mapid) & 1) != 0;
	}

	/** Bit 0x02: cấm AUTO trong bản đồ. */
	public static boolean isNoAuto(int mapid) {
		return (flagsFor(mapid) & 2) != 0;
	}

	/** Lý do khóa; rỗng nếu không khóa. */
	public static String nameFor(int mapid) {
		Object[] e = entryFor(mapid);
		// Unknown maps have flags 0, so they count as neither locked nor no-auto.
		return e == null || !isLocked(mapid) ? "" : (String) e[1];
	}

	/** Dòng cảnh báo cấm-auto cho bản đồ (rỗng nếu bản đồ cho auto). */
	public static String noAutoMessage(int mapid) {
		Object[] e = entryFor(mapid);
		if (e == null || !isNoAuto(mapid)) {
			return "";
		}
		String note = (String) e[2];
		return "Bản đồ này không cho phép tự động đánh"
				+ (note == null || note.length() == 0 ? "." : ": " + note);
	}

	/** Chuỗi hiển thị tên bản đồ: thêm tiền tố "Khoá: " nếu khóa, kèm cờ AUTO. */
	public static String describe(int mapid, String mapName) {
		return (isLocked(mapid) ? "Khoá: " : "")
				+ mapName + (isNoAuto(mapid) ? " · Không AUTO" : " · AUTO");
	}

	/** Dòng hiển thị có tiền tố khóa hay không. */
	public static boolean hasLockedPrefix(String row) {
		// Must match the prefix written by describe.
		return row != null && row.startsWith("Khoá: ");
	}

	/** Hiện dialog bản đồ đang khóa. */
	public static void showLocked(int mapid) {
		String name = nameFor(mapid);
		MessageDialog.show(name.length() > 0 ? name : "Bản đồ này đang khoá.", 2);
	}

	/** Bản đồ cấm AUTO: hiện dialog lý do và trả true. */
	public static boolean showNoAuto(int mapid) {
		if (!isNoAuto(mapid)) {
			return false;
		}
		MessageDialog.show(noAutoMessage(mapid), 2);
		return true;
	}
}

/*
 * Fills the first quick-slot group from Friend.caughtFlags. refresh clears type 2 slots in every
 * group and reassigns them, but only when the caught count or player name has changed since the
 * last call. assignSlots puts assign(0, counter) into slot 2 when that slot holds neither type 1
 * nor type 2. It then places each caught id not already in a slot into the free slots 0, 1, 3 and
 * 4, in that order. The other methods answer placement questions from the same flags and slots.
 */
package unnamed;

/** Tự động gán Pokémon bắt được vào thanh nhanh */
public final class RosterSlots
{
	/**
	 * Slot 2 is left out because assignSlots fills it separately.
	 */
	static final int[] slotOrder = {0, 1, 3, 4};
	/**
	 * Caches the last refresh; -1 makes the first call rebuild.
	 */
	private static int lastCount = -1;
	private static String lastName;

	static int countCaught() {
		byte[] bArr = Friend.caughtFlags;
		if (bArr == null) return 0;
		int n = 0;
		// Index 0 is not counted here, unlike in hasUnplaced.
		for (int i = 1; i < bArr.length; i++) {
			if (bArr[i] > 0) n++;
		}
		return n;
	}

	public static void refresh(Player2 player) {
		if (Player2.slotGroups == null || player == null) return;
		int count = countCaught();
		if (count == lastCount && player.playerName != null && player.playerName.equals(lastName)) return;
		lastCount = count;
		lastName = player.playerName;
		for (int i = 0; i < Player2.slotGroups.length; i++) {
			QuickSlot[] slots = Player2.slotGroups[i];
			if (slots == null) continue;
			for (int j = 0; j < slots.length; j++) {
				if (slots[j] != null && slots[j].type == 2) slots[j].clear();
			}
		}
		assignSlots(Player2.slotGroups[0]);
	}

	public static void assignSlots(QuickSlot[] slots) {
		if (slots == null || slots.length < 5) return;
		int counter = readCounter();
		if (slots[2].type != 1 && slots[2].type != 2) {
			slots[2].assign(0, counter, false);
		}
		byte[] caughtFlags = Friend.caughtFlags;
		if (caughtFlags == null) return;
		int si = 0;
		for (int i = 1; i < caughtFlags.length && si < slotOrder.length; i++) {
			if (caughtFlags[i] <= 0 || isAssigned(slots, i)) continue;
			while (si < slotOrder.length && slots[slotOrder[si]].type >= 0) si++;
			if (si < slotOrder.length) {
				slots[slotOrder[si]].assign(i, counter, false);
				si++;
			}
		}
	}

	/** Đã bắt hơn 4 con, cờ GameWorld khác 0, hoặc nhóm ô thứ hai có ô đang dùng */
	public static boolean hasFreeSlot() {
		if (countCaught() > 4) return true;
		if (Player2.slotGroups == null || Player2.slotGroups.length < 2) return false;
		if (GameWorld.slotFlags != 0) return true;
		QuickSlot[] slots = Player2.slotGroups[1];
		if (slots == null) return false;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].type >= 0) return true;
		}
		return false;
	}

	/** Còn Pokémon nào chưa gán lên thanh nhanh không? */
	public static boolean hasUnplaced(QuickSlot[] slots) {
		byte[] caughtFlags = Friend.caughtFlags;
		if (slots == null || caughtFlags == null) return false;
		for (int i = 0; i < caughtFlags.length; i++) {
			// Index 0 counts as available whatever its flag.
			if ((i == 0 || caughtFlags[i] > 0) && !isAssigned(slots, i)) return true;
		}
		return false;
	}

	/** Cho phép nếu ô đã có nội dung hoặc còn Pokémon chưa gán */
	public static boolean canPlace(QuickSlot[] slots, int id) {
		// Missing slots or an out-of-range id allow placement.
		if (slots == null || id < 0 || id >= slots.length) return true;
		if (slots[id].type >= 0) return true;
		return hasUnplaced(slots);
	}

	static boolean isAssigned(QuickSlot[] slots, int id) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].type == 1 && slots[i].index == id) return true;
		}
		return false;
	}

	static int readCounter() {
		try {
			return Game.screen.playerState.counter;
		} catch (Throwable t) {
			return 0;
		}
	}
}

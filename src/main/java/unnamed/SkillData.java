/*
 * Keeps the client's copy of one creature's learn table (scope 0) and of the training state (scope
 * 1). Both arrive in packets of type -122, which handleResponse passes to readSnapshot, while
 * sendRequest builds outgoing packets of the same type. requestIfDue and retryRequest throttle and
 * limit those requests through the shared lastSendTime and retryCount. The lookup and text helpers
 * find an entry with indexOf, where the key matches and requiredLevels equals speciesId, or else
 * with fallbackIndex. reset clears the flags and counts, so the arrays stay allocated but loops
 * bounded by entryCount or slotCount see nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SkillData {
	public static boolean dataLoaded;
	public static boolean extraLoaded;
	public static boolean synced;
	public static int speciesId;

	public static int currentSpecies = -1;
	public static int learnCount;
	public static int entryCount;
	/**
	 * Parallel arrays indexed 0..entryCount-1, swapped in as a set by a scope-0 snapshot.
	 */
	public static byte[] speciesKeys = new byte[0];
	public static byte[] kinds = new byte[0];
	public static byte[] flags = new byte[0];
	public static byte[] levels = new byte[0];
	public static short[] requiredLevels = new short[0];
	public static String[] names = new String[0];
	public static String[] descriptions = new String[0];
	public static int[] costs = new int[0];

	public static int pointsTotal;
	public static int pointsUsed;
	public static int slotCount;
	/**
	 * Parallel slot arrays of length slotCount, swapped in as a set by an active scope-1 snapshot.
	 */
	public static int[] moveIds = new int[0];
	public static int[] powers = new int[0];
	public static int[] ppValues = new int[0];
	public static int[] thresholds = new int[0];
	public static int[] bonusA = new int[0];
	public static int[] bonusB = new int[0];
	public static String[] labels = new String[0];
	public static String[] tags = new String[0];
	/** Xu the next reset of the training points costs, 0 while it is free. */
	public static long resetPrice;
	/** Seconds to wait before the next reset, counted from timerStart. */
	public static int timerDuration;
	public static long timerStart;
	/** Training is on for the character: the profile's button opens TrainingScreen, not PotentialPanel. */
	public static boolean enabled;
	public static int modeA = 2;
	public static int modeB;
	public static int modeC;

	/**
	 * Shared by requestIfDue and retryRequest; retryRequest compares it before and after a call to
	 * tell whether a packet actually went out.
	 */
	private static long lastSendTime;
	public static int readCount;
	public static int sendCount;
	private static int retryCount;

	/**
	 * Returns true for every -122 packet, even when parsing throws, so the packet counts as
	 * handled; false only for null or another type.
	 */
	public static boolean handleResponse(CacheEntry2 packet) {
		if (packet == null || packet.type != -122) {
			return false;
		}
		try {
			readSnapshot(packet.getInput());
		} catch (Throwable ignored) {
		}
		return true;
	}

	/* Scope 0 carries the learn table, scope 1 the training state. */
	public static void readSnapshot(DataInputStream input) throws IOException {
		// Counted before parsing, so truncated packets are included.
		readCount++;
		byte scope = input.readByte();
		if (scope == 0) {
			int species = input.readShort();
			int current = input.readByte();
			int learned = input.readUnsignedByte();
			int count = input.readUnsignedByte();
			// Fills local arrays first and assigns the fields only after the loop, so an
			// IOException partway through leaves the previous table intact.
			byte[] speciesKey = new byte[count];
			byte[] kind = new byte[count];
			byte[] flag = new byte[count];
			byte[] level = new byte[count];
			short[] required = new short[count];
			String[] name = new String[count];
			String[] description = new String[count];
			int[] cost = new int[count];
			for (int i = 0; i < count; i++) {
				speciesKey[i] = input.readByte();
				required[i] = input.readShort();
				name[i] = input.readUTF();
				description[i] = input.readUTF();
				kind[i] = input.readByte();
				flag[i] = input.readByte();
				level[i] = input.readByte();
				cost[i] = input.readInt();
			}
			speciesKeys = speciesKey;
			kinds = kind;
			flags = flag;
			levels = level;
			requiredLevels = required;
			names = name;
			descriptions = description;
			costs = cost;
			entryCount = count;
			speciesId = species;
			currentSpecies = current;
			learnCount = learned;
			dataLoaded = true;
		} else if (scope == 1) {
			// Set before anything else is read, so an inactive or truncated scope-1 packet still
			// counts as synced for retryRequest.
			synced = true;
			boolean active = input.readByte() != 0;
			if (!active) {
				// Only the flags are cleared. The previous slot arrays and slotCount stay as they
				// were.
				extraLoaded = false;
				enabled = false;
				return;
			}
			int total = input.readShort();
			int used = input.readShort();
			int slots = input.readUnsignedByte();
			int[] ids = new int[slots];
			int[] pow = new int[slots];
			int[] pp = new int[slots];
			int[] limit = new int[slots];
			int[] ap = new int[slots];
			int[] bp = new int[slots];
			String[] label = new String[slots];
			String[] desc = new String[slots];
			for (int i = 0; i < slots; i++) {
				// Read as a signed byte, so ids above 127 come back negative.
				ids[i] = input.readByte();
				label[i] = input.readUTF();
				desc[i] = input.readUTF();
				pow[i] = input.readShort();
				pp[i] = input.readShort();
				limit[i] = input.readShort();
				ap[i] = input.readShort();
				bp[i] = input.readShort();
			}
			long next = input.readLong();
			int duration = input.readInt();
			boolean enabledState = input.readByte() != 0;
			int valueA = input.readByte();
			int valueB = input.readByte();
			int valueC = input.readByte();
			moveIds = ids;
			powers = pow;
			ppValues = pp;
			thresholds = limit;
			bonusA = ap;
			bonusB = bp;
			labels = label;
			tags = desc;
			slotCount = slots;
			pointsTotal = total;
			pointsUsed = used;
			resetPrice = next;
			timerDuration = duration;
			// Stamped with the local clock at receipt; remainingSeconds counts the duration from
			// here.
			timerStart = System.currentTimeMillis();
			enabled = enabledState;
			modeA = valueA;
			modeB = valueB;
			modeC = valueC;
			extraLoaded = true;
			// Runs only after the new slot data is fully in place.
			TrainingScreen.clearAllocations();
		}
	}

	/**
	 * Action 0 and 2 send the action byte alone. Action 1 sends the number of positive amounts,
	 * then an (id byte, amount short) pair for each of them, skipping amounts of 0 or less; ids
	 * must be at least as long as amounts. Example: ids {7,8,9} and amounts {0,3,1} write 1, 2, 8,
	 * 3, 9, 1.
	 */
	static void sendRequest(int action, int[] ids, int[] amounts) {
		try {
			CacheEntry2 packet = new CacheEntry2(-122);
			packet.getOutput().writeByte(action);
			if (action == 1) {
				int nonZero = 0;
				for (int i = 0; i < amounts.length; i++) {
					if (amounts[i] > 0) {
						nonZero++;
					}
				}
				packet.getOutput().writeByte(nonZero);
				for (int i = 0; i < amounts.length; i++) {
					if (amounts[i] > 0) {
						packet.getOutput().writeByte(ids[i]);
						packet.getOutput().writeShort(amounts[i]);
					}
				}
			}
			GameClient.getInstance().connection.offer(packet);
			packet.close();
			// Reached only when offer and close did not throw, so sendCount counts completed
			// sends.
			sendCount++;
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Message 52 (GameClient.SKILL_POINT): the trainer's level of each skill (below 0: taught by
	 * an NPC and not learnt; 0: not learnt yet), the unspent skill points, and the skills the NPC
	 * teaches its class (GameScreen.skillLists).
	 */
	public static boolean handleLearned(CacheEntry2 packet) {
		try {
			DataInputStream in = packet.getInput();
			// Unsigned-byte length prefix, then that many raw bytes.
			byte[] learned = new byte[in.readUnsignedByte()];
			in.readFully(learned);
			int points = in.readShort();
			PlayerState p = Game.world.player;
			Vector taught = new Vector();
			for (int n = in.readUnsignedByte(); n > 0; n--) {
				Skill skill = new Skill();
				skill.skillIndex = in.readByte();
				skill.name = in.readUTF();
				skill.cost = in.readInt();
				skill.description = in.readUTF();
				skill.mapId = in.readShort();
				// An empty name from the server is replaced with the locally known name for the
				// class and index.
				if (skill.name.length() == 0) skill.name = FallbackLookup.nameOf(p.classId, skill.skillIndex);
				taught.addElement(skill);
			}
			// Assigned only after the whole packet parsed, so a truncated packet changes nothing.
			GroupState.skillLevels = learned;
			p.skillPoints = points;
			while (GameScreen.skillLists.size() <= p.classId) GameScreen.skillLists.addElement(new Vector());
			GameScreen.skillLists.setElementAt(taught, p.classId);
		} catch (Throwable ignored) {
		}
		return true;
	}

	public static void requestIfDue() {
		long now = System.currentTimeMillis();
		// At most one send per 3000 ms; after reset lastSendTime is 0, so the next call sends at
		// once.
		if (now - lastSendTime < 3_000) {
			return;
		}
		lastSendTime = now;
		sendRequest(0, null, null);
	}

	public static void retryRequest() {
		if (dataLoaded && synced) {
			return;
		}
		if (retryCount >= 3) {
			return;
		}
		// Only calls that really sent use up one of the three retries, so throttled calls cost
		// nothing until reset.
		long before = lastSendTime;
		requestIfDue();
		if (lastSendTime != before) {
			retryCount++;
		}
	}

	public static void sendLevels(int[] delta) {
		// Pairs each delta with the moveIds entry at the same index.
		sendRequest(1, moveIds, delta);
	}

	public static void requestAll() {
		sendRequest(2, null, null);
	}

	public static int remainingPoints() {
		// 0 until a scope-1 snapshot loads; otherwise clamped so overspending never goes negative.
		return extraLoaded ? Math.max(0, pointsTotal - pointsUsed) : 0;
	}

	/**
	 * The value is capped at ppValues. The first thresholds units cost bonusA each and the rest
	 * bonusB each. Example: pp 10, threshold 4, A 5, B 8. A value of 7 gives 4*5 + 3*8 = 44, and a
	 * value of 12 is capped to 10, giving 20 + 6*8 = 68.
	 */
	public static int cost(int index, int value) {
		if (index < 0 || index >= slotCount || value <= 0) {
			return 0;
		}
		int firstStep = Math.min(value, ppValues[index]);
		int upperStep = Math.min(firstStep, thresholds[index]);
		return upperStep * bonusA[index] + Math.max(0, firstStep - thresholds[index]) * bonusB[index];
	}

	/**
	 * The value is in tenths, with a comma as separator: -25 gives "-2,5%", and 7 gives "0,7%".
	 */
	public static String formatPercent(int value) {
		int sign = Math.abs(value);
		return ((value < 0) ? "-" : "") + (sign / 10) + "," + (sign % 10) + "%";
	}

	/**
	 * Elapsed time is truncated to whole seconds: duration 60 and 2500 ms elapsed give 58. Never
	 * negative; 0 when no timer is set.
	 */
	public static int remainingSeconds() {
		if (timerDuration <= 0) {
			return 0;
		}
		long elapsed = (System.currentTimeMillis() - timerStart) / 1_000;
		return (int) Math.max(0, timerDuration - elapsed);
	}

	public static boolean isActive(int species) {
		return dataLoaded && species == currentSpecies;
	}

	/**
	 * Matches only entries whose requiredLevels equals the loaded speciesId, and returns the first
	 * match.
	 */
	public static int indexOf(int species) {
		for (int i = 0; i < entryCount; i++) {
			if (speciesKeys[i] == species && requiredLevels[i] == speciesId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Among the other entries with the same key, picks the lowest levels value; on a tie the
	 * earliest entry wins.
	 */
	public static int fallbackIndex(int species) {
		int best = -1;
		for (int i = 0; i < entryCount; i++) {
			if (speciesKeys[i] != species || requiredLevels[i] == speciesId) {
				continue;
			}
			if (best < 0 || levels[i] < levels[best]) {
				best = i;
			}
		}
		return best;
	}

	static int resolveIndex(int species) {
		int index = indexOf(species);
		return (index >= 0) ? index : fallbackIndex(species);
	}

	/**
	 * The species argument gates the loaded table through isActive and is used for the fallback
	 * lookup, while raw picks the entry. An empty or missing description falls through to the
	 * fallback, and a null fallback becomes "".
	 */
	public static String describe(int species, int raw) {
		if (isActive(species)) {
			int index = resolveIndex(raw);
			if (index >= 0 && descriptions[index] != null && descriptions[index].length() > 0) {
				return descriptions[index];
			}
		}
		String name = FallbackLookup.nameOf(species, raw);
		return name == null ? "" : name;
	}

	public static int kindOf(int species, int raw) {
		if (isActive(species)) {
			int index = resolveIndex(raw);
			if (index >= 0) {
				return kinds[index];
			}
		}
		return FallbackLookup.getSkillType(species, raw);
	}

	/**
	 * Has no fallback: false whenever the table is not active for this species.
	 */
	public static boolean isSpecial(int species, int raw) {
		if (!isActive(species)) {
			return false;
		}
		int index = resolveIndex(raw);
		return index >= 0 && flags[index] == 1;
	}

	/**
	 * Uses the direct match only; 0 when there is none, without trying fallbackIndex.
	 */
	public static int requiredLevel(int species) {
		int index = indexOf(species);
		return (index < 0) ? 0 : levels[index];
	}

	/**
	 * Returns null once level reaches the entry's levels value, otherwise a text with the needed
	 * level. Without a direct match it gives a text naming the fallback entry and its level, or a
	 * fixed text when there is none.
	 */
	public static String levelText(int species, int level) {
		int index = indexOf(species);
		if (index >= 0) {
			return (level >= levels[index]) ? null : ("Cần cấp " + levels[index]);
		}
		int wanted = fallbackIndex(species);
		return (wanted < 0) ? "Loài này không học được" : ("Khi tiến hoá: " + names[wanted] + " cấp " + levels[wanted]);
	}

	/**
	 * A positive rank wins over the table, and ranks of 9 or more get the fixed maximum label.
	 */
	public static String statusText(int species, int rank, int level) {
		if (rank > 0) {
			return (rank >= 9) ? "Tối đa" : ("Cấp " + rank);
		}
		int index = indexOf(species);
		if (index >= 0) {
			return (flags[index] == 1) ? ("NPC · cấp " + levels[index]) : ("Tự học cấp " + levels[index]);
		}
		int wanted = fallbackIndex(species);
		return (wanted < 0) ? "Chưa học được" : ("Tiến hoá: cấp " + levels[wanted]);
	}

	/**
	 * A positive rank shows rank out of 9. A flag of 1 shows the NPC text with the formatted cost;
	 * otherwise the self-learn text depends on whether level reaches levels.
	 */
	public static String learnText(int species, int rank, int level) {
		int index = indexOf(species);
		if (rank > 0) {
			return "Đã học · cấp " + rank + "/" + 9;
		}
		if (index >= 0) {
			return (flags[index] == 1)
							? ("Học ở NPC Blaziken từ cấp " + levels[index] + ": "
											+ CurrencyHelper.formatAmount(0, costs[index]))
							: ((level >= levels[index]) ? "Tự học ngay (không tốn điểm)"
											: "Tự học khi đạt cấp " + levels[index] + " (không tốn điểm)");
		}
		int wanted = fallbackIndex(species);
		return (wanted < 0) ? "Loài này không học được chiêu này"
						: ("Khi tiến hoá thành " + names[wanted] + " (cấp " + levels[wanted] + ")");
	}

	/**
	 * Counts flagged entries for the loaded speciesId that the level reaches and whose stateOf is
	 * below 1. That includes the -1 returned when no level is known.
	 */
	public static int countLearnable(int level) {
		int count = 0;
		for (int i = 0; i < entryCount; i++) {
			if (requiredLevels[i] == speciesId && flags[i] == 1
							&& level >= levels[i]
							&& stateOf(speciesKeys[i]) < 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns -1 for a missing array, an out-of-range index or any exception.
	 */
	static int stateOf(int species) {
		try {
			if (GroupState.skillLevels == null || species < 0 || species >= GroupState.skillLevels.length) {
				return -1;
			} else {
				return (int) GroupState.skillLevels[species];
			}
		} catch (Throwable ignored) {
			return -1;
		}
	}

	/**
	 * Leaves the arrays allocated; only the flags, counts and request throttling go back to their
	 * start values.
	 */
	public static void reset() {
		dataLoaded = false;
		extraLoaded = false;
		synced = false;
		entryCount = 0;
		slotCount = 0;
		lastSendTime = 0;
		retryCount = 0;
	}
}

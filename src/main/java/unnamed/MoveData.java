package unnamed;

/**
 * Move-animation container parsed from binary asset data.
 * <p>
 * The format is: version byte, sequence count, then per-sequence tables,
 * followed by six flag bytes, six sequence indices, an optional unsigned short
 * and an optional 'N'-tagged block of raw per-sequence data.
 */
public class MoveData {
	/** data format version; values >= 2 carry an extra y anchor per sequence */
	public int version;
	/** animation sequences; always non-empty after a successful parse */
	public AnimSegment[] sequences;
	/** the six flags */
	public boolean[] flags = new boolean[6];
	/** the six indices mapping a general index to a sequence index */
	public int[] mapping = new int[6];
	/** the optional unsigned short after the mapping */
	public int extraValue;
	/**
	 * Raw per-sequence data; null when absent or truncated. Each inner array
	 * holds 4 * segmentCount * 8 bytes.
	 */
	public byte[][] frameData;

	private static int readByte(byte[] data, int pos) {
		return data[pos] & 0xFF;
	}

	private static int readShort(byte[] data, int pos) {
		// Big-endian and unsigned (0..65535), so sizes and anchors read this way are never
		// negative.
		return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
	}

	/**
	 * Parse move data from its binary serialized form.
	 * 
	 * @param data serialized bytes
	 * @return the parsed data, or null if the data is missing or invalid
	 */
	public static MoveData parse(byte[] data) {
		// The version byte and the sequence count must both be present before anything else is
		// read.
		if (data == null || data.length < 2) {
			return null;
		}
		try {
			int pos = 0;
			MoveData macro = new MoveData();

			// only versions 1 and 2 are supported
			macro.version = readByte(data, pos++);
			if (macro.version != 1 && macro.version != 2) {
				return null;
			}

			int sequenceCount = readByte(data, pos++);
			// The count is unsigned, so only 0 is rejected here; at most 255 sequences.
			if (sequenceCount <= 0) {
				return null;
			}

			macro.sequences = new AnimSegment[sequenceCount];
			for (int seq = 0; seq < sequenceCount; seq++) {
				AnimSegment sequence = new AnimSegment();
				sequence.frameWidth = readShort(data, pos);
				pos += 2;
				sequence.frameHeight = readShort(data, pos);
				pos += 2;
				sequence.segmentCount = readByte(data, pos++);
				if (sequence.segmentCount <= 0 || sequence.frameWidth <= 0 || sequence.frameHeight <= 0) {
					return null;
				}

				// sum up the total animation time in ticks, counting 1 as the minimum time per segment
				sequence.durations = new int[sequence.segmentCount];
				sequence.totalDuration = 0;
				for (int seg = 0; seg < sequence.segmentCount; seg++) {
					int duration = readByte(data, pos++);
					if (duration <= 0) {
						// Forcing zero durations to 1 keeps totalDuration >= segmentCount.
						// AnimSegment.indexAt relies on this so its modulo never divides by zero.
						duration = 1;
					}
					sequence.durations[seg] = duration;
					sequence.totalDuration += duration;
				}

				// read the x anchor, and for version 2 also the y anchor
				sequence.anchorX = readShort(data, pos);
				pos += 2;
				// Version 1 data leaves anchorY at 0.
				if (macro.version >= 2) {
					sequence.anchorY = readShort(data, pos);
					pos += 2;
				}

				// the indices are read as signed bytes
				for (int i = 0; i < 4; i++) {
					sequence.indicesA[i] = data[pos++];
				}
				for (int i = 0; i < 4; i++) {
					sequence.indicesB[i] = data[pos++];
				}
				macro.sequences[seq] = sequence;
			}

			for (int i = 0; i < 6; i++) {
				// && short-circuits, so pos only advances when a byte exists. Flags past the end
				// of the data read as false.
				macro.flags[i] = (pos < data.length) && (data[pos++] != 0);
			}

			// mapping of the 6 general indices to a sequence index; missing entries map to themselves
			for (int i = 0; i < 6; i++) {
				int mapped = i;
				if (pos < data.length) {
					mapped = readByte(data, pos++);
				}
				// keep the index within the sequence range
				if (mapped >= sequenceCount) {
					// For example, with 3 sequences: a stored 5 at i = 1 becomes 1, and at i = 4
					// becomes 0.
					mapped = (i < sequenceCount) ? i : 0;
				}
				macro.mapping[i] = mapped;
			}

			// read the optional unsigned short
			if (pos + 2 <= data.length) {
				macro.extraValue = readShort(data, pos);
				pos += 2;
			}

			// check if additional frame data is attached
			if (pos < data.length && data[pos] == 'N') {
				pos++;

				// one block of 4 * segmentCount * 8 bytes per sequence; a truncated block drops all of them
				macro.frameData = new byte[sequenceCount][];
				for (int seq = 0; seq < sequenceCount; seq++) {
					// For example, segmentCount 3 gives 4 * 3 * 8 = 96 bytes. The maximum of 255
					// segments gives 8160 bytes.
					int elementCount = 4 * macro.sequences[seq].segmentCount * 8;
					if (pos + elementCount > data.length) {
						macro.frameData = null;
						break;
					}
					macro.frameData[seq] = new byte[elementCount];
					System.arraycopy(data, pos, macro.frameData[seq], 0, elementCount);
					pos += elementCount;
				}
			}
			// Truncation inside the fixed-layout part throws and is turned into null below. The
			// tail after the sequences is optional.
			return macro;
		} catch (ArrayIndexOutOfBoundsException e) {
			// the data is malformed or truncated
			return null;
		}
	}

	/**
	 * Return the animation sequence for a sequence index, falling back to the
	 * first one (which always exists) when the index is out of range.
	 */
	public AnimSegment getSequence(int sequenceIndex) {
		if (sequenceIndex < 0 || sequenceIndex >= sequences.length) {
			sequenceIndex = 0;
		}
		return sequences[sequenceIndex];
	}

	/**
	 * Return the sequence index used for a general animation index,
	 * falling back to the general index when there is no mapping.
	 */
	public int getMapping(int generalIndex) {
		// The index is checked against sequences.length, not against 6. With 2 sequences,
		// generalIndex 4 becomes 0 and returns mapping[0]. With more than 6 sequences, indices 6
		// and up are returned unchanged.
		if (generalIndex < 0 || generalIndex >= sequences.length) {
			generalIndex = 0;
		}
		return (generalIndex < 6) ? mapping[generalIndex] : generalIndex;
	}

	/**
	 * Convert a tick count to frames at a ratio of 60 to 25; negative input
	 * counts as 0.
	 */
	public static int toFrames(int ticks) {
		if (ticks < 0) {
			ticks = 0;
		}
		// For example, 25 ticks give 60 frames and 10 ticks give 24. Ticks above 35791394 overflow
		// the multiplication.
		return (ticks * 60) / 25;
	}

	/**
	 * Return whether the given attack type is neither 4 nor 5.
	 */
	public static boolean isPhysical(int attackType) {
		// Every other value, including negatives, counts as physical.
		return attackType != 4
				&& attackType != 5;
	}

}

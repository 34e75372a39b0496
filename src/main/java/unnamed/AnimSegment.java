package unnamed;

/**
 * One animation sequence: frame size, per-segment durations, anchor and two
 * sets of four signed indices.
 */
public class AnimSegment {
	/** width of one animation frame */
	public int frameWidth;
	/** height of one animation frame */
	public int frameHeight;
	/** number of segments in this sequence (1..255) */
	public int segmentCount;
	/** duration of each segment, in ticks */
	public int[] durations;
	/** sum of all segment durations */
	public int totalDuration;
	/** x anchor offset of the sequence */
	public int anchorX;
	/** y anchor offset; present only when the parsed version is >= 2 */
	public int anchorY;
	/** first set of four signed indices */
	public int[] indicesA;
	/** second set of four signed indices */
	public int[] indicesB;

	/**
	 * Return the segment index that is active at animation time `tick`.
	 * Ticks at or past the end wrap for looping animations and clamp to the
	 * final segment for one-shot animations.
	 */
	public int indexAt(int tick, boolean looping) {
		if (tick < 0) {
			tick = 0;
		}
		if (tick >= totalDuration) {
			if (looping) {
				// Parsed segments always have totalDuration >= segmentCount >= 1. A hand-built
				// segment with totalDuration 0 would reach here and throw ArithmeticException.
				tick %= totalDuration;
			} else {
				return segmentCount - 1;
			}
		}
		for (int index = 0; index < segmentCount; index++) {
			// For example, with durations {3, 2} and tick 4: 4 is not below 3, tick becomes 1, and
			// 1 < 2 returns index 1.
			if (tick < durations[index]) {
				return index;
			}
			tick -= durations[index];
		}
		// Reached only if the durations add up to less than totalDuration.
		return segmentCount - 1;
	}

	public AnimSegment() {
		indicesA = new int[4];
		indicesB = new int[4];
	}
}

/*
 * Paces repaints at targetFps, smooths motion between logic ticks and optionally profiles each
 * frame. At each logic tick beginFrame snapshots sprite and camera positions. Around each render,
 * smoothFrame moves sprites and camera partway toward the latest tick, and restoreFrame puts back
 * any value still holding the interpolated position. paceFrame repaints when a frame is due and
 * lets checkSlowFrames lower targetFps to 30 after sustained slowness. When profiling is on,
 * restoreFrame also fills a frame-time histogram, and updateStats rolls it and the section timings
 * into once-per-second figures.
 */
package unnamed;

import java.util.Vector;

public final class FrameTimer {
	public static int targetFps;
	public static boolean adaptiveEnabled = true;
	static long lastTickMs;
	static int frameCounter;
	static double nextFrameTime;
	public static boolean profiling;
	/**
	 * Per-section figures for sections 0 to 3, rewritten by updateStats about once a second;
	 * stopSection feeds section 2 and restoreFrame feeds section 3.
	 */
	public static final long[] avgTimes = new long[4];
	public static final long[] maxTimes = new long[4];
	static final long[] totalTimes = new long[4];
	static final long[] peakTimes = new long[4];
	static final long[] sampleCounts = new long[4];
	/**
	 * Accumulates one sample for a section: its sum, its count and its peak, until updateStats
	 * reads and resets them.
	 */
	static void recordSection(int section, long micros) {
		totalTimes[section] += micros;
		sampleCounts[section]++;
		if (micros > peakTimes[section]) peakTimes[section] = micros;
	}
	static void updateStats(long now) {
		// Runs at most once per 1000 ms, so averages, fps and percentiles all cover roughly one
		// second of frames.
		if (now - lastReportTime < 1000) return;
		for (int i = 0; i < 4; i++) {
			// Samples come from nowNs differences, so the division by 1000 gives microseconds: for
			// example, 3 samples summing 6,000,000 give 2000.
			avgTimes[i] = sampleCounts[i] == 0 ? 0 : totalTimes[i] / sampleCounts[i] / 1000;
			maxTimes[i] = peakTimes[i] / 1000;
			totalTimes[i] = 0;
			peakTimes[i] = 0;
			sampleCounts[i] = 0;
		}
		// For example, 58 frames over 1000 ms give 58; Math.max guards against a zero divisor.
		fps = (int) ((long) frameTally * 1000 / Math.max(1, now - lastReportTime));
		int total = 0;
		for (int i = 0; i < histogram.length; i++) total += histogram[i];
		int cumulative = 0;
		medianMs = 0;
		p99Ms = 0;
		boolean foundMedian = false;
		// Walks the half-millisecond buckets and stops at the 99th percentile, which can never
		// come before the median.
		for (int i = 0; i < histogram.length && total > 0; i++) {
			cumulative += histogram[i];
			if (!foundMedian && cumulative * 2 >= total) {
				// Bucket i covers i/2 ms, so bucket 33 reports 16 ms.
				medianMs = i / 2;
				foundMedian = true;
			}
			if (cumulative * 100 >= total * 99) {
				p99Ms = i / 2;
				break;
			}
		}
		for (int i = 0; i < histogram.length; i++) histogram[i] = 0;
		frameTally = 0;
		lastReportTime = now;
	}
	static long nowNs() {
		// Resolution is only whole milliseconds, scaled to nanosecond units.
		return System.currentTimeMillis() * 1_000_000L;
	}
	static long sectionStart;
	static long lastReportTime;
	public static int fps;
	static int frameTally;
	/**
	 * Half-millisecond frame-time buckets; index 200 collects every frame of 100 ms or longer.
	 */
	static final int[] histogram = new int[201];
	public static int medianMs;
	public static int p99Ms;
	private static long lastMarkNs;
	public static void markStart() {
		lastMarkNs = nowNs();
	}
	public static void markSection(int section) {
		// The sample spans from the previous markStart or markSection call, and the mark moves on
		// even when not profiling.
		if (profiling) recordSection(section, nowNs() - lastMarkNs);
		lastMarkNs = nowNs();
	}
	public static void stopSection() {
		if (!profiling || sectionStart == 0) return;
		long now = nowNs();
		recordSection(2, now - sectionStart);
		// The negated end time tells restoreFrame that section 2 ended here, so section 3 is
		// measured from this point; zero means no section is running.
		sectionStart = -now;
	}
	static long frameStartNs;
	// remembers positions at the logic tick so render frames can interpolate from them
	public static void beginFrame(long now) {
		lastTickMs = now;
		frameCounter++;

		if (targetFps <= 25 || !adaptiveEnabled) return;
		GameWorld world = Game.world;
		if (world == null) return;
		Vector sprites = world.sprites;
		// The stamp lets smoothFrame skip sprites added after this snapshot, whose prevX and prevY
		// would be stale.
		for (int i = sprites.size() - 1; i >= 0; i--) {
			Actor actor = (Actor) sprites.elementAt(i);
			actor.prevX = actor.x;
			actor.prevY = actor.y;
			actor.stamp = frameCounter;
		}
		savedCameraX = GameWorld.cameraX;
		savedCameraY = GameWorld.cameraY;
		savedFrame = frameCounter;
	}
	static int savedCameraX, savedCameraY, savedFrame;
	private static final int MAX_ADJUSTED = 64;
	static int adjustedCount;
	static Actor[] adjustedSprites = new Actor[MAX_ADJUSTED];
	static short[] origX = new short[MAX_ADJUSTED];
	static short[] origY = new short[MAX_ADJUSTED];
	static short[] adjX = new short[MAX_ADJUSTED];
	static short[] adjY = new short[MAX_ADJUSTED];
	static int cameraBeforeX, cameraBeforeY;
	static int cameraAfterX, cameraAfterY;
	static boolean cameraAdjusted;
	static int lerp(int from, int to, int fraction) {
		// Fraction is out of 1024: lerp(100, 140, 512) = 120.
		return from + ((to - from) * fraction >> 10);
	}
	// temporarily moves sprites and camera between the last two ticks; restoreFrame undoes it
	public static void smoothFrame() {
		// Counted on every render frame, profiling or not; ScreenMapper compares it to detect a
		// new frame.
		frameTally++;
		if (profiling) {
			sectionStart = nowNs();
			frameStartNs = sectionStart;
		}
		adjustedCount = 0;
		cameraAdjusted = false;

		if (targetFps <= 25 || !adaptiveEnabled) return;
		GameWorld world = Game.world;
		if (world == null || world.renderTarget == null) return;

		// Elapsed time since the tick, scaled so that 40 ms equals 1024: 20 ms gives 512. At or
		// past 40 ms the latest positions are drawn unchanged.
		int fraction = (int) Math.max(0, Math.min(1024,
				(System.currentTimeMillis() - lastTickMs) * 1024 / 40L));
		if (fraction >= 1024) return;

		Vector sprites = world.sprites;
		int count = sprites.size();
		// Grows all five parallel arrays together with 32 spare slots; their earlier contents are
		// not needed because adjustedCount was just reset.
		if (count > adjustedSprites.length) {
			adjustedSprites = new Actor[count + 32];
			origX = new short[count + 32];
			origY = new short[count + 32];
			adjX = new short[count + 32];
			adjY = new short[count + 32];
		}

		for (int i = 0; i < count; i++) {
			Actor actor = (Actor) sprites.elementAt(i);
			if (actor.stamp != frameCounter) continue;
			int dx = actor.x - actor.prevX;
			int dy = actor.y - actor.prevY;
			// Only moves of at most 48 units per axis are interpolated; larger jumps are drawn at
			// their new position.
			if ((dx != 0 || dy != 0) && dx <= MAX_DELTA && dx >= -MAX_DELTA && dy <= MAX_DELTA && dy >= -MAX_DELTA) {
				int slot = adjustedCount++;
				adjustedSprites[slot] = actor;
				origX[slot] = actor.x;
				origY[slot] = actor.y;
				actor.x = (short) lerp(actor.prevX, actor.x, fraction);
				actor.y = (short) lerp(actor.prevY, actor.y, fraction);
				adjX[slot] = actor.x;
				adjY[slot] = actor.y;
			}
		}

		// The camera is interpolated only if it was snapshotted at the current tick, with a wider
		// 64-unit limit.
		if (savedFrame == frameCounter) {
			int dx = GameWorld.cameraX - savedCameraX;
			int dy = GameWorld.cameraY - savedCameraY;
			if ((dx != 0 || dy != 0) && dx <= 64 && dx >= -64 && dy <= 64 && dy >= -64) {
				cameraAdjusted = true;
				cameraBeforeX = GameWorld.cameraX;
				cameraBeforeY = GameWorld.cameraY;
				GameWorld.cameraX = lerp(savedCameraX, GameWorld.cameraX, fraction);
				GameWorld.cameraY = lerp(savedCameraY, GameWorld.cameraY, fraction);
				cameraAfterX = GameWorld.cameraX;
				cameraAfterY = GameWorld.cameraY;
			}
		}
	}
	public static void restoreFrame() {
		for (int i = 0; i < adjustedCount; i++) {
			Actor actor = adjustedSprites[i];
			// A coordinate changed during rendering no longer matches the interpolated value and
			// is kept; only untouched ones get their tick position back.
			if (actor.x == adjX[i]) actor.x = origX[i];
			if (actor.y == adjY[i]) actor.y = origY[i];
			// Clearing the slot drops the reference so the actor is not held after rendering.
			adjustedSprites[i] = null;
		}
		adjustedCount = 0;
		if (cameraAdjusted) {
			if (GameWorld.cameraX == cameraAfterX) GameWorld.cameraX = cameraBeforeX;
			if (GameWorld.cameraY == cameraAfterY) GameWorld.cameraY = cameraBeforeY;
			cameraAdjusted = false;
		}
		if (profiling) {
			long now = nowNs();
			// A negative sectionStart holds stopSection's end time, so now + sectionStart is the
			// time since then.
			if (sectionStart < 0) recordSection(3, now + sectionStart);
			else if (sectionStart > 0) recordSection(3, now - sectionStart);
			sectionStart = 0;
			// For example, a 16.4 ms frame lands in bucket 32.
			int bucket = (int) Math.min(200, (now - frameStartNs) / 500_000L);
			histogram[bucket]++;
			updateStats(System.currentTimeMillis());
		}
	}
	private static final int MAX_DELTA = 48;
	public static void addExtraTime(long nanos) {
		extraTimeNs += nanos;
	}
	public static long extraTimeNs;
	public static boolean slowFrameMode;
	public static volatile boolean throttled;
	static long slowWindowStart;
	static int slowFrames;
	static int slowStreak;
	public static boolean isHighFrameRate() {
		return targetFps > 25;
	}
	public static long paceFrame(Game context, long now) {
		double interval = 1000.0 / targetFps;
		// If the schedule is more than four intervals behind or ahead, such as after a pause or
		// clock jump, it restarts from now.
		if (nextFrameTime < now - 4 * interval || nextFrameTime > now + 4 * interval) {
			nextFrameTime = now;
		}
		if (now >= (long) nextFrameTime) {
			context.repaint();
			context.serviceRepaints();
			long after = System.currentTimeMillis();
			nextFrameTime += interval;
			// Skips whole intervals that already passed while painting, so missed frames are
			// dropped rather than rendered in a burst.
			while (nextFrameTime + interval <= after) {
				nextFrameTime += interval;
			}
			checkSlowFrames(after);
		}
		return (long) nextFrameTime;
	}
	// drops to 30 fps after three consecutive windows below 3/4 of the target rate
	static void checkSlowFrames(long now) {
		// Detection only runs when enabled and above 30 fps; otherwise the window is reset so it
		// starts fresh when re-enabled.
		if (!slowFrameMode || targetFps <= 30) {
			slowWindowStart = 0;
			return;
		}
		// A missing window or a gap over 3000 ms starts a new window without counting this frame.
		if (slowWindowStart == 0 || now - slowWindowStart > 3000) {
			slowWindowStart = now;
			slowFrames = 0;
			return;
		}
		slowFrames++;
		long window = now - slowWindowStart;
		if (window < 1000) return;
		// With a 60 fps target over a 1000 ms window the bar is 45000, so fewer than 45 frames
		// counts as a slow window.
		if (slowFrames * 1000L < targetFps * window * 3 / 4) {
			slowStreak++;
		} else {
			slowStreak = 0;
		}
		slowWindowStart = now;
		slowFrames = 0;
		if (slowStreak >= 3) {
			slowStreak = 0;
			targetFps = 30;
			throttled = true;
		}
	}
}

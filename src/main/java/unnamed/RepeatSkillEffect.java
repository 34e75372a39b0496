package unnamed;

/**
 * Repeatable skill effect for continuous combat abilities.
 *
 * <p>In mode 0 the cast animation is repeated {@code count} times while
 * a target exists; in mode 1 a {@link HitFlash} is spawned above the
 * target.</p>
 *
 * @see HitAnimator
 */
public class RepeatSkillEffect extends HitAnimator {
	/**
	 * Also sets count from hitDelays[level], so setLayer must run first.
	 */
	public int getLayer() {
		count = (byte) hitDelays[level];
		return hitDelays[level];
	}

	public void initEffect(final Friend fl) {
		super.initEffect(fl);
		if (fl.state == 0) {
			return;
		}
		// Phase 20 clears hits so the next run counts from zero.
		if (fl.step == 20) {
			hits = 0;
		}
		animateCast(fl, true, count, mode, level);
		if (fl.step == 13) {
			if (fl.target != null && mode == 0) {
				hits++;
				if (hits < count) {
					// Phase 10, incremented to 11 below, replays phases 11 to 13 until count hits
					// land. Applies only in mode 0 with a target.
					fl.step = 10;
				}
			}
			if (mode == 1) {
				final HitFlash flash = new HitFlash(fl.target.x,
						fl.target.y - 200, fl.target);
				EffectList.bgList.addElement(flash);
			}
		}
		fl.step++;
	}

	private int hits;

	byte count = 1;

	int level;

	int mode;

	/**
	 * Creates a new RepeatSkillEffect.
	 *
	 * @param mode 0 for repeated hits, 1 for a hit flash above the target
	 */
	public RepeatSkillEffect(final int mode) {
		super(0);
		this.mode = mode;
	}

	public void setLayer(final int hitCount) {
		level = hitCount;
	}
}

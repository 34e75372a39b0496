package unnamed;

/**
 * Repeatable damage effect for multi-hit combat mechanics.
 *
 * <p>In mode 0 the damage is split over {@code multiplier} hits, each
 * spawning its own damage sprite. In any other mode a single offset
 * sprite is spawned together with two effects on the target.</p>
 *
 * @see HitAnimator
 */
public class RepeatDamageEffect extends HitAnimator {
	public void onAttach(final Monster actor) {
	}

	/**
	 * Also sets multiplier from hitDelays[level], so setLayer must run first. The damage split
	 * uses whatever multiplier getLayer last stored.
	 */
	public int getLayer() {
		multiplier = (byte) hitDelays[level];
		return hitDelays[level];
	}

	public void initEffect(final Friend fl) {
		super.initEffect(fl);
		if (fl.state == 0) {
			return;
		}
		// Clears hitCount so the next run starts counting hits from zero.
		if (fl.step == 15) {
			hitCount = 0;
		}
		animateDeath(fl);
		if (fl.step == 10) {
			if (mode == 0) {
				// Damage 2000000 is passed whole. Any other value is split with integer division,
				// e.g. 100 over multiplier 3 gives 33 per hit.
				Game.world.spawn(
						0,
						fl,
						fl.target,
						fl.x,
						fl.y - 15,
						fl.damage != 2000000 ? (fl.damage / multiplier)
								: fl.damage, fl.effectIndex, 2);
				hitCount++;
				if (hitCount < multiplier) {
					// Phase 7, incremented to 8 below, replays phases 8 to 10 until multiplier
					// hits have spawned.
					fl.step = 7;
				}
			} else {
				int xoff;
				int yoff;
				// Direction 3 puts the sprite 10 to the right; any other direction puts it 10 to
				// the left.
				if (fl.width == 3) {
					xoff = 10;
					yoff = -22;
				} else {
					xoff = -10;
					yoff = -22;
				}
				Game.world.launchAttack(fl, fl.target, xoff,
						yoff, fl.width, fl.damage != 2000000 ? (fl.damage
								/ multiplier) : fl.damage, 1);
				EffectList.addBg(fl.target.x, fl.target.y - 15, 32);
				EffectList.addBg(fl.target.x, fl.target.y - 10, 9);
			}
		}
		fl.step++;
	}

	byte multiplier = 1;

	int hitCount = 0;

	int level;

	int mode;

	/**
	 * Creates a new RepeatDamageEffect with the given mode.
	 *
	 * @param typeId 0 for split multi-hit damage, otherwise a single offset sprite
	 */
	public RepeatDamageEffect(final int typeId) {
		super(0);
		mode = typeId;
	}

	public void setLayer(final int hitCount) {
		level = hitCount;
	}
}

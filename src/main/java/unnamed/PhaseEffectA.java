package unnamed;

/**
 * Hit animator that steps the attacker's animation frames by phase.
 *
 * <p>Spawns a background effect in front of the attacker at phase 1,
 * a damage sprite at phase 5 and resets the attacker at phase 15.</p>
 *
 * @see HitAnimator
 */
public class PhaseEffectA extends HitAnimator {
	/**
	 * Does nothing when attached; all the work happens per phase in initEffect.
	 */
	public void onAttach(final Monster actor) {
	}

	public void initEffect(final Friend fl) {
		super.initEffect(fl);
		// State 0 means inactive: return without stepping frames or advancing phase.
		if (fl.state == 0) {
			return;
		}
		// Phase 15 ends the run and clears state, so later calls return early.
		if (fl.step == 15) {
			fl.state = 0;
			fl.hitOffsetX = 0;
			fl.hitOffsetY = 0;
			fl.step = 0;
			fl.pose = 0;
		} else if (fl.step == 12 || fl.step == 11) {
			fl.kind = 5;
			fl.pose = 7;
		} else if (fl.step == 10 || fl.step == 9) {
			fl.kind = 5;
			fl.pose = 6;
		} else if (fl.step == 8 || fl.step == 7) {
			fl.kind = 4;
			fl.pose = 5;
		} else {
			// Phases 0 to 6, 13 and 14 hold frame 4. Phase 1 also adds background effect 16 at the
			// offset for the current direction.
			if (fl.step == 1) {
				EffectList.addBg(fl.x + HitAnimator.offsetsC[fl.width],
						fl.y + HitAnimator.offsetsD[fl.width], 16);
			}
			fl.kind = 4;
			fl.pose = 4;
		}
		// Checked after the frame switch, so phase 5 gets both frame 4 and the damage sprite.
		if (fl.step == 5) {
			Game.world.spawn(0, fl, fl.target, fl.x, fl.y - 15,
					fl.damage, fl.effectIndex, 1);
		}
		fl.step++;
	}

	/**
	 * Default constructor for PhaseEffectA.
	 */
	public PhaseEffectA() {
		super(0);
	}
}

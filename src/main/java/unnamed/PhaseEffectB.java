package unnamed;

/**
 * Hit animator that runs the shared death animation and spawns a
 * damage sprite at phase 10.
 *
 * @see HitAnimator
 */
public class PhaseEffectB extends HitAnimator {
	public void onAttach(final Monster actor) {
	}

	public void initEffect(final Friend fl) {
		super.initEffect(fl);
		// State 0 means inactive: phase is not advanced.
		if (fl.state == 0) {
			return;
		}
		animateDeath(fl);
		// Exactly one damage sprite, on phase 10, with last argument 2.
		if (fl.step == 10) {
			Game.world.spawn(0, fl, fl.target, fl.x, fl.y - 15,
					fl.damage, fl.effectIndex, 2);
		}
		fl.step++;
	}

	/**
	 * Default constructor for PhaseEffectB.
	 */
	public PhaseEffectB() {
		super(0);
	}
}

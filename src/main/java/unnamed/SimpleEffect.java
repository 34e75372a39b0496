package unnamed;

/**
 * Hit animator that runs the shared cast animation with a single hit.
 *
 * @see HitAnimator
 */
public class SimpleEffect extends HitAnimator {
	public void initEffect(final Friend fl) {
		super.initEffect(fl);
		if (fl.state == 0) {
			return;
		}
		// Runs the cast animation with the flag false, one hit, and mode and level 0.
		animateCast(fl, false, 1, 0, 0);
		fl.step++;
	}

	/**
	 * Creates a new SimpleEffect.
	 */
	public SimpleEffect() {
		super(0);
	}
}

package unnamed;

import java.util.Vector;

/**
 * Hit animator that adds a {@link SeekingOrb} from the attacker toward
 * each target at phase 13.
 *
 * @see HitAnimator
 */
public class ItemDropEffect extends HitAnimator {
	public void onTargets(final Vector v) {
		targets = v;
	}

	public void initEffect(final Friend fl) {
		super.initEffect(fl);
		if (fl.state == 0) {
			return;
		}
		animateHit(fl, 35, 0);
		// One orb per target, starting at the attacker's position. An empty list sends a single
		// orb to fl.target.
		if (fl.step == 13) {
			if (targets.size() > 0) {
				for (int i = 0; i < targets.size(); i++) {
					final Sprite3 target = (Sprite3) targets.elementAt(i);
					EffectList.fgList.addElement(new SeekingOrb(
							(Actor) target, fl.x, fl.y, false));
				}
			} else {
				EffectList.fgList.addElement(new SeekingOrb(fl.target, fl.x,
						fl.y, false));
			}
		}
		fl.step++;
	}

	/**
	 * Creates a new ItemDropEffect.
	 *
	 * @param typeId type id passed to {@link HitAnimator}
	 */
	public ItemDropEffect(final int typeId) {
		super(typeId);
	}

	Vector targets = new Vector();
}

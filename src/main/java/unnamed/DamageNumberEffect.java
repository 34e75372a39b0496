package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Hit animator that at phase 13 applies the hit reaction with a small
 * random offset and shows the damage either as effects and float texts
 * per target or as {@link HitBanner}s.
 *
 * @see HitAnimator
 */
public class DamageNumberEffect extends HitAnimator {
	public void onTargets(final Vector v) {
		targets = v;
	}

	public void onAttach(final Monster a) {
	}

	/**
	 * Unlike the other animators, there is no super.initEffect or state check here. kind is forced
	 * to 4 on every call.
	 */
	public void initEffect(final Friend fl) {
		fl.kind = 4;
		animateHit(fl, 4, 0);
		if (fl.step == 13) {
			// The remainder keeps the sign of nextInt, so the offset ranges from -19 to 19.
			Random rd = new Random(System.currentTimeMillis());
			int xs = rd.nextInt() % 20;
			int ys = xs;
			// the offset is applied along one axis only, chosen by direction
			if (fl.width == 0 || fl.width == 1) {
				ys = 0;
			} else {
				xs = 0;
			}
			if (fl.target != null) {
				if (fl.target.type == 1) {
					if (fl.effectIndex == 0) {
						EffectList.addBg(fl.target.x + xs, fl.target.y - 10
								+ ys, 11);
						fl.target.startStun();
					} else if (fl.effectIndex == 2) {
						EffectList.addBg(fl.target.x + xs, fl.target.y - 10
								+ ys, 12);
						fl.target.startLanding();
					}
				}
				fl.target.hurtTimer = 2;
			}
			// When false, each target gets three effect-14 marks plus float texts. When true, each
			// target gets one HitBanner at the attacker's position, 37 lower.
			if (!multiTarget) {
				for (int i = 0; i < targets.size(); i++) {
					final Actor target = (Actor) targets.elementAt(i);
					// The three marks sit left, right and above the target, all shifted by the
					// same random offset.
					EffectList.addFg(target.x - 10 + xs,
							target.y - 25 + ys, 14);
					EffectList.addFg(target.x + 10 + xs,
							target.y - 25 + ys, 14);
					EffectList.addFg(target.x + xs, target.y - 25
							- 10 + ys, 14);
					if (fl.damage != 0 && fl.damage != 2000000) {
						Game.world.showText("-" + fl.damage, 0,
								target.x + 0, target.y - 15, -1, -2);
					}
					if (fl.effectIndex != 0
							&& fl.effectIndex < CombatEffect.EFFECT_NAMES.length) {
						Game.world.showText(
								CombatEffect.EFFECT_NAMES[fl.effectIndex], 0,
								target.x + 0, target.y - 15, 2, -2);
					}
				}
			} else {
				for (int j = 0; j < targets.size(); j++) {
					final HitBanner banner = new HitBanner(fl.x, fl.y + 37,
							(Actor) targets.elementAt(j), 1, true);
					if (fl.damage != 0 && fl.damage != 2000000) {
						// labels[0] holds the damage and labels[1] the effect name. Each label is
						// set only if it applies.
						banner.labels[0] = "-" + fl.damage;
					}
					if (fl.effectIndex != 0 && fl.effectIndex < CombatEffect.EFFECT_NAMES.length) {
						banner.labels[1] = CombatEffect.EFFECT_NAMES[fl.effectIndex];
					}
					EffectList.bgList.addElement(banner);
				}
			}
		}
		fl.step++;
	}

	Vector targets = new Vector();

	private boolean multiTarget = false;

	/**
	 * Creates a new DamageNumberEffect.
	 *
	 * @param hp whether the damage is shown as {@link HitBanner}s
	 */
	public DamageNumberEffect(final boolean hp) {
		super(0);
		multiTarget = hp;
	}
}

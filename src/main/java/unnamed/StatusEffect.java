package unnamed;

/**
 * Hit animator that steps the attacker's animation frames by phase and,
 * at phase 8, applies the hit reaction to the target and shows the
 * damage and effect name texts.
 *
 * @see HitAnimator
 */
public class StatusEffect extends HitAnimator {
	public void initEffect(final Friend fl) {
		super.initEffect(fl);
		if (fl.state == 0) {
			return;
		}
		if (fl.step == 15) {
			fl.state = 0;
			fl.hitOffsetX = 0;
			fl.hitOffsetY = 0;
			fl.step = 0;
			fl.pose = 0;
		} else if (fl.step == 12 || fl.step == 11 || fl.step == 13
				|| fl.step == 14) {
			fl.kind = 5;
			fl.pose = 7;
		} else if (fl.step == 10 || fl.step == 9) {
			fl.kind = 5;
			fl.pose = 6;
		} else if (fl.step == 8 || fl.step == 7) {
			fl.kind = 4;
			fl.pose = 5;
		} else {
			fl.kind = 4;
			fl.pose = 4;
		}
		if (fl.step == 8) {
			if (fl.target != null) {
				// Reactions apply only to side 1 targets, which are cast to Monster. Variant 0
				// knocks back; variant 2 starts landing.
				if (fl.target.type == 1) {
					if (fl.effectIndex == 0) {
						EffectList.addBg(fl.target.x, fl.target.y - 10, 11);
						((Monster) fl.target).knockBackFrom((Sprite3) fl);
					} else if (fl.effectIndex == 2) {
						EffectList.addBg(fl.target.x, fl.target.y - 10, 12);
						((Monster) fl.target).startLanding();
					}
				}
				fl.target.hurtTimer = 2;
			}
			if (fl.effectIndex != 1) {
				EffectList.addFg(fl.target.x, fl.target.y - 10, 13);
			}
			// Damage of 0 or 2000000 shows no number.
			if (fl.damage != 0 && fl.damage != 2000000) {
				Game.world.showText("-" + fl.damage, 0,
						fl.target.x + 0, fl.target.y - 15, -1, -2);
			}
			// A name is shown only for a nonzero variant inside EFFECT_NAMES.
			if (fl.effectIndex != 0
					&& fl.effectIndex < CombatEffect.EFFECT_NAMES.length) {
				Game.world.showText(CombatEffect.EFFECT_NAMES[fl.effectIndex],
						0, fl.target.x + 0, fl.target.y - 15, 2, -2);
			}
		}
		fl.step++;
	}

	/**
	 * Creates a new StatusEffect.
	 */
	public StatusEffect() {
		super(0);
	}
}

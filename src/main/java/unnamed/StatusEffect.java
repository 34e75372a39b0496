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
		if (fl.phase == 15) {
			fl.state = 0;
			fl.velX = 0;
			fl.velY = 0;
			fl.phase = 0;
			fl.animFrame = 0;
		} else if (fl.phase == 12 || fl.phase == 11 || fl.phase == 13
				|| fl.phase == 14) {
			fl.kind = 5;
			fl.animFrame = 7;
		} else if (fl.phase == 10 || fl.phase == 9) {
			fl.kind = 5;
			fl.animFrame = 6;
		} else if (fl.phase == 8 || fl.phase == 7) {
			fl.kind = 4;
			fl.animFrame = 5;
		} else {
			fl.kind = 4;
			fl.animFrame = 4;
		}
		if (fl.phase == 8) {
			if (fl.target != null) {
				// Reactions apply only to side 1 targets, which are cast to Monster. Variant 0
				// knocks back; variant 2 starts landing.
				if (fl.target.side == 1) {
					if (fl.variant == 0) {
						EffectList.addBg(fl.target.x, fl.target.y - 10, 11);
						((Monster) fl.target).knockBackFrom((GameObject) fl);
					} else if (fl.variant == 2) {
						EffectList.addBg(fl.target.x, fl.target.y - 10, 12);
						((Monster) fl.target).startLanding();
					}
				}
				fl.target.hurtTimer = 2;
			}
			if (fl.variant != 1) {
				EffectList.addFg(fl.target.x, fl.target.y - 10, 13);
			}
			// Damage of 0 or 2000000 shows no number.
			if (fl.damage != 0 && fl.damage != 2000000) {
				Game.world.addFloatText("-" + fl.damage, 0,
						fl.target.x + 0, fl.target.y - 15, -1, -2);
			}
			// A name is shown only for a nonzero variant inside EFFECT_NAMES.
			if (fl.variant != 0
					&& fl.variant < CombatEffect.EFFECT_NAMES.length) {
				Game.world.addFloatText(CombatEffect.EFFECT_NAMES[fl.variant],
						0, fl.target.x + 0, fl.target.y - 15, 2, -2);
			}
		}
		fl.phase++;
	}

	/**
	 * Creates a new StatusEffect.
	 */
	public StatusEffect() {
		super(0);
	}
}

package unnamed;

import java.util.Vector;

/**
 * Hit-animator bound to one {@link SpriteFrameInfo}: per attack tick it decides
 * which effect to spawn, applies hit feedback to the primary and secondary
 * targets, and ends the attack.
 */
final class SkillHandler extends HitAnimator {
	/** the resolved effect record this handler draws */
	private final SpriteFrameInfo move;

	/** targets of a pending hit; the primary target is skipped when they are applied */
	private final Vector hitTargets;

	SkillHandler(SpriteFrameInfo m) {
		super(-1);
		this.move = m;
		hitTargets = new Vector();
	}

	public void onTargets(Vector targets) {
		// remember a copy of all targets
		hitTargets.removeAllElements();
		if (targets == null) {
			return;
		}
		for (int i = 0; i < targets.size(); i++) {
			hitTargets.addElement(targets.elementAt(i));
		}
	}

	public void onTargetsAlt(Vector targets) {
		this.onTargets(targets);
	}

	public void onAttach(Monster self) {

	}

	private int computeHitFrame(Friend self) {
		if (move.downSymbol == 'B' && self.target != null) {
			return EffectFactory.computeDuration(self, self.target);
		}
		// For 'B' the hit lands when the projectile arrives (2..10 steps). Other sprites hit at
		// step 2.
		return 2;
	}

	public void initEffect(Friend self) {
		// no actor
		if (self == null) {
			return;
		}

		super.initEffect(self);
		if (self.state == 0) {
			return;
		}

		// main target of this attack; the hit frame is fixed on the first step, so a target that
		// moves while the projectile flies is still hit once
		Actor at = self.target;
		if (self.step == 0) {
			self.hitFrame = computeHitFrame(self);
		}
		int hitFrame = self.hitFrame;

		// state 4 before the hit frame, 5 from then on
		self.kind = (self.step < hitFrame) ? (byte) 4 : (byte) 5;
		self.pose = 4;

		// on the first step, spawn the effect
		if (self.step == 0 && at != null) {
			// 'T': effect on the attacker itself
			if (move.downSymbol == 'T') {
				// Effects spawn only when a main target exists. 'T' follows the attacker itself.
				EffectList.addBgItem(new ProjectileEffect(move, self, null, self.power));
			}
			// 'B': flies from the attacker to the main target
			else if (move.downSymbol == 'B') {
				EffectList.addBgItem(new ProjectileEffect(move, at, self, self.power));
			} else {
				// effect on the main target
				EffectList.addBgItem(new ProjectileEffect(move, at, null, self.power));
			}
		}

		// on the hit frame, apply the hit to the main target and to all other living targets
		if (self.step == hitFrame) {
			// primary target
			applyHit(self, at, false, move);

			// Dead targets and the main target are skipped. Each target has its own try, so one
			// failing target does not stop the rest.
			for (int i = 0; i < hitTargets.size(); i++) {
				try {
					Object z = hitTargets.elementAt(i);
					if (z instanceof Actor && z != at && !(((Actor) z)).dead) {
						Actor a = (Actor) z;

						// 'T' effects are not repeated on the other targets
						if (move.downSymbol != 'T') {
							EffectList.addBgItem(new ProjectileEffect(move, a, null, self.power));
						}

						applyHit(self, a, true, move);
					}
				} catch (Throwable e) {
				}
			}
			// Cleared so each target is hit at most once per attack.
			hitTargets.removeAllElements();
		}

		// four steps after the hit frame the attack ends
		if (self.step >= hitFrame + 4) {
			// With hitFrame 2, steps 0..5 advance and step 6 resets, so the attack lasts seven
			// calls.
			self.state = 0;
			self.hitOffsetY = 0;
			self.hitOffsetX = 0;
			self.step = 0;
			self.pose = 0;
		} else {
			self.step++;
		}
	}

	private static void applyHit(Friend self, Actor at, boolean secondary, SpriteFrameInfo move) {
		if (at == null) {
			return;
		}

		// display hit effects
		try {
			// The skill element is used as the event id, with kind as class and group as skill index.
			// Invalid indices yield 0.
			int evt = FallbackLookup.getSkillType(move.kind, move.group);
			boolean critical = (self.effectIndex == 2 || self.effectIndex == 4);
			int damage = LookupTables.getScaledValue(evt, BattleEffects.heightOf(at));

			// skipped for zero damage, the 2000000 marker and effect type 1
			if (self.damage != 0 && self.damage != 2000000 && self.effectIndex != 1) {
				int effectHint = 0;
				if (critical || damage >= 150) {
					effectHint = 1;
				}
				BattleEffects.spawnAt(at, evt, effectHint);
			}

			// && binds tighter than ||. The result is 1 for every 'B' sprite, or for group > 0
			// when evt is not 0, 6, 15 or 16.
			HitFeedback.trigger(damage, critical, (move.downSymbol == 'B' || move.group > 0 && (evt != 0 && evt != 6 && evt != 15 && evt != 16)) ? 1 : 0);
		} catch (Throwable e) {
		}

		// Type 1 actors must be Monster instances; this cast is outside the try. They are
		// stunned on every hit, while other actors are stunned only as secondary targets.
		if (at.type == 1) {
			((Monster) at).startStun();
		} else if (secondary) {
			at.startStun();
		}
		// Set before the text-layer check, so it applies even when no text is shown.
		at.hurtTimer = 2;

		// no text layer, nothing to show
		if (Game.world == null) {
			return;
		}
		if (self.damage != 0 && self.damage != 2000000) {
			Game.world.showText("-" + self.damage, 0, at.x, at.y - 15, -1, -2);
		}
		// effectType 0 shows no label. Larger values are bounds-checked against the name array.
		if (self.effectIndex != 0 && self.effectIndex < CombatEffect.EFFECT_NAMES.length) {
			Game.world.showText(CombatEffect.EFFECT_NAMES[self.effectIndex], 0, at.x, at.y - 15, 2, -2);
		}
	}
}

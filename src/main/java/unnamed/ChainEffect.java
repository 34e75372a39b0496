package unnamed;

import java.util.Vector;

/**
 * Hit animator that spawns a damage sprite toward each target and can
 * add a {@link RetreatEffect} for the targets at phase 14.
 *
 * @see HitAnimator
 */
public class ChainEffect extends HitAnimator {
	/**
	 * onTargets marks the hit as pending; onTargetsAlt clears it. Both replace the list.
	 */
	public void onTargets(final Vector targetList) {
		targets = targetList;
		pending = true;
	}

	public void onTargetsAlt(final Vector targetList) {
		targets = targetList;
		pending = false;
	}

	/**
	 * Adds zero-damage sprites from the actor to each target, or to actor.owner when there are
	 * none. Always advances animTick.
	 */
	public void onAttach(final Monster actor) {
		if (targets != null && targets.size() > 0) {
			for (int i = 0; i < targets.size(); i++) {
				final Actor target = (Actor) targets.elementAt(i);
				Game.world.spawn(0, actor, target, actor.x,
						actor.y - 15, 0, (byte) 0, type);
			}
			pending = false;
		} else {
			Game.world.spawn(0, actor, actor.owner, actor.x,
					actor.y - 15, 0, (byte) 0, type);
		}
		actor.animTick++;
	}

	public void initEffect(final Friend fl) {
		super.initEffect(fl);
		if (fl.state == 0) {
			return;
		}
		animateDeath(fl);
		// Has no fallback to fl.target: an empty list spawns nothing here.
		if (fl.step == 10) {
			for (int i = 0; i < targets.size(); i++) {
				final Actor target = (Actor) targets.elementAt(i);
				Game.world.spawn(0, fl, target, fl.x, fl.y - 15,
						fl.damage, fl.effectIndex, type);
			}
			pending = false;
		}
		// Only when built with hp true. An empty list is replaced by a new one-element Vector
		// holding fl.target.
		if (addToEffects && fl.step == 14) {
			if (targets.size() > 0) {
				final RetreatEffect retreat = new RetreatEffect(targets, fl);
				EffectList.bgList.addElement(retreat);
			} else {
				final Vector retreatList = new Vector();
				retreatList.addElement(fl.target);
				final RetreatEffect retreat = new RetreatEffect(retreatList, fl);
				EffectList.bgList.addElement(retreat);
			}
		}
		fl.step++;
	}

	boolean addToEffects = false;

	/**
	 * Stored by the constructor and not read in this class.
	 */
	private byte rank;

	private byte type;

	/**
	 * Creates a new ChainEffect.
	 *
	 * @param rank stored rank value
	 * @param hp whether a {@link RetreatEffect} is added at phase 14
	 * @param type sprite type passed to the damage sprites
	 */
	public ChainEffect(final byte rank, final boolean hp, final byte type) {
		super(0);
		addToEffects = hp;
		this.rank = rank;
		this.type = type;
	}

	Vector targets = new Vector();

	boolean pending = false;
}

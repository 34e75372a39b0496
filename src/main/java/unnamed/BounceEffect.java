package unnamed;

import java.util.Vector;

/**
 * Hit animator that spawns a damage sprite per target at phase 10 and,
 * from phase 13 on, a few sprites scattered at random distances around
 * each target.
 *
 * @see HitAnimator
 */
public class BounceEffect extends HitAnimator {
	/**
	 * Replaces the whole list. An empty list makes every spawn fall back to fl.target.
	 */
	public void onTargets(final Vector targetList) {
		targets = targetList;
	}

	public void onTargetsAlt(final Vector targetList) {
		targets = targetList;
	}

	public void onAttach(final Monster actor) {
	}

	/**
	 * Spawns 1 + randomInt(3) sprites at angles 0, 30, 60 and so on. The sign flip on y makes a
	 * positive sine move up the screen.
	 */
	private void spawnBounce(final Friend fl, final Sprite3 target) {
		final short spawnX = target.x;
		final int spawnY = target.y - 20;
		final int orbCount = Assets.random(3) + 1;
		for (int i = 0; i < orbCount; i++) {
			final int angle = i * 30;
			final int radius = Assets.random(50) + 50;
			// The product is shifted right by 10, i.e. divided by 1024 with rounding down.
			final int ox = radius * MathUtil.cos(angle) >> 10;
			final int oy = -(radius * MathUtil.sin(angle)) >> 10;
			Game.world.spawn(0, fl, (Actor) target, spawnX + ox,
					spawnY + oy, fl.damage, fl.effectIndex, Assets.random(2));
		}
	}

	public void initEffect(final Friend fl) {
		super.initEffect(fl);
		if (fl.state == 0) {
			return;
		}
		animateDeath(fl);
		if (fl.step == 10) {
			// One sprite per listed target, or a single sprite on fl.target when the list is
			// empty.
			if (targets.size() > 0) {
				for (int i = 0; i < targets.size(); i++) {
					final Sprite3 target = (Sprite3) targets.elementAt(i);
					Game.world.spawn(0, fl, (Actor) target, fl.x,
							fl.y - 15, fl.damage, fl.effectIndex, 1);
				}
			} else {
				Game.world.spawn(0, fl, fl.target, fl.x, fl.y - 15,
						fl.damage, fl.effectIndex, 1);
			}
		}
		// Runs on every call from phase 13 on while the state is active, not just once.
		if (fl.step >= 13) {
			if (targets.size() > 0) {
				for (int i = 0; i < targets.size(); i++) {
					final Sprite3 target = (Sprite3) targets.elementAt(i);
					spawnBounce(fl, target);
				}
			} else {
				spawnBounce(fl, fl.target);
			}
		}
		fl.step++;
	}

	/**
	 * Creates a new BounceEffect.
	 *
	 * @param typeId type id passed to {@link HitAnimator}
	 */
	public BounceEffect(final int typeId) {
		super(typeId);
	}

	Vector targets = new Vector();
}

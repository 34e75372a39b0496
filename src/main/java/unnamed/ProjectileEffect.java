package unnamed;

import javax.microedition.lcdui.Graphics;

/** Sprite effect that follows a moving target, optionally flying there from a start actor first. */
final class ProjectileEffect extends Effect {
	private final SpriteFrameInfo sprite;
	private final Sprite3 target;
	private final int damage;
	private int elapsed;
	private int startX;
	private int startY;
	private int targetX;
	private int targetY;
	private int travelTime;
	private int phase;
	/** Where the sprite is drawn this tick. */
	private int drawX;
	private int drawY;

	/**
	 * Create a projectile animation.
	 * 
	 * @param sprite sprite-info of the animation
	 * @param target actor the effect follows
	 * @param start  actor to fly from (only for 'B' sprites), or null
	 * @param damage value passed on to drawing
	 */
	ProjectileEffect(SpriteFrameInfo sprite, Sprite3 target, Sprite3 start, int damage) {
		this.sprite = sprite;
		this.damage = damage;
		phase = 0;
		this.target = target;
		targetX = target.x;
		// Start and target points all sit 18 above the actor position; update uses the same
		// offset.
		targetY = target.y - 18;
		drawX = targetX;
		drawY = targetY;
		// Only 'B' sprites with a start actor get travelTime > 0 (2..10). Everything else stays on
		// the target and ends after getHalfSpan ticks.
		if (start != null && sprite.downSymbol == 'B') {
			// fly from the start to the target
			this.startX = start.x;
			this.startY = start.y - 18;
			travelTime = EffectFactory.computeDuration(start, target);
			drawX = startX;
			drawY = startY;
		}
	}

	public void tick() {
		elapsed++;
		if (target != null) {
			targetX = target.x;
			targetY = target.y - 18;
		}
		if (travelTime > 0) {
			// interpolate between start and target
			int t = (elapsed < travelTime) ? elapsed : travelTime;
			// The target is re-read every tick, so the path bends toward a moving target. For
			// example, with start 0, target 100, travelTime 5 and elapsed 2, the result is 40.
			drawX = startX + ((targetX - startX) * t) / travelTime;
			drawY = startY + ((targetY - startY) * t) / travelTime;
			// Flying effects end on arrival, not after the sprite's span.
			if (elapsed >= travelTime)
				finished = true;
		} else {
			// stay on the target
			drawX = targetX;
			drawY = targetY;

			if (elapsed >= sprite.getHalfSpan()) {
				finished = true;
			}
		}
	}

	public void paint(Graphics g) {
		try {
			// Any drawing exception ends the effect instead of reaching the render loop.
			EffectFactory.drawSprite(g, sprite, sprite.getFrameIndex(elapsed, travelTime > 0), drawX, drawY, damage);
		} catch (Throwable e) {
			// drawing could fail for malformed sprite data or a missing atlas image
			finished = true;
		}
	}
}

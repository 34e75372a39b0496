package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds combat visual effects from hit-sprite records: indexes {@code hu.bin}
 * entries, spawns projectiles/hit animations, plays self-targeted actor effects
 * and owns the {@link SpriteFrameInfo} draw helper.
 */
public final class EffectFactory {
	/** lazily loaded index of all sprite-info records: key(effect, group) -> SpriteFrameInfo */
	private static Hashtable index;

	/** cache of built hit animators, keyed by key(skillId, group) -> HitAnimator or emptyMarker */
	private static final Hashtable effectCache = new Hashtable();

	/** sentinel for "no effect" in the effect cache */
	private static final Object emptyMarker = new Object();

	/** Composes the index/cache key for an (effect, group) pair as effect*100 + group. */
	private static Integer key(int effectId, int groupId) {
		// Keys are unique only while groupId stays within 0..99; (1, 100) and (2, 0) both give
		// 200.
		return new Integer(effectId * 100 + groupId);
	}

	/**
	 * Lazily read all hit-sprite records from the resource file and map them by
	 * {@code effect*100 + group}. Later entries overwrite earlier ones.
	 */
	private static void loadIndex() {
		// index is already loaded or a previous attempt failed
		if (index != null) {
			return;
		}
		// The table is assigned before reading. A failed read therefore leaves it empty for good:
		// it is never retried, and every lookup returns null.
		index = new Hashtable();

		// split the resource into individual sprite-info records
		SpriteFrameInfo[] entries = SpriteFrameInfo.parseEntries(SpriteCache.readResource("/pk/hu.bin"));
		if (entries == null) {
			return;
		}

		// register all sprite-info entries into the index
		for (int i = 0; i < entries.length; i++) {
			index.put(key(entries[i].kind, entries[i].group), entries[i]);
		}
	}

	/**
	 * Return the sprite-info for the given effect and group, but only if it exists
	 * and its atlas image can actually be loaded. Returns null otherwise.
	 */
	public static SpriteFrameInfo getSprite(int effectId, int groupId) {
		SpriteFrameInfo entry;
		// lazily read the index data
		loadIndex();

		// is there a sprite-info registered for the given combination?
		entry = (SpriteFrameInfo) index.get(key(effectId, groupId));
		if (entry == null) {
			return null;
		}

		// also ensure the atlas image itself can be loaded
		if (loadImage(entry) == null) {
			return null;
		}

		return entry;
	}

	/** The hit-sprite record with this name ("hu_*"), if its atlas loads. */
	public static SpriteFrameInfo findSprite(String name) {
		loadIndex();
		for (java.util.Enumeration e = index.elements(); e.hasMoreElements();) {
			SpriteFrameInfo entry = (SpriteFrameInfo) e.nextElement();
			if (name.equals(entry.name)) {
				return loadImage(entry) == null ? null : entry;
			}
		}
		return null;
	}

	static Image loadImage(SpriteFrameInfo entry) {
		return SpriteCache.getImage("/pk/" + entry.name + ".png");
	}

	/**
	 * Blit frame `frameIndex` of the given sprite with its configured render
	 * offset. Does nothing when the sprite's atlas image is not loaded.
	 */
	public static void drawSprite(Graphics g, SpriteFrameInfo info, int frameIndex, int x, int y, int damage) {
		Image atlas;

		atlas = loadImage(info);
		if (atlas == null) {
			return;
		}
		int[] pos = info.getFramePosition(frameIndex, damage);
		// malformed data may reference frames outside the loaded atlas
		if (pos[0] + info.frameWidth > atlas.getWidth()
				|| pos[1] + info.frameHeight > atlas.getHeight()) {
			return;
		}

		// Transform 0 draws the region unrotated. The configured offsets shift only the
		// destination, not the source frame.
		g.drawRegion(atlas, pos[0], pos[1], info.frameWidth, info.frameHeight, 0, x + info.offsetX, y + info.offsetY,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Return the hit animator matching the attacker's skill and the given group,
	 * caching the resolved instance (or {@link #emptyMarker} for "no effect").
	 * Returns null when nothing can be resolved.
	 */
	public static HitAnimator getEffect(Friend attacker, int skillId) {
		try {
			// no attacker or attacker is not active
			if (attacker == null || attacker.activeTicks <= 0) {
				return null;
			}

			// the cache holds the built effect object or a special marker value (no effect)
			HitAnimator animator;
			// The key ignores the attacker instance. Every attacker with the same skillId and
			// group shares one cached SkillHandler, including its pending target list.
			Integer key = key(attacker.skillId, skillId);
			Object cached = effectCache.get(key);
			if (cached == emptyMarker) {
				return null;
			}
			if (cached != null) {
				return (HitAnimator) cached;
			}

			// build the hit animator for the sprite and remember it
			SpriteFrameInfo sprite = getSprite(attacker.skillId, skillId);
			animator = sprite == null ? null : new SkillHandler(sprite);
			// Hashtable rejects null values, hence the marker. Missing combinations are also not
			// looked up again.
			effectCache.put(key, animator == null ? emptyMarker : animator);
			return animator;
		} catch (Throwable e) {
			// Any failure returns null without caching anything, so the next call tries again.
			return null;
		}
	}

	/**
	 * Look up the sprite for the given effect type, first in the actor's own
	 * skill row, then in all rows, and play it on the actor. Requires an active
	 * actor.
	 */
	public static void spawnEffect(Sprite3 actor, int effectType) {
		try {
			// only handled for active Friend actors
			if (!(actor instanceof Friend)) {
				return;
			}

			Friend monster = (Friend) actor;
			if (monster.activeTicks <= 0) {
				return;
			}

			// find the row and column whose entry matches the effect type
			SpriteFrameInfo macro;
			// The pass with s = -1 searches the actor's own row first; the outer condition stops
			// at the first row that matches. The found column is shifted by 4 to form the group,
			// so a match at row 1, column 2 looks up sprite (1, 6).
			byte[][] bt = SkillTable.costs;
			int i = -1;
			int j = -1;
			for (int s = -1; s < bt.length && i < 0; s++) {
				int k = (s < 0) ? monster.skillId : s;
				if (k < 0 || k >= bt.length) {
					// An out-of-range skillId just skips the first pass. Valid rows are searched
					// later anyway.
					continue;
				}
				for (int t = 0; t < bt[k].length; t++)
					if ((bt[k][t]) == effectType) {
						i = k;
						j = 4 + t;
						break;
					}
			}
			if (i < 0) {
				return;
			}
			macro = getSprite(i, j);
			if (macro == null) {
				return;
			}

			// The actor is the followed target and there is no start actor, so the effect stays on
			// the actor and never flies.
			EffectList.addBgItem(new ProjectileEffect(macro, monster, null, monster.power));

		} catch (Throwable e) {
		}
	}

	static int computeDuration(Sprite3 source, Sprite3 target) {
		int dx = (target.x - source.x);
		int dy = (target.y - source.y);
		// For example, dx 60 and dy 80 give distance 100, which is 5 steps. Distances of 220 or
		// more clamp to 10, and below 60 clamp to 2. A squared distance beyond the int range goes
		// negative, isqrt returns 0, and the result is 2.
		int dist = isqrt(dx * dx + dy * dy);
		int t = dist / 20;
		if (t < 2) {
			t = 2;
		} else if (t > 10) {
			t = 10;
		}
		return t;
	}

	/** Integer square root by Newton's method; 0 for n <= 0. */
	static int isqrt(int n) {
		if (n <= 0) {
			return 0;
		}
		int x = n;
		int y = (x + 1) / 2;
		// For example, isqrt(10) steps through x = 10, 5, 3 and returns 3, the floor of the root.
		while (y < x) {
			x = y;
			y = (x + n / x) / 2;
		}
		return x;
	}

}

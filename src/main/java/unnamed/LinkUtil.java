package unnamed;

import java.util.Vector;

/**
 * Keeps the pool's bodies (type 12 entities) consistent with the friend handles
 * (type 0) they belong to. A body answers to a handle id: a MobSprite by its own
 * id, any other Entity by its targetId or its owner's id.
 *
 * Bodies are compared by identity throughout.
 */
public final class LinkUtil {

	// Sprite3.type of a body that belongs to a handle.
	private static final byte BODY_TYPE = 12;

	/** True when {@code obj} is a body belonging to the friend with this id. */
	public static boolean matchesId(Sprite3 obj, int id) {
		if (obj == null || obj.type != BODY_TYPE) {
			return false;
		}
		if (obj instanceof MobSprite) {
			return obj.id == id;
		}
		if (obj instanceof Entity) {
			Entity e = (Entity) obj;
			return e.targetId == id || (e.owner != null && e.owner.id == id);
		}
		return false;
	}

	/** True when the body is dying (state 3) or already finished. */
	static boolean isLocked(Sprite3 obj) {
		// Mobs count as locked only when finished; other entities also when their state is 3. obj
		// must not be null.
		return (!(obj instanceof MobSprite) && obj instanceof Entity && ((Entity) obj).state == 3) || obj.finished;
	}

	/**
	 * Removes every body for {@code id} from {@code pool}, sparing {@code keep}.
	 * @return how many were removed
	 */
	public static int removeMatching(Vector pool, int id, Sprite3 keep) {
		int count = 0;
		// Walk backwards so removing an element never shifts one not yet visited.
		for (int i = pool.size() - 1; i >= 0; i--) {
			Sprite3 obj = (Sprite3) pool.elementAt(i);
			if (obj != keep && matchesId(obj, id)) {
				pool.removeElementAt(i);
				count++;
			}
		}
		return count;
	}

	/** First non-mob Entity body matching {@code id}, or null. */
	public static Entity findMatch(Vector pool, int id) {
		for (int i = 0; i < pool.size(); i++) {
			Sprite3 obj = (Sprite3) pool.elementAt(i);
			// Mob bodies are skipped here; in unlink, removeMatching still clears them by id.
			if (obj instanceof Entity && !(obj instanceof MobSprite) && matchesId(obj, id)) {
				return (Entity) obj;
			}
		}
		return null;
	}

	/**
	 * Installs {@code sprite} as the one body for the friend: strips every other
	 * body carrying the same id, adds the sprite to the pool if missing, and
	 * records it in {@code friend.linked}.
	 */
	public static void setLink(Vector pool, Friend friend, Entity sprite) {
		// With a null sprite this strips every body for the id and leaves the friend unlinked.
		removeMatching(pool, friend.id, sprite);
		if (sprite != null && !pool.contains(sprite)) {
			pool.addElement(sprite);
		}
		friend.linked = sprite;
	}

	/**
	 * Releases {@code friend}'s body. A mob is removed from the pool; any other
	 * body is left in place and set dying with a timer of 20.
	 */
	public static void unlink(Vector pool, Friend friend) {
		Entity sprite = friend.linked;
		if (sprite == null || !pool.contains(sprite)) {
			// The recorded link is gone from the pool; fall back to a search by id
			sprite = findMatch(pool, friend.id);
		}

		// Spares sprite so it can be handled below: a mob leaves the pool, anything else stays to
		// play out its dying state.
		removeMatching(pool, friend.id, sprite);
		if (sprite instanceof MobSprite) {
			pool.removeElement(sprite);
		} else if (sprite != null) {
			sprite.state = 3;
			sprite.timer = 20;
		}

		friend.linked = null;
		friend.pending = null;
	}

	/**
	 * Re-adopts the body linked to {@code friend} if it is still live and still
	 * answers to the friend's id; otherwise clears the link, and drops
	 * {@code pending} when it targets another id.
	 */
	public static void relink(Vector pool, Friend friend) {
		Entity sprite = friend.linked;
		if (sprite != null && !isLocked(sprite) && matchesId(sprite, friend.id)) {
			// Remove every body for this id, the linked one included, then add it back once
			removeMatching(pool, friend.id, null);
			// The sprite ends up in the pool once, at the end.
			pool.addElement(sprite);
			return;
		}

		friend.linked = null;
		// A pending entry aimed at this friend's own id survives the failed relink.
		if (friend.pending != null && friend.pending.targetId != friend.id) {
			friend.pending = null;
		}
	}

	/**
	 * Removes bodies that no handle in {@code three} answers to, and bodies that
	 * duplicate a handle's linked body unless they are locked.
	 * @return how many were removed
	 */
	public static int pruneOrphans(Vector three) {
		int count = 0;
		for (int i = three.size() - 1; i >= 0; i--) {
			Sprite3 obj = (Sprite3) three.elementAt(i);
			// Handles, and type-12 objects that are not entities, are never pruned.
			if (obj == null || obj.type != BODY_TYPE || !(obj instanceof Entity)) {
				continue;
			}

			Friend friend = findHandle(three, obj);
			if (friend == null) {
				// No handle answers to it
				three.removeElementAt(i);
				count++;
				continue;
			}

			// Only a linked body that is still in the pool counts
			Entity linked = friend.linked != null && three.contains(friend.linked) ? friend.linked : null;
			// Without a live linked body every answering body is kept; locked duplicates stay so
			// they can finish.
			if (linked == null || obj == linked || isLocked(obj)) {
				continue;
			}

			three.removeElementAt(i);
			count++;
		}
		return count;
	}

	/** The type-0 handle this body answers to, or null when none does. */
	static Friend findHandle(Vector three, Sprite3 body) {
		short id = body instanceof MobSprite ? body.id : ((Entity) body).targetId;
		// An owner's id takes precedence over targetId, so a body matching two ids belongs to its
		// owner's handle.
		if (!(body instanceof MobSprite) && ((Entity) body).owner != null) {
			id = ((Entity) body).owner.id;
		}
		for (int j = 0; j < three.size(); j++) {
			Object h = three.elementAt(j);
			if (h instanceof Friend && ((Friend) h).type == 0 && ((Friend) h).id == id) {
				return (Friend) h;
			}
		}
		return null;
	}
}

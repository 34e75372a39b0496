/*
 * Maintains a Vector that mixes battle actors with GroupState records, where actors are grouped by
 * a card id. matchesCard decides whether an actor belongs to a group: pets match on their own id,
 * other actors on ownerId or their owner's id, and only entries of kind 12 can match at all. After
 * linkTarget, unlinkTarget or relinkTarget runs, at most one actor matching the group id is left
 * in the vector, and it is recorded as the group's target. pruneInvalid drops actors that have no
 * type-0 group record, or that are displaced by the active target of their group.
 */
package unnamed;

import java.util.Vector;

public final class CardListUtil {

    /**
     * Check if an actor matches a slot ID.
     */
    public static boolean matchesCard(BattleActor actor, int id) {
        // A null actor gives false, so callers can pass any vector element without checking it
        // first.
        if (actor == null || actor.kind != 12) {
            return false;
        }
        // Pets are tested before the general Actor branch, so a pet matches on its own id and
        // never on an owner.
        if (actor instanceof Pet) {
            return actor.id == id;
        }
        if (actor instanceof Actor) {
            Actor actor2 = (Actor) actor;
            // The actor matches through either its stored ownerId or its linked owner's id, so it
            // still matches when only one of the two is set.
            return actor2.ownerId == id || (actor2.owner != null && actor2.owner.id == id);
        }
        return false;
    }

    /**
     * Check if an actor is passive.
     */
    static boolean isPassive(BattleActor actor) {
        // unlinkTarget puts released actors into state 3, so this method reports them as passive
        // and pruneInvalid keeps them.
        return (!(actor instanceof Pet) && actor instanceof Actor && ((Actor) actor).state == 3)
                || actor.passive;
    }

    /**
     * Remove all actors matching the card ID except the exempt one.
     */
    public static int removeMatching(Vector vector, int card, BattleActor exempt) {
        int n = 0;
        // Walking backwards lets removeElementAt shift only elements that have already been
        // visited, so no element is skipped.
        for (int i = vector.size() - 1; i >= 0; --i) {
            final BattleActor obj = (BattleActor) vector.elementAt(i);
            // exempt is compared by identity, so passing null removes every matching actor.
            if (obj != exempt && matchesCard(obj, card)) {
                vector.removeElementAt(i);
                ++n;
            }
        }
        return n;
    }

    /**
     * Find an actor matching the given card ID.
     */
    public static Actor findMatch(Vector vector, int n) {
        // Returns the first non-pet match in vector order; a match that is a pet is passed over.
        for (int i = 0; i < vector.size(); ++i) {
            final BattleActor obj = (BattleActor) vector.elementAt(i);
            if (obj instanceof Actor && !(obj instanceof Pet) && matchesCard(obj, n)) {
                return (Actor) obj;
            }
        }
        return null;
    }

    /**
     * After other members of the group are removed, the contains check keeps the target from being
     * added twice. A null target clears every match and sets the group's target to null.
     */
    public static void linkTarget(Vector vector, GroupState group, Actor target) {
        removeMatching(vector, group.id, target);
        if (target != null && !vector.contains(target)) {
            vector.addElement(target);
        }
        group.target = target;
    }

    /**
     * Remove the target from the list and reset the group's links.
     */
    public static void unlinkTarget(Vector vector, GroupState group) {
        Actor target = group.target;
        // When the recorded target is missing or no longer in the vector, the first non-pet member
        // of the group is treated as the target instead.
        if (target == null || !vector.contains(target)) {
            target = findMatch(vector, group.id);
        }
        removeMatching(vector, group.id, target);
        // A pet target leaves the vector entirely. Any other target stays, switched to state 3
        // with timer 20, which isPassive treats as passive.
        if (target instanceof Pet) {
            vector.removeElement(target);
        } else if (target != null) {
            target.state = 3;
            target.timer = 20;
        }
        group.target = null;
        group.leader = null;
    }

    public static void relinkTarget(Vector vector, GroupState group) {
        final Actor target = group.target;
        // A target that is still active and still in the group is removed along with all other
        // matches and then appended, so it ends up once at the vector's tail.
        if (target != null && !isPassive(target) && matchesCard(target, group.id)) {
            removeMatching(vector, group.id, null);
            vector.addElement(target);
            return;
        }
        group.target = null;
        // The leader is cleared only when it belongs to a different group id.
        if (group.leader != null && group.leader.ownerId != group.id) {
            group.leader = null;
        }
    }

    /**
     * Only kind-12 Actors are examined. The method returns how many entries it removed.
     */
    public static int pruneInvalid(Vector vector) {
        int n = 0;
        for (int i = vector.size() - 1; i >= 0; --i) {
            final BattleActor obj = (BattleActor) vector.elementAt(i);
            if (obj != null && obj.kind == 12 && obj instanceof Actor) {
                final GroupState group = findOwnerSlot(vector, obj);
                if (group == null) {
                    vector.removeElementAt(i);
                    ++n;
                } else {
                    // A recorded target that has already left the vector counts as no target, so
                    // nothing is pruned for that group.
                    final Actor target = (group.target != null && vector.contains(group.target)) ? group.target : null;
                    if (target != null && obj != target && !isPassive(obj)) {
                        vector.removeElementAt(i);
                        ++n;
                    }
                }
            }
        }
        return n;
    }

    static GroupState findOwnerSlot(Vector vector, BattleActor obj) {
        // ownerId is used as the fallback, but a linked owner's id takes priority over it.
        short n = (obj instanceof Pet) ? obj.id : ((Actor) obj).ownerId;
        if (!(obj instanceof Pet) && ((Actor) obj).owner != null) {
            n = ((Actor) obj).owner.id;
        }
        for (int i = 0; i < vector.size(); ++i) {
            final Object element = vector.elementAt(i);
            // Only type-0 GroupState entries count, and the first one found wins.
            if (element instanceof GroupState && ((GroupState) element).type == 0 && ((GroupState) element).id == n) {
                return (GroupState) element;
            }
        }
        return null;
    }
}

/*
 * HitAnimator that fires a kind-7 spawn at every actor in its target list when the attached
 * monster's animTick is 3, unless it was built with skipHits true. onAttach advances animTick on
 * every call, and onTargets swaps in the list used for the next volley.
 */
package unnamed;

import java.util.Vector;

public class AreaSkill extends HitAnimator {
    private boolean aggressive;
    Vector targets = new Vector();

    public void onAttach(Monster monster) {
        if (monster.animTick == 3 && !aggressive) {
            for (int i = 0; i < targets.size(); ++i) {
                Actor victim = (Actor) targets.elementAt(i);
                // Each shot leaves from the monster's position plus its width-indexed offsets and
                // carries the victim's spawnX as its value.
                Game.world.spawn(7, monster, victim, monster.x + HitAnimator.offsetsC[monster.width], monster.y + HitAnimator.offsetsD[monster.width], victim.spawnX, (byte) 0);
            }
        }

        ++monster.animTick;
    }

    public void initEffect(Friend friend) {
    }

    public void onTargets(Vector list) {
        targets = list;
    }

    public AreaSkill(boolean skipHits) {
        super(-1);
        aggressive = skipHits;
    }
}

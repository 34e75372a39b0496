/*
 * HitAnimator whose attack spawns a kind-4 object from a width-indexed offset of the attacker. A
 * monster spawns it as soon as onAttach is called, using its owner, stateArg and counter. A friend
 * spawns it at step 9 of the burn animation, using its target, damage and effectIndex.
 */
package unnamed;

public class BurstSkill extends HitAnimator {
    public void onAttach(Monster monster) {
        Game.world.spawn(4, monster, monster.owner, monster.x + HitAnimator.offsetsC[monster.width], monster.y + HitAnimator.offsetsD[monster.width], monster.stateArg, (byte)monster.counter);
    }

    public void initEffect(Friend friend) {
        super.initEffect(friend);
        if (friend.state != 0) {
            this.animateBurn(friend);
            if (friend.step == 9) {
                Game.world.spawn(4, friend, friend.target, friend.x + HitAnimator.offsetsC[friend.width], friend.y + HitAnimator.offsetsD[friend.width], friend.damage, friend.effectIndex);
            }

            ++friend.step;
        }
    }

    public BurstSkill() {
        super(-1);
    }
}

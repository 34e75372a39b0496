package unnamed;

public class BurstSkill extends HitAnimator {
    public void onAttach(Monster monster) {
        // In the monster version, stateArg is the damage and counter the hit type.
        Game.attacks.showHit(4, monster, monster.owner, monster.x + HitAnimator.offsetsC[monster.direction], monster.y + HitAnimator.offsetsD[monster.direction], monster.stateArg, (byte)monster.counter);
    }

    public void initEffect(Friend friend) {
        super.initEffect(friend);
        if (friend.active != 0) {
            this.animateBurn(friend);
            // The friend's hit fires at step 9, offset by facing direction.
            if (friend.step == 9) {
                Game.attacks.showHit(4, friend, friend.target, friend.x + HitAnimator.offsetsC[friend.direction], friend.y + HitAnimator.offsetsD[friend.direction], friend.damage, friend.hitType);
            }

            ++friend.step;
        }
    }

    public BurstSkill() {
        super(-1);
    }
}

/*
 * Drives a melee attack through friend.step. Each call while friend.state is nonzero sets kind and
 * pose for the current step, applies the hit on step 3 and advances the step. Step 8 returns the
 * friend to state 0, so the attack spans steps 0 to 8.
 */
package unnamed;

public class AttackSkill extends HitAnimator {
    public void initEffect(Friend friend) {
        super.initEffect(friend);
        // Steps 2-3 give pose 5, steps 4-5 pose 6 and steps 6-7 pose 7; any other step but 8 gives
        // pose 4. Kind is 4 for poses 4 and 5 and 5 for poses 6 and 7.
        if (friend.state != 0) {
            if (friend.step == 8) {
                // The increment at the end still runs after this reset, leaving step at 1.
                friend.state = 0;
                friend.hitOffsetX = 0;
                friend.hitOffsetY = 0;
                friend.step = 0;
                friend.pose = 0;
            } else if (friend.step != 7 && friend.step != 6) {
                if (friend.step != 5 && friend.step != 4) {
                    if (friend.step != 3 && friend.step != 2) {
                        friend.kind = 4;
                        friend.pose = 4;
                    } else {
                        friend.kind = 4;
                        friend.pose = 5;
                    }
                } else {
                    friend.kind = 5;
                    friend.pose = 6;
                }
            } else {
                friend.kind = 5;
                friend.pose = 7;
            }

            if (friend.step == 3 && friend.target != null) {
                // Only monsters (type 1) get a status effect: index 0 stuns and index 2 starts the
                // landing, each with its own background effect.
                if (friend.target.type == 1) {
                    if (friend.effectIndex == 0) {
                        EffectList.addBg(friend.target.x, friend.target.y - 10, 11);
                        ((Monster) friend.target).startStun();
                    } else if (friend.effectIndex == 2) {
                        EffectList.addBg(friend.target.x, friend.target.y - 10, 12);
                        ((Monster) friend.target).startLanding();
                    }
                }

                // hurtTimer is set for any target, monster or not.
                friend.target.hurtTimer = 2;
                // Damage of 0 or 2000000 shows no number and no hit effect; an effect name shows
                // only for a nonzero index inside EFFECT_NAMES.
                if (friend.damage != 0 && friend.damage != 2000000) {
                    Game.world.showText("-" + friend.damage, 0, friend.target.x + 0, friend.target.y - 15, -1, -2);
                    EffectList.addBg(friend.target.x, friend.target.y - 20, 15);
                }

                if (friend.effectIndex != 0 && friend.effectIndex < CombatEffect.EFFECT_NAMES.length) {
                    Game.world.showText(CombatEffect.EFFECT_NAMES[friend.effectIndex], 0, friend.target.x + 0, friend.target.y - 15, 2, -2);
                }
            }

            ++friend.step;
        }
    }

    public void onAttach(Monster monster) {
    }

    public AttackSkill() {
        super(0);
    }
}

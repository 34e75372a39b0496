/*
 * HitAnimator for skills that strike at step 9 of the burn animation, in one of two modes. Mode 0
 * splits the damage over hitCount spawns and rewinds step so that step 9 repeats once per hit,
 * each hit with its own offset and angle from the tables. Any other mode queues a single HitBanner
 * labelled with the damage and effect name, and disables a monster target. hitCount is read from
 * HitAnimator.hitDelays by getLayer, at the level set by setLayer.
 */
package unnamed;

public class MultiHitSkill extends HitAnimator {
    int skillLevel;
    int mode;
    byte hitCount = 1;
    byte hitIndex;
    private static byte[] offsetX = new byte[]{0, 20, 20, 0, 0, 20, 20, 20, 20};
    private static byte[] offsetY = new byte[]{0, 0, 0, 20, 20, 20, 20, 20, 20};
    /**
     * Rows are indexed by the attacker's width and columns by hitIndex.
     */
    public static short[][] angleTable = new short[][]{{90, 315, 225, 270, 315, 225, 90, 315, 225, 315, 225, 225}, {270, 135, 45, 90, 135, 45, 270, 135, 45, 135, 45, 45}, {180, 45, 315, 180, 45, 315, 180, 45, 315, 45, 315, 315}, {0, 135, 225, 0, 135, 225, 0, 135, 225, 135, 225, 225}};

    public void setLayer(int level) {
        skillLevel = level;
    }

    public void onAttach(Monster monster) {
    }

    public void initEffect(Friend friend) {
        super.initEffect(friend);
        if (friend.state != 0) {
            // hitIndex goes back to 0 only when step 16 is reached.
            if (friend.step == 16) {
                hitIndex = 0;
            }

            this.animateBurn(friend);
            if (friend.step == 9) {
                // Any exception in the hit step is dropped, and the step still advances below.
                try{
                    if (mode == 0) {
                        // E.g. hitCount 3 with damage 100 sends 33 per hit; 2000000 is passed on
                        // whole.
                        Game.world.spawn(4, friend, friend.target, friend.x + HitAnimator.offsetsC[friend.width] + offsetX[hitIndex], friend.y + HitAnimator.offsetsD[friend.width] + offsetY[hitIndex], friend.damage != 2000000 ? friend.damage / hitCount : friend.damage, friend.effectIndex, angleTable[friend.width][hitIndex]);
                        ++hitIndex;
                        // repeat the hit step until every split hit is shown
                        if (hitIndex < hitCount) {
                            friend.step = 8;
                        }
                    } else {
                        HitBanner banner = new HitBanner(friend.x, friend.y + 30, friend.target, 2, true);
                        // Levels 1..6 fire a single shot, and every other level a dual one.
                        if (skillLevel > 0 && skillLevel < 7) {
                            banner.dualShot = false;
                        } else {
                            banner.dualShot = true;
                        }

                        if (friend.damage != 0 && friend.damage != 2000000) {
                            banner.labels[0] = "-" + friend.damage;
                        }

                        if (friend.effectIndex != 0 && friend.effectIndex < CombatEffect.EFFECT_NAMES.length) {
                            banner.labels[1] = CombatEffect.EFFECT_NAMES[friend.effectIndex];
                        }

                        if (friend.target.type == 1) {
                            ((Monster)friend.target).disabled = true;
                        }

                        EffectList.bgList.addElement(banner);
                    }
                }catch(Exception ex){}
            }

            ++friend.step;
        }
    }

    public int getLayer() {
        // hitCount is set only here; until getLayer runs, mode 0 uses a single hit.
        hitCount = (byte)HitAnimator.hitDelays[skillLevel];
        return HitAnimator.hitDelays[skillLevel];
    }

    public MultiHitSkill(int mode) {
        super(-1);
        this.mode = mode;
    }
}

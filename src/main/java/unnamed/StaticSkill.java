package unnamed;

/**
 * Fire spin (skill group 0, slot 3): the burn ring turns around the attacker, then at step 9 the
 * damage lands on the target. Mode 0 splits it into hitDelays[level] parts, one per replay of
 * steps 8-9; other modes land it whole.
 */
public class StaticSkill extends HitAnimator {
    int level;
    int mode;
    byte hitCount = 1;
    byte hitIndex;

    public StaticSkill(int mode) {
        super(-1);
        this.mode = mode;
    }

    public void setLayer(int level) {
        this.level = level;
    }

    /** Also sets hitCount, so setLayer must run first. */
    public int getLayer() {
        hitCount = (byte) hitDelays[level];
        return hitDelays[level];
    }

    public void initEffect(Friend f) {
        super.initEffect(f);
        if (f.state == 0) return;
        // Step 16 ends the animation; the next use counts its parts from zero.
        if (f.step == 16) hitIndex = 0;
        animateBurn(f);
        if (f.step == 9 && f.target != null) {
            int parts = mode == 0 ? hitCount : 1;
            // 2000000 is passed whole; other damage is split with integer division.
            Game.world.spawn(0, f, f.target, f.x, f.y - 15, f.damage != 2000000 ? f.damage / parts : f.damage,
                    f.effectIndex, 2);
            if (++hitIndex < parts) f.step = 7;
        }
        f.step++;
    }
}

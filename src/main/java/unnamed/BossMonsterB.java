/*
 * Draws and animates a boss monster that bobs through a 10- or 20-tick cycle, stacks several
 * sprite layers at a lifted height, and runs a small state machine in update. enterVectorBehavior
 * stores a target list and switches to state 3, whose end fires missiles or shots at each target;
 * onTarget switches to state 5, which scatters animated drops around the body. Drops live in
 * pendingDrops, advanced in update and painted in paint, and finished becomes true once a removal
 * empties that list. If the sprite image is missing, paint retries loading it at most once every
 * 10 seconds.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BossMonsterB extends Monster {
    /**
     * Animated effects spawned in state 5; each entry is removed once its animation finishes.
     */
    Vector pendingDrops = new Vector();
    /**
     * Targets handed in by enterVectorBehavior; each gets one missile or shot when the state 3
     * attack fires.
     */
    Vector pendingHits = new Vector();

    /**
     * Frame columns for the body layers, indexed by cycleTick / 5 clamped to 0..2.
     */
    private byte[] frameTable = new byte[]{4, 6, 5};
    private byte cycleTick;
    /**
     * Ticks per animation cycle: 10 in states 0 and 2, 20 in state 3.
     */
    private byte cycleLength = (byte) 10;
    /**
     * Frame offset for the second layer, changed only through setState.
     */
    private byte stateIndex;
    private byte overlayRow;
    private byte variant;

    byte tickCounter = 0;
    /**
     * Earliest time for the next sprite reload attempt; init pushes it 10 seconds ahead.
     */
    long startTime2 = System.currentTimeMillis();
    public void paint(Graphics g) {
        if (drawFull(g)) return;

        if (!dead) {
            if (Assets.monsterData[spriteId].sprite != null) {
                g.drawImage(Assets.shadow, x, y + 15, 3);
                if (debuffs != null)
                    for (int i = 0; i < debuffs.size(); i++)
                        ((Effect3) debuffs.elementAt(i))
                                .paint(g, x, y);
                // Each 5 ticks of the cycle raise the sprite 3 pixels; realY uses the unclamped
                // frame, so with cycleLength 20 and cycleTick 17 frame is 3 and the sprite is
                // lifted 9 pixels, while the frame table index is clamped to 2.
                int frame = cycleTick / 5, realY = y - frame * 3;
                if (frame > 2) frame = 2;
                // Layers are drawn back to front in this order, so later calls cover earlier ones.
                Assets.monsterData[spriteId].sprite.drawFrame(g, x, realY, 0, 0, 1, 1);
                Assets.monsterData[spriteId].sprite.drawFrame(g, x, realY, 1 + stateIndex, overlayRow, 1, 1);
                Assets.monsterData[spriteId].sprite.drawFrame(g, x, realY, frameTable[frame], 0, 1, 1);
                Assets.monsterData[spriteId].sprite.drawFrame(g, x, realY, frameTable[frame], 2, -1, 1);
                // While the state 3 attack winds up, an extra frame 3 is drawn on top.
                if (state == 3)
                    Assets.monsterData[spriteId].sprite.drawFrame(g, x, realY, 3, 0, 1, 1);
                if (buffs != null)
                    for (int i = 0; i < buffs.size(); i++)
                        ((Effect3) buffs.elementAt(i))
                                .paint(g, x, y);
            }
            else if (System.currentTimeMillis() > startTime2) {
                // chưa có hình: thử tải lại, mỗi 10 giây một lần
                startTime2 = System.currentTimeMillis() + 10000;
                Assets.monsterData[spriteId].loaded = false;
                Assets.monsterData[spriteId].load();
            }

            paintEffects(g);
        }

        super.paintComponents(g);
    }

    public void startStun() {}

    /**
     * Switches stateIndex only when more than 20 ticks have passed since the last switch, then
     * restarts the count; update raises airTimer each tick, so a change can take effect at most
     * once per 21 ticks.
     */
    private void setState(int state) {
        if (airTimer > 20) {
            stateIndex = (byte) state;
            airTimer = 0;
        }
    }

    public void knockBackFrom(Sprite3 other) {
        super.knockBackFrom(other);
    }

    private void paintEffects(Graphics g) {
        int size = pendingDrops.size();
        for (int i = 0; i < size; i++) {
            AnimatedSprite s = (AnimatedSprite) pendingDrops.elementAt(i);
            if (s != null)
                s.paint(g);
        }
    }

    private void elapsed() {
        for (int i = 0; i < pendingDrops.size(); i++) {
            AnimatedSprite effect = (AnimatedSprite) pendingDrops.elementAt(i);
            if (effect != null) {
                effect.advanceFrame();
                if (effect.finished) {
                    // Removing shifts later entries down one slot, so i is stepped back to visit
                    // the element now at this index.
                    pendingDrops.removeElement(effect);
                    i--;
                    // finished is set only here, right after the last drop has been removed.
                    if (pendingDrops.size() == 0)
                        finished = true;
                }
            }
        }
    }

    public void onTarget(int targetX, int d) {
        state = 5;
    }

    private void spawnEffect() {
        // Spawns stop once tickCounter reaches 15; this class never resets the counter.
        if (tickCounter < 15) {
            ++tickCounter;
            // Seeded from the clock on each call, so two calls in the same millisecond give the
            // same position.
            Random r = new Random(System.currentTimeMillis());
            // r.nextInt() % 25 lies in -24..24 before MathUtil.abs; the offsets spread the drop
            // horizontally from x - 12 and vertically from y - 30.
            pendingDrops.addElement(new AnimatedSprite(x - 12 + MathUtil.abs(r.nextInt() % 25), y - 30 + MathUtil.abs(r.nextInt() % 35), 0));
        }
    }

    public void update() {
        updateEffects();
        airTimer++;
        cycleTick++;
        if (cycleTick >= cycleLength)
            cycleTick = 0;
        // overlayRow is reset every tick and only state 2 raises it, so the row-2 overlay appears
        // only during that state's second half-cycle.
        overlayRow = 0;
        elapsed();
        switch (state) {
            case 0:
                cycleLength = (byte) 10;
                setState(1);
                break;
            case 2:
                cycleLength = (byte) 10;
                setState(0);
                // With cycleLength 10, cycleTick 5..9 gives cycleTick / 5 == 1.
                if (cycleTick / 5 == 1 && stateIndex == 0)
                    overlayRow = 2;
                followTarget();
                break;
            case 3:
                cycleLength = (byte) 20;
                setState(0);
                animTick++;
                // cycleTick / 5 > 2 holds only for cycleTick 15..19 of the 20-tick cycle, and
                // animTick must also pass 20, so the volley fires at the top of the lift and the
                // monster then returns to state 2.
                if (cycleTick / 5 > 2) {
                    if (animTick > 20) {
                        animTick = 0;
                        state = 2;
                        if (variant == 1) {
                            // dirs[dir] mirrors both spawn point and target to the left or right
                            // of the body.
                            byte[] dirs = {-1, 1};
                            for (int i = 0; i < 30; i++) {
                                Missile3 bullet = new Missile3((byte) 6);
                                int dir = Assets.random(2);
                                // Scattered missiles start 25 pixels to one side at the lifted
                                // height and land further out on that side, 20 plus
                                // Assets.random(150) pixels below y.
                                bullet.init(0, x + dirs[dir] * 25, y - cycleTick / 5 * 3, 0, (byte) 0,
                                        x + Assets.random(200) * dirs[dir] - dirs[dir] * 10, y + 20 + Assets.random(150),
                                        (byte) (Assets.random(10) + 15), false);
                                GameWorld.missiles.addElement(bullet);
                            }
                            for (int i = 0; i < pendingHits.size(); i++) {
                                Actor c = (Actor) pendingHits.elementAt(i);
                                Missile3 bullet = new Missile3((byte) 6);
                                // Aimed shots: one per stored target, passing its spawnX and
                                // position, with true where the scattered ones pass false.
                                bullet.init(0, x + dirs[Assets.random(2)] * 25, y - cycleTick / 5 * 3, c.spawnX, (byte) 0,
                                        c.x, c.y, (byte) 20, true);
                                GameWorld.missiles.addElement(bullet);
                            }
                        }
                        else {
                            for (int i = 0; i < pendingHits.size(); i++) {
                                Actor c = (Actor) pendingHits.elementAt(i);
                                // Variants other than 1 place a MissileShot at each target in the
                                // background effect list instead of firing missiles.
                                MissileShot arrow = new MissileShot(c.x, c.y, c.spawnX);
                                EffectList.bgList.addElement(arrow);
                            }
                        }
                    }
                }
                break;
            case 5:
                setState(1);
                spawnEffect();
                break;
            default:
                break;
        }
        updateComponents();
    }

    /**
     * Knockback is zeroed and animTick restarted so the attack timing counts from this call; d
     * chooses variant 1 (missile volley) or any other value (shots).
     */
    public void enterVectorBehavior(Vector targets, byte d) {
        pendingHits = targets;
        state = 3;
        knockY2 = 0;
        knockX2 = 0;
        animTick = 0;
        variant = d;
    }

    /**
     * Reload attempts in paint wait 10 seconds after init; energy starts at 100.
     */
    public void init(SpawnData sd) {
        super.init(sd);
        Assets.monsterData[spriteId].delay = 50;
        startTime2 = System.currentTimeMillis() + 10000;
        energy = 100;
    }
}

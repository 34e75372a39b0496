/*
 * Animates a scene sprite built from entity 39 and runs its reward sequence. update runs each
 * frame: it advances the particles, a small spin counter, a state machine and two cooldowns.
 * paintScene draws the layered body and then the particle list. start puts the object in state 3
 * with a batch of rewards. onPress switches it to state 5, where it drifts and emits up to 15
 * particles; done is set when an expiry empties the particle list. When entity 39 has no sprite,
 * nothing of the body is drawn, and a refresh is requested at most once per 10 seconds, paced by
 * deadline.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Scene object drawn from entity sprite set 39; spawns particles while moving and shows reward text when its cooldowns run out.
public class GameStage extends BaseSprite
{
    /**
     * Counts updates down; on reaching 0 it puts leftFrame back to 2 and shows rewards on the
     * right side (n = 1).
     */
    int rightCooldown;
    /**
     * Counts updates down; on reaching 0 it puts rightFrame back to 2 and shows rewards on the
     * left side (n = -1). The cooldown and the frame it restores sit on opposite sides.
     */
    int leftCooldown;
    /**
     * Vertical offset of the animFrame layer; with bobStep it swings between -2 and 2.
     */
    private byte bobOffset;
    private byte variant;
    
    /**
     * Particles are updated in updateSprites and painted after the body. They are kept in spawn
     * order.
     */
    Vector sprites = new Vector();
    /**
     * Holds the vector reference handed to start, not a copy, so later changes by the caller show
     * up here.
     */
    Vector rewards = new Vector();
    
    /**
     * -1 means idle; start sets it to 0 and update counts it up to 8, then back to -1.
     */
    int flashTimer = -1;
    /**
     * Frame index for this part: 2 at rest, 3 while a cooldown is pending.
     */
    int leftFrame = 2;
    int rightFrame = 2;
    private byte animFrame = 4;
    private byte bobStep = 1;
    /**
     * Number of particles spawned so far; at 15 spawning stops and the body is no longer painted.
     */
    byte phase = 0;
    /**
     * Steps -1, 0, 1 while blinkToggle is set, so spin returns to its start value after each
     * three-frame burst.
     */
    int subPhase = -1;
    long blinkToggle = 1;
    /**
     * Earliest time in milliseconds at which another refresh of the missing sprite may be
     * requested.
     */
    long deadline;

    public GameStage() {
        // Starting at the current time lets the first paint without a sprite request a refresh at
        // once.
        this.deadline = System.currentTimeMillis();
    }
    
    public void paintScene(final Graphics graphics) {
        // When the base overlay draws, it replaces the whole scene, particles included.
        if (this.drawOverlay(graphics)) {
            return;
        }
        this.entityIndex = 39;
        if (this.phase < 15) {
            if (GameData.entities[this.entityIndex].sprite == null) {
                if (System.currentTimeMillis() > this.deadline) {
                    // Pushing the deadline 10 s ahead before refreshing limits the requests to one
                    // per 10 s while the sprite stays null.
                    this.deadline = System.currentTimeMillis() + 10000L;
                    GameData.entities[this.entityIndex].active = false;
                    GameData.entities[this.entityIndex].refresh();
                }
            }
            else {
                if (Game.frameCount % 2 == 1) {
                    // On odd frames only; from 0 the offset runs 1, 2 (step flips), 1, 0, -1, -2
                    // (flips), so it never leaves -2..2.
                    this.bobOffset += this.bobStep;
                    if (MathUtil.abs(this.bobOffset) > 1) {
                        this.bobStep *= -1;
                    }
                }
                if (this.frontEffects != null) {
                    for (int i = 0; i < this.frontEffects.size(); ++i) {
                        ((Effect)this.frontEffects.elementAt(i)).draw(graphics, this.x, this.y);
                    }
                }
                // The parts are drawn in this order, so each later call paints over the earlier
                // ones.
                GameData.entities[this.entityIndex].sprite.draw(graphics, this.x, this.y, 0, 0, 1, 1);
                GameData.entities[this.entityIndex].sprite.draw(graphics, this.x, this.y, 0, 2, -1, 1);
                GameData.entities[this.entityIndex].sprite.draw(graphics, this.x, this.y + this.bobOffset, this.animFrame, 0, 1, 1);
                GameData.entities[this.entityIndex].sprite.draw(graphics, this.x, this.y + this.bobOffset, this.animFrame, 2, -1, 1);
                GameData.entities[this.entityIndex].sprite.draw(graphics, this.x, this.y, 1, 0, 1, 1);
                GameData.entities[this.entityIndex].sprite.draw(graphics, this.x, this.y, 1, 0, -1, 1);
                GameData.entities[this.entityIndex].sprite.draw(graphics, this.x, this.y, this.leftFrame, 0, 1, 1);
                GameData.entities[this.entityIndex].sprite.draw(graphics, this.x, this.y, this.rightFrame, 2, -1, 1);
                if (this.backEffects != null) {
                    for (int j = 0; j < this.backEffects.size(); ++j) {
                        ((Effect)this.backEffects.elementAt(j)).draw(graphics, this.x, this.y);
                    }
                }
            }
        }
        // Particles are still painted after phase reaches 15 and when the sprite is missing.
        this.paintSprites(graphics);
    }
    
    public void onPhaseEnd() {
    }
    
    public void onLeave() {
    }
    
    public void enterScene(final Actor actor) {
        super.enterScene(actor);
    }
    
    private void paintSprites(final Graphics graphics) {
        for (int size = this.sprites.size(), i = 0; i < size; ++i) {
            final Particle particle = (Particle)this.sprites.elementAt(i);
            if (particle != null) {
                particle.draw(graphics);
            }
        }
    }
    
    private void updateSprites() {
        for (int i = 0; i < this.sprites.size(); ++i) {
            final Particle particle = (Particle)this.sprites.elementAt(i);
            if (particle != null) {
                particle.update();
                if (particle.expired) {
                    this.sprites.removeElement(particle);
                    // Stepping back keeps the element that slid into slot i from being skipped
                    // after the removal.
                    --i;
                    if (this.sprites.size() == 0) {
                        // Only a removal sets done; an empty list that never had an expiry leaves
                        // done unchanged.
                        this.done = true;
                    }
                }
            }
        }
    }
    
    private void spawnSprite() {
        if (this.phase < 15) {
            ++this.phase;
            if (this.phase == 15) {
                this.onPhaseEnd();
            }
            // nextInt() % 25 lies in -24..24 and % 35 in -34..34, so before scaling the spawn
            // point is x-36..x+12 and y-64..y+4.
            final Random random = new Random(System.currentTimeMillis());
            this.sprites.addElement(new AnimatedSprite(this.x - 12 + BattleScreen.scale(random.nextInt() % 25), this.y - 30 + BattleScreen.scale(random.nextInt() % 35), 0));
        }
    }
    
    public void onPress(final int n, final int n2) {
        this.state = 5;
    }
    
    public void paintHint(final Graphics graphics, final int n, final int n2) {
        if (this.showHint != 0 && GameData.entities[this.entityIndex].sprite != null) {
            GameData.entities[this.entityIndex].sprite.draw(graphics, n, n2, 4, 0, 1, 1);
        }
    }
    
    public void update() {
        this.updateBase();
        this.entityIndex = 39;
        this.updateSprites();
        if (this.blinkToggle != 0L) {
            // Adds -1, then 0, then 1 over three frames; after that the burst waits for the next
            // frame count that is a multiple of 10.
            this.spin += this.subPhase;
            ++this.subPhase;
            if (this.subPhase > 1) {
                this.subPhase = -1;
                this.blinkToggle = 0L;
            }
        }
        else if (Game.frameCount % 10 == 0) {
            this.blinkToggle = 1L;
        }
        switch (this.state) {
            case 0: {
                this.animFrame = 4;
                this.pose = 0;
                break;
            }
            case 2: {
                this.animFrame = 4;
                if (++this.animTick > 6) {
                    this.animTick = 0;
                }
                this.pose = 0;
                break;
            }
            case 3: {
                if (this.variant == 1) {
                    this.animFrame = 4;
                }
                else {
                    this.animFrame = 5;
                }
                if (++this.animTick > 6) {
                    if (this.animTick > 15) {
                        this.animTick = 0;
                        this.state = 2;
                    }
                    break;
                }
                if (this.animTick == 2 && this.callback != null) {
                    this.callback.invoke(this);
                    break;
                }
                break;
            }
            case 5: {
                this.animFrame = 4;
                this.pose = 2;
                ++this.animTick;
                // Position moves by the current velocity, then the velocity is halved by a right
                // shift. A velocity of 8 runs 4, 2, 1, 0, while -3 runs -2, -1 and stays at -1,
                // because >> rounds toward negative infinity.
                this.x += this.velX;
                this.y += this.velY;
                this.velX >>= 1;
                this.velY >>= 1;
                // Called every update in state 5, so particles appear one per frame until phase
                // reaches 15.
                this.spawnSprite();
                break;
            }
        }
        if (this.flashTimer != -1) {
            ++this.flashTimer;
            if (this.flashTimer >= 8) {
                this.flashTimer = -1;
            }
            // This branch has an empty body and changes nothing.
            if (this.flashTimer < 8 && this.flashTimer % 2 == 1) {}
        }
        if (this.leftCooldown > 0 && --this.leftCooldown == 0) {
            this.rightFrame = 2;
            this.showRewards(-1);
        }
        if (this.rightCooldown > 0 && --this.rightCooldown == 0) {
            this.leftFrame = 2;
            this.showRewards(1);
        }
    }
    
    private void showRewards(final int n) {
        for (int i = 0; i < this.rewards.size(); ++i) {
            final BattleSprite battleSprite = (BattleSprite)this.rewards.elementAt(i);
            // With n = -1 the text sits 40 px left of the object, with n = 1 40 px right; the
            // effect of kind 14 is placed 50 px out and 30 px up.
            final FloatingText floatingText = new FloatingText(this.x + n * 40, this.y + 30, battleSprite, 1, true);
            if (battleSprite.damage != 0) {
                floatingText.texts[0] = new StringBuffer().append("-").append(battleSprite.damage).toString();
            }
            this.effectLayer.addEffect(this.x + n * 50, this.y - 30, 14);
            this.effectLayer.items.addElement(floatingText);
        }
    }
    
    public void start(final Vector rewards, final byte b) {
        // Clears whichever vector is held now, which can be one a previous start call passed in.
        this.rewards.removeAllElements();
        this.state = 3;
        this.velY = 0;
        this.velX = 0;
        this.animTick = 0;
        this.flashTimer = 0;
        final int nextRandom = GameData.nextRandom(2);
        this.variant = 0;
        if (this.variant == 1) {
            // Raising leftFrame arms rightCooldown, whose expiry restores leftFrame and shows the
            // rewards, and the same holds mirrored for rightFrame.
            if (nextRandom == 0 && this.leftFrame != 3) {
                this.leftFrame = 3;
                this.rightCooldown = 10;
                this.rewards = rewards;
            }
            else {
                this.rightFrame = 3;
                this.leftCooldown = 10;
                this.rewards = rewards;
            }
        }
        else {
            this.pose = 1;
            // Each reward gets a RewardFly from its own position to this object, carrying its
            // damage value.
            for (int i = 0; i < rewards.size(); ++i) {
                final BattleSprite battleSprite = (BattleSprite)rewards.elementAt(i);
                this.effectLayer.items.addElement(new RewardFly(battleSprite.x, battleSprite.y, this.x, this.y, battleSprite.damage));
            }
        }
    }
    
    public void enterBattle(final BattleInfo battleInfo) {
        super.enterBattle(battleInfo);
        GameData.entities[this.entityIndex].delay = 50;
        // Gives the sprite check in paintScene a 10-second wait before its first refresh request.
        this.deadline = System.currentTimeMillis() + 10000L;
        this.hp = 100;
    }
}

/*
 * Animates a boss unit as a state machine that update steps once per tick. States 0 and 2 loop the
 * idle and attack frames, state 3 plays a skill animation and then resolves it on the stored
 * targets, and states 4 and 5 hold fixed frames. Frame numbers come from tables indexed first by
 * direction and then by step. A private list of AnimatedSprite effects is advanced in update and
 * drawn in paint. start sets the targets and mode and enters state 3.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BossSprite extends Pokemon {
    /**
     * AnimatedSprite instances added by spawnEffect; updateEffects advances each one until it is
     * finished and then removes it, and paintEffects draws them.
     */
    Vector effects = new Vector();
    /**
     * Npc targets handed in by start; the vector itself is stored, not copied, and is read when
     * the skill animation completes.
     */
    Vector targets = new Vector();

    /**
     * Rows are chosen by direction and columns by frameIndex; each frame number repeats four
     * times, so the image changes every four ticks, and direction 1 uses frames 5 and 6 instead of
     * 1 and 2.
     */
    byte[][] attackFrames = new byte[][]{{1, 1, 1, 1, 2, 2, 2, 2}, {5, 5, 5, 5, 6, 6, 6, 6}, {1, 1, 1, 1, 2, 2, 2, 2}, {1, 1, 1, 1, 2, 2, 2, 2}};
    /**
     * Six steps of a single frame (3, or 7 for direction 1); the row length sets how many ticks
     * state 3 lasts before the skill resolves.
     */
    byte[][] skillFrames = new byte[][]{{3, 3, 3, 3, 3, 3}, {7, 7, 7, 7, 7, 7}, {3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3}};
    /**
     * Idle loop of ten steps at five ticks per frame; unlike the other two tables it has a fifth
     * row.
     */
    byte[][] idleFrames = new byte[][]{{0, 0, 0, 0, 0, 1, 1, 1, 1, 1}, {5, 5, 5, 5, 5, 6, 6, 6, 6, 6}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1}};
    /**
     * Number of effects spawnEffect has added; once it reaches 15, no more are added.
     */
    byte spawnCount = 0;
    /**
     * Set by start: 0 makes the finished skill add hit effects, 1 does nothing at that point, and
     * any other value applies each target's pending damage.
     */
    private byte mode;

    /**
     * While alive and with the sprite image loaded, draws the shadow, the back effects, the
     * current frame and the front effects in that order, so later ones appear on top; spawned
     * effects are drawn whenever the boss is alive, and paintOverlay runs even when dead.
     */
    public void paint(Graphics g) {
        if (this.skipPaint(g)) {
            return;
        }

        if (!this.dead) {
            // The frame below is the row frame * frameHeight of a vertical strip, mirrored when
            // direction is 3, and anchor 33 puts x,y at its bottom centre.
            if (ImageAssets.monsterSprites[this.templateId] != null && ImageAssets.monsterSprites[this.templateId].image != null) {
                // Anchor 3 centres the shadow on a point 5 px above the feet.
                g.drawImage(ImageAssets.shadowImage, this.x, this.y - 5, 3);
                if (this.backEffects != null) {
                    for (int i1 = 0; i1 < this.backEffects.size(); ++i1) {
                        ((Effect) this.backEffects.elementAt(i1)).paint(g, this.x, this.y);
                    }
                }


                // Draw sprite frame
                g.drawRegion(ImageAssets.monsterSprites[this.templateId].image, 0, this.frame * ImageAssets.monsterSprites[this.templateId].frameHeight, ImageAssets.monsterSprites[this.templateId].frameWidth,
                        ImageAssets.monsterSprites[this.templateId].frameHeight, (this.direction == 3) ? 2 : 0, this.x, this.y, 33);

                if (this.frontEffects != null) {
                    for (int i1 = 0; i1 < this.frontEffects.size(); ++i1) {
                        ((Effect) this.frontEffects.elementAt(i1)).paint(g, this.x, this.y);
                    }
                }
            }

            this.paintEffects(g);
        }

        super.paintOverlay(g);
    }

    /**
     * Draws a thumbnail from the top half of frame 0, shifted left by offsetX and up 20 px, then
     * the 16 px type icon picked by typeIconFrames[typeIndex]; any exception is logged rather than
     * thrown.
     */
    public void paintMonsterFrame(Graphics g, int x, int y) {
        try {
            if (ImageAssets.monsterSprites[templateId] != null) {
                if (ImageAssets.monsterSprites[templateId].image != null) {
                    int x1 = x;
                    int y1 = y;
                    g.drawRegion(ImageAssets.monsterSprites[templateId].image, 0, 0, ImageAssets.monsterSprites[templateId].frameWidth, ImageAssets.monsterSprites[templateId].frameHeight / 2, 0, x1 - ImageAssets.monsterSprites[templateId].offsetX, y1 - 20, 0);
                    g.drawRegion(ImageAssets.typeIcons, 16 * typeIconFrames[this.typeIndex], 0, 16, 16, 0, x1 - 7 - 8, y1 + 3, 20);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ConnectionLog.log(" loi tai paaintCorner monter");
        }

    }

    public void onEnter() {
    }

    public void onInput(Actor actor) {
        super.onInput(actor);
    }

    private void paintEffects(Graphics g) {
        int size = this.effects.size();

        for (int i = 0; i < size; ++i) {
            AnimatedSprite effect = (AnimatedSprite) this.effects.elementAt(i);
            // Null entries are skipped.
            if (effect != null) {
                effect.draw(g);
            }
        }

    }

    /**
     * Advances every effect by one frame and drops the finished ones; effectsFinished is set when
     * the last one is removed.
     */
    private void updateEffects() {
        for (int i = 0; i < this.effects.size(); ++i) {
            AnimatedSprite effect = (AnimatedSprite) this.effects.elementAt(i);
            if (effect != null) {
                effect.advanceFrame();
                if (effect.finished) {
                    this.effects.removeElement(effect);
                    // Removal shifts later elements down by one, so the index steps back to visit
                    // the element now at i. Example: removing index 2 of 4 moves the old index 3
                    // to 2, which the next pass reads.
                    --i;
                    if (this.effects.size() == 0) {
                        this.effectsFinished = true;
                    }
                }
            }
        }

    }

    /**
     * The coordinates are not used; it only switches to state 5, where each tick holds frame 3 and
     * spawns another effect.
     */
    public void setAttackMode(int targetX, int targetY) {
        this.state = 5;
    }

    private void spawnEffect() {
        if (this.spawnCount < 15) {
            ++this.spawnCount;
            // A new clock-seeded Random is made on each call; nextInt() % 25 and % 35 range over
            // -24..24 and -34..34 before going through GameWorld.abs and being added to x - 12 and
            // y - 30.
            Random r = new Random(System.currentTimeMillis());
            this.effects.addElement(new AnimatedSprite(this.x - 12 + GameWorld.abs(r.nextInt() % 25), this.y - 30 + GameWorld.abs(r.nextInt() % 35), 0));
        }

    }

    /**
     * Effects advance before preUpdate and the state step, and postUpdate runs after the switch;
     * states not listed leave frame unchanged.
     */
    public void update() {
        this.updateEffects();
        this.preUpdate();
        switch (this.state) {
            case 0:
                ++this.frameIndex;
                // Wraps to 0 after the last step, so the idle animation loops.
                if (this.frameIndex > this.idleFrames[this.direction].length - 1) {
                    this.frameIndex = 0;
                }
                this.frame = this.idleFrames[this.direction][this.frameIndex];
                break;
            case 2:
                ++this.frameIndex;
                if (this.frameIndex > this.attackFrames[this.direction].length - 1) {
                    this.frameIndex = 0;
                }

                this.frame = this.attackFrames[this.direction][this.frameIndex];
                if (!this.dead) {
                    // performAttack runs on every attack tick while the boss is alive.
                    this.performAttack();
                }
                break;
            case 3:
                ++this.frameIndex;
                // Starting from frameIndex 0, the bursts fire on steps 3 and 6, five of them at
                // fixed offsets around the body.
                if (this.frameIndex % 3 == 0) {
                    EffectLayer.addBurst(this.x - 20, this.y - 14, 30);
                    EffectLayer.addBurst(this.x + 20, this.y - 14, 30);
                    EffectLayer.addBurst(this.x - 20, this.y - 4, 30);
                    EffectLayer.addBurst(this.x + 20, this.y - 4, 30);
                    EffectLayer.addBurst(this.x, this.y + 4, 30);
                }

                // With six skill steps, the tick that raises frameIndex to 6 resolves the skill:
                // frameIndex returns to 0, the targets are handled according to mode, and state 2
                // runs from the next tick.
                if (this.frameIndex > this.skillFrames[this.direction].length - 1) {
                    this.frameIndex = 0;
                    if (this.mode == 0) {
                        for (int i = 0; i < this.targets.size(); ++i) {
                            Npc target = (Npc) this.targets.elementAt(i);
                            // Mode 0 only hands each target to the scene's hit effect; no damage
                            // is applied here.
                            GameContext.scene.addHitEffect(this, target, 4, 52);
                        }
                    } else if (this.mode != 1) {
                        for (int i = 0; i < this.targets.size(); ++i) {
                            Npc target = (Npc) this.targets.elementAt(i);
                            if (target != null) {
                                // The amount is read before applyDamage is called and is shown as
                                // "-amount" above the target's head offset, followed by 15
                                // scattered particles.
                                int damage = target.pendingDamage;
                                target.applyDamage();
                                GameContext.scene.showFloatingText("-" + damage, 0, target.x + 0, target.y + target.headOffset - 15, 1, -2);
                                for (int p = 0; p < 15; ++p) {
                                    EffectLayer.addParticle(target.x - 12 + GameWorld.abs(Npc.random.nextInt() % 25), target.y - 30 + GameWorld.abs(Npc.random.nextInt() % 35), 33);
                                }
                            }
                        }
                    }

                    this.state = 2;
                }

                // Because frameIndex was just reset, the resolving tick shows step 0 of the skill
                // table.
                this.frame = this.skillFrames[this.direction][this.frameIndex];
                break;
            case 4:
                // State 4 holds one still frame: 7 for direction 1, otherwise 3.
                if (this.direction != 1) {
                    this.frame = 3;
                } else {
                    this.frame = 7;
                }
                break;
            case 5:
                this.frame = 3;
                this.spawnEffect();
                break;
        }

        this.postUpdate();
    }

    /**
     * Starts the skill by storing the targets and mode, resetting the attack counters and
     * frameIndex, and entering state 3, which resolves six ticks later.
     */
    public void start(Vector targets, byte mode) {
        this.targets = targets;
        this.state = 3;
        this.attackTimer = 0;
        this.attackStep = 0;
        this.frameIndex = 0;
        this.mode = mode;
    }

    public void onSpriteEvent(BattleInfo info) {
        super.onSpriteEvent(info);
    }
}

/*
 * Drives a monster that wanders around a home point, walks toward goals or targets, plays queued
 * attacks against a vector of actors, and respawns at home after dying. update() is the per-tick
 * driver. It advances the animation counter kind, loads sprite data on demand, then runs a state
 * switch. In that switch, state 0 idles and picks wander steps, states 2, 6 and 7 move, state 3
 * works through the targets queue, state 4 waits for the animation to end, state 5 removes the
 * creature, and state 8 waits to respawn. enterVectorBehavior() fills targets and enters state 3,
 * and update() drains that vector, calling performAction() for action modes above 2. paint() draws
 * the Frame chosen by facing2 between the debuff and buff effects.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Creature extends Monster{

    /**
     * Frame objects taken from Assets.R[...].b(). Element 0 sets the animation length in update(),
     * and element facing2 is the one drawn in paint(). It stays empty until the resource exists.
     */
    public Vector frames;
    /**
     * Set from the constructor argument; elapsed() tests it against the range 95 to 112.
     */
    short resourceIndex;
    /**
     * Chosen by enterVectorBehavior(). In state 3, modes 0 and 2 take the area branch, mode 1 the
     * projectile branch, and values above 2 are handled in performAction().
     */
    private byte actionMode;
    Image[] images;
    byte pendingState;
    /**
     * Actors for the current action; state 3 reads from the front and removes consumed entries, so
     * its size decides when the action ends.
     */
    Vector targets;
    /**
     * Index into frames for drawing: 0 or 1 from the vertical comparison in
     * turnToward()/setGoal(), or 0 to 2 from updateFacing() when more than two frames exist.
     */
    byte facing2;
    byte sideFacing;
    /**
     * Per-direction launch offsets indexed by width (0 to 3), added to the per-shot spread offsets
     * indexed 0 to 7. For example, width 3 and shot 1 give x + 8 + 20 and y - 10 + 0.
     */
    byte[] dirOffsetX;
    byte[] dirOffsetY;
    byte[] spreadOffsetX;
    byte[] spreadOffsetY;
    /**
     * These ten constants take the values 3 to 12, the same numbers as the cases of
     * performAction(), which switches on literals rather than these fields.
     */
    public final byte pickupKind;
    public final byte dropKind;
    public final byte throwKind;
    public final byte cannonKind;
    public final byte spitKind;
    public final byte sweepKind;
    public final byte burstKind;
    public final byte summonKind;
    public final byte shieldKind;
    public final byte fanKind;
    /**
     * Strength and level passed to GameWorld.a for every target in group mode; power starts at -1
     * until setPower() is called.
     */
    short power;
    byte effectLevel;
    public boolean groupMode;

    /**
     * The random width (0 to 3) and idleLimit here match the reset done on respawn in state 8. If
     * Assets.R[resId] is still null, frames stays empty and update() keeps calling reloadFrames()
     * until it fills.
     */
    public Creature(int resId) {
        this.images = new Image[2];
        this.pendingState = 0;
        this.targets = new Vector();
        this.facing2 = 0;
        this.sideFacing = 0;
        this.dirOffsetX = new byte[]{-2, 2, -8, 8};
        this.dirOffsetY = new byte[]{-10, -30, -10, -10};
        this.spreadOffsetX = new byte[]{0, 20, 20, 0, 0, 20, 20, 20, 20};
        this.spreadOffsetY = new byte[]{0, 0, 0, 20, 20, 20, 20, 20, 20};
        this.pickupKind = 3;
        this.dropKind = 4;
        this.throwKind = 5;
        this.cannonKind = 6;
        this.spitKind = 7;
        this.sweepKind = 8;
        this.burstKind = 9;
        this.summonKind = 10;
        this.shieldKind = 11;
        this.fanKind = 12;
        this.power = -1;
        this.effectLevel = 0;
        this.groupMode = false;
        this.frames = new Vector();
        this.dashing = false;
        this.width = (short)(byte)random.nextInt(4);
        this.idleLimit = Assets.a(10, 20);
        this.state = 0;
        this.idleTicks = 0;
        this.knockY2 = 0;
        this.knockX2 = 0;
        this.animTick = 0;
        this.resourceIndex = (short) resId;
        if (Assets.R[resId] != null) {
            this.frames = Assets.R[resId].b();
        }
    }

    /**
     * Returns early when drawFull() handles the drawing, when no frames are loaded, or when the
     * chosen Frame is null. Debuffs are drawn under the body and buffs over it.
     */
    public void paint(final Graphics g) {
        if (this.drawFull(g)) {
            return;
        }
        if (this.frames.size() == 0) {
            return;
        }
        // facing2 must be a valid index; updateFacing() only sets 2 when more than two frames
        // exist.
        final Frame frame = (Frame) this.frames.elementAt(this.facing2);
        if (frame == null) {
            return;
        }
        if (this.debuffs != null) {
            for (int i = 0; i < this.debuffs.size(); ++i) {
                ((Effect3) this.debuffs.elementAt(i)).a(g, this.x, this.y);
            }
        }
        // frame.a(kind, state) picks the step of the current animation, so paint follows the
        // counter advanced in update().
        frame.a(g, frame.a(this.kind, this.state), this.x, this.y, this.sideFacing, Assets.R[this.spriteId].c(this.facing2));
        if (this.buffs != null) {
            for (int j = 0; j < this.buffs.size(); ++j) {
                ((Effect3) this.buffs.elementAt(j)).a(g, this.x, this.y);
            }
        }
    }

    public void drawLabel(final Graphics graphics, final int x, final int y) {
    }

    /**
     * Inclusive range check. For example, 95 and 112 give true and 113 gives false. In state 3, a
     * true result keeps modes 0 and 2 out of the area-attack branch.
     */
    public boolean elapsed() {
        return this.resourceIndex >= 95 && this.resourceIndex <= 112;
    }

    public void paintOverlay(final Graphics graphics) {
        super.paintOverlay(graphics);
    }

    /**
     * Does nothing until the sprite resource exists or when its d is 4. Otherwise it sets the
     * vertical row and horizontal mirror from positions and takes width from MathUtil.b, which
     * updateFacing() then remaps. For example, self at (100,50) and actor at (60,80) gives facing2
     * 0 (50 > 80 is false) and sideFacing 0 (100 - 60 > 0).
     */
    public void turnToward(final Actor actor) {
        if (Assets.R[this.spriteId] == null) {
            return;
        }
        if (Assets.R[this.spriteId].d == 4) {
            return;
        }
        this.facing2 = (byte) ((this.y > actor.y) ? 1 : 0);
        this.sideFacing = (byte) ((this.x - actor.x > 0) ? 0 : 2);
        this.width = MathUtil.b(this, actor);
        this.updateFacing();
    }

    @Override
    public void update() {
        // The order matters: kind is advanced before the state switch, so the frame checks in
        // states 3 and 4 see this tick's step.
        this.updateEffects();
        Frame frame = null;
        if (this.frames.size() > 0) {
            frame = (Frame) this.frames.elementAt(0);
            // kind wraps modulo the length of the current state's animation. With length 10, kind
            // 9 becomes 0. Actions trigger at length - 7 and finish at length - 1.
            this.kind = (byte) ((this.kind + 1) % frame.a(this.state).a.length);
            // A dead or removed creature with a respawn delay other than -1 is moved into state 8
            // once. The state != 8 test keeps it from being reset every tick.
            if ((this.removed || this.hp <= 0) && this.respawnDelay != -1 && this.state != 8) {
                this.state = 8;
            }
        } else {
            this.reloadFrames();
        }
        // While not initialized, a sync for syncId is requested again every 15 seconds.
        if (!this.initialized && System.currentTimeMillis() - this.lastSyncTime > 15000L) {
            this.lastSyncTime = System.currentTimeMillis();
            Game.s.cI.c(this.syncId);
        }
        // A missing sprite resource is requested from GameClient at most once per 10 seconds. Once
        // it exists, it is applied a single time, and its e becomes height (also the wander step
        // size below) and its f becomes anchorY.
        if (Assets.R != null) {
            if (Assets.R[this.spriteId] == null) {
                if (!this.loaded && System.currentTimeMillis() > this.retryAt) {
                    this.loaded = false;
                    GameClient.a().c(0, this.spriteId);
                    this.retryAt = System.currentTimeMillis() + 10000L;
                }
            } else if (!this.loaded) {
                this.a(this.spriteId);
                this.loaded = true;
                this.height = (short)Assets.R[this.spriteId].e;
                this.anchorY = (short)Assets.R[this.spriteId].f;

                if (Assets.R[this.spriteId].c == null) {
                    Assets.R[this.spriteId].c();
                }
            }
        }
        if (this.invulnerable && System.currentTimeMillis() > this.invulnerableUntil) {
            this.invulnerable = false;
        }
        this.onEnter();
        // When hurtTimer reaches zero, facing is clamped to at least 0. hp then drops to it if
        // higher, or is set to it when facing is 0, and zero hp enters state 4. For example, hp 50
        // and facing 30 give hp 30, while hp 20 and facing 30 leave hp unchanged.
        if (this.hurtTimer > 0) {
            --this.hurtTimer;
            if (this.hurtTimer == 0) {
                if (this.facing < 0) {
                    this.facing = 0;
                }
                if (this.hp > this.facing || this.facing == 0) {
                    this.hp = this.facing;
                }
                if (this.hp == 0) {
                    this.state = 4;
                }
            }
        }
        this.tickDecay();
        switch (this.state) {
            case 0: {
                ++this.idleTicks;
                // Wandering starts only after idleLimit ticks with no chase target, inside a box
                // of wanderRadius around (homeX, homeY).
                if (this.idleTicks > this.idleLimit && this.chaseTargetId == -1) {
                    final short limitX = (short) (this.homeX - this.wanderRadius);
                    final short maxX = (short) (this.homeX + this.wanderRadius);
                    final short limitZ = (short) (this.homeY - this.wanderRadius);
                    final short maxZ = (short) (this.homeY + this.wanderRadius);
                    byte facing2 = (byte) Actor.random.nextInt(4);
                    // avoid repeating the previous wander direction
                    if (this.lastDir != -100) {
                        // A repeat is swapped for the opposite direction on the same axis (2 and
                        // 3, 0 and 1); lastDir -100 means there is no previous direction.
                        if (this.lastDir == facing2) {
                            if (facing2 == 2) {
                                facing2 = 3;
                            } else if (facing2 == 3) {
                                facing2 = 2;
                            } else if (facing2 == 1) {
                                facing2 = 0;
                            } else if (facing2 == 0) {
                                facing2 = 1;
                            }
                        }
                    }
                    // Directions 2 and 3 step by -height or +height in x, and directions 1 and 0
                    // step by -height or +height in y. Within 32 of the box edge the step
                    // reverses. For example, homeX 200, radius 100, x 110 and direction 2 give
                    // limitX 100; |110 - 100| = 10 < 32, so the direction becomes 3.
                    if (facing2 == 2) {
                        this.stepX = (byte) (-this.height);
                        this.stepY = 0;
                        if (Math.abs(this.x - limitX) < 32) {
                            facing2 = 3;
                            this.stepX = (byte) this.height;
                        }
                    } else if (facing2 == 3) {
                        this.stepX = (byte) this.height;
                        this.stepY = 0;
                        if (Math.abs(this.x - maxX) < 32) {
                            facing2 = 2;
                            this.stepX = (byte) (-this.height);
                        }
                    } else if (facing2 == 1) {
                        this.stepX = 0;
                        this.stepY = (byte) (-this.height);
                        if (Math.abs(this.y - limitZ) < 32) {
                            facing2 = 0;
                            this.stepY = (byte) this.height;
                        }
                    } else if (facing2 == 0) {
                        this.stepX = 0;
                        this.stepY = (byte) this.height;
                        if (Math.abs(this.y - maxZ) < 32) {
                            facing2 = 1;
                            this.stepY = (byte) (-this.height);
                        }
                    }
                    // The chosen direction is kept in width so the next idle reset can store it in
                    // lastDir.
                    this.width = (short) facing2;
                    this.state = 2;
                    this.idleTicks = 0;
                    break;
                }
                break;
            }
            case 2:
            case 6:
            case 7: {
                if (this.dead) {
                    break;
                }
                // A chase target overrides everything. Otherwise state 7 heads home, state 2 calls
                // followTarget(), and only state 6 reaches the target logic below.
                if (this.chaseTargetId > -1) {
                    this.followTarget();
                    break;
                }
                if (this.state == 7) {
                    this.moveTo(this.homeX, this.homeY);
                    break;
                }
                if (this.state == 2) {
                    this.followTarget();
                    break;
                }
                // With no target, the creature goes back to idle with a fresh idleLimit, and its
                // last direction is remembered so the next wander avoids it.
                if (this.target == null) {
                    this.animTick = 0;
                    this.knockX2 = 0;
                    this.knockY2 = 0;
                    this.state = 0;
                    this.idleLimit = Assets.a(10, 20);
                    this.stepY = 0;
                    this.stepX = 0;
                    this.lastDir = this.width;
                    break;
                }
                // Moves toward a path point while farther than reachDist on either axis; within
                // reach on both axes it stops.
                if (this.target == null || Math.abs(this.x - this.target.x) > this.reachDist || Math.abs(this.y - this.target.y) > this.reachDist) {
                    final int[] pathPoint = this.findPathPoint(this.target);
                    this.moveTo(pathPoint[0], pathPoint[1]);
                    break;
                }
                this.stepY = 0;
                this.stepX = 0;
                break;
            }
            case 3: {
                // return, not break, so the dash-expiry and selection checks at the end of
                // update() are skipped on this tick.
                if (this.targets.size() == 0) {
                    this.state = 0;
                    return;
                }
                if (frame == null) {
                    break;
                }
                // In each per-sprite branch the effect fires on the step length - 7 (step 13 for a
                // 20-step animation), and the state ends at the last step once targets is empty.
                if (!this.groupMode) {
                    if (this.spriteId == 117) {
                        if (this.targets.size() > 0) {
                            final Actor actor = (Actor) this.targets.elementAt(0);
                            this.turnToward(actor);
                            if (this.kind == frame.a(this.state).a.length - 7) {
                                if (this.actionMode == 1) {
                                    Game.s.b(7, this, actor, this.x, this.y, actor.spawnX, (byte) 0, 18);
                                } else {
                                    Game.s.b(this.x, this.y, 0, this.targets);
                                }
                                // One target is consumed per trigger; the others are handled on
                                // later loops of the animation, since kind wraps.
                                this.targets.removeElementAt(0);
                            }
                        }
                        if (this.targets.size() == 0 && this.kind == frame.a(this.state).a.length - 1) {
                            this.state = 0;
                        }
                    } else if (this.spriteId == 116) {
                        if (this.targets.size() > 0) {
                            final Actor actor2 = (Actor) this.targets.elementAt(0);
                            this.turnToward(actor2);
                            if (this.kind == frame.a(this.state).a.length - 7) {
                                actor2.startStun();
                                if (this.actionMode == 1) {
                                    Game.s.a(9, this, actor2, this.x, this.y, actor2.spawnX, (byte) 0);
                                } else if (this.actionMode == 0) {
                                    // Eight shots, each offset by the direction offset plus its
                                    // spread offset and aimed with
                                    // MultiHitSkill.angleTable[width][i].
                                    for (int i = 0; i < 8; ++i) {
                                        Game.s.a(10, this, actor2, this.x + this.dirOffsetX[this.width] + this.spreadOffsetX[i], this.y + this.dirOffsetY[this.width] + this.spreadOffsetY[i], actor2.spawnX, (byte) 0, MultiHitSkill.angleTable[this.width][i]);
                                    }
                                } else {
                                    final DamageNumber damageNumber = new DamageNumber(actor2.x, actor2.y, actor2.spawnX);
                                    EffectList.bgList.addElement(damageNumber);
                                }
                                this.targets.removeElementAt(0);
                            }
                        }
                        if (this.targets.size() == 0 && this.kind == frame.a(this.state).a.length - 1) {
                            this.state = 0;
                        }
                    } else if (!this.elapsed() && (this.actionMode == 0 || this.actionMode == 2)) {
                        this.turnToward((Actor) this.targets.elementAt(0));
                        if (this.kind == frame.a(this.state).a.length - 7 && this.width != 2) {
                            if (this.width == 3) {
                                Game.s.a(this.x + 50, this.y, GameWorld.t, this.targets);
                            } else if (this.width == 1) {
                                Game.s.a(this.x, this.y - 50, GameWorld.t, this.targets);
                            } else if (this.width == 0) {
                                Game.s.a(this.x, this.y + 50, GameWorld.t, this.targets);
                            }
                        }
                        if (this.kind == frame.a(this.state).a.length - 1) {
                            this.state = 0;
                        }
                    } else if (this.actionMode == 1) {
                        if (this.targets.size() > 0) {
                            final Actor actor3 = (Actor) this.targets.elementAt(0);
                            this.turnToward(actor3);
                            if (this.kind == frame.a(this.state).a.length - 7) {
                                actor3.startStun();
                                if (this.spriteId == 115) {
                                    Game.s.b(14, this, actor3, this.x, this.y - 15, actor3.spawnX, (byte) 0, 14);
                                } else {
                                    Game.s.b(13, this, actor3, this.x, this.y - 15, actor3.spawnX, (byte) 0, 13);
                                }
                                this.targets.removeElementAt(0);
                            }
                        }
                        if (this.targets.size() == 0 && this.kind == frame.a(this.state).a.length - 1) {
                            this.state = 0;
                        }
                    }
                    // Runs after every non-group branch, but performAction() acts only when
                    // actionMode is above 2.
                    this.performAction(this.actionMode, frame);
                    break;
                }
                // In group mode every target gets GameWorld.a with power, 5000 ms and effectLevel
                // at the trigger step, and the whole queue is then cleared at once.
                if (this.targets.size() > 0) {
                    if (this.kind == frame.a(this.state).a.length - 7) {
                        for (int j = 0; j < this.targets.size(); ++j) {
                            final Actor actor4 = (Actor) this.targets.elementAt(j);
                            GameWorld.a(actor4, this.power, 5000L, 1, actor4.spawnX, this.effectLevel);
                        }
                        this.targets.removeAllElements();
                    }
                    if (this.targets.size() == 0 && this.kind == frame.a(this.state).a.length - 1) {
                        this.state = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (frame == null) {
                    break;
                }
                // The creature stays in state 4 until the animation reaches its last step, then
                // goes idle.
                if (this.kind == frame.a(this.state).a.length - 1) {
                    this.state = 0;
                    break;
                }
                break;
            }
            case 5: {
                // Marked removed and taken out of Game.s.cy, so it is no longer part of that list.
                this.removed = true;
                this.kind = 0;
                Game.s.cy.removeElement(this);
                break;
            }
            case 8: {
                // Game.s.y is released if it points here, but only while Game.s.cC.w is 0.
                if (Game.s.y != null && Game.s.y == this && Game.s.cC.w == 0) {
                    Game.s.y = null;
                }
                // respawn at home once the delay has passed
                if (this.respawnAt - System.currentTimeMillis() < 0L) {
                    // Repeats the constructor's reset, puts the creature back at home with hp
                    // restored from energy, and schedules the next respawnAt one respawnDelay
                    // later.
                    this.removed = false;
                    this.dashing = false;
                    this.width = (short)(byte)random.nextInt(4);
                    this.idleLimit = Assets.a(10, 20);
                    this.state = 0;
                    this.idleTicks = 0;
                    this.knockY2 = 0;
                    this.knockX2 = 0;
                    this.animTick = 0;
                    this.targetX = (this.x = this.homeX);
                    this.targetY = (this.y = this.homeY);
                    this.hp = this.energy;
                    Game.s.a(this.x, this.y);
                    this.respawnAt = System.currentTimeMillis() + this.respawnDelay;
                }
                break;
            }
        }
        // hitUntil is compared in seconds. When it has passed, a dashing creature is removed and
        // deactivated, with Game.s.a called at its position.
        if (this.dashing && this.hitUntil - System.currentTimeMillis() / 1000L <= 0L && !this.removed) {
            Game.s.a(this.x, this.y);
            this.removed = true;
            this.active = false;
        }
        // Game.s.y is cleared whenever this creature has no hp left.
        if (this.hp <= 0 && Game.s.y != null && Game.s.y == this) {
            Game.s.y = null;
        }
    }

    /**
     * Called each tick while frames is empty; it copies the frames only once Assets.R[spriteId]
     * exists.
     */
    private void reloadFrames() {
        if (Assets.R[this.spriteId] != null) {
            this.frames = Assets.R[this.spriteId].b();
        }
    }

    /**
     * Mode 2 is kept only for sprite 116; sprite 113 turns it into 1, and any other sprite into 0.
     * The caller's vector is stored as is and drained by update(). Resetting kind to 0 starts the
     * animation over, so the trigger step is counted from the start.
     */
    public void enterVectorBehavior(final Vector targets, byte mode) {
        if (this.spriteId != 116 && mode == 2) {
            if (this.spriteId == 113) {
                mode = 1;
            } else {
                mode = 0;
            }
        }
        this.targets = targets;
        this.state = 3;
        this.knockY2 = 0;
        this.knockX2 = 0;
        this.animTick = 0;
        this.kind = 0;
        this.actionMode = mode;
    }

    /**
     * Acts only while a chase target is set. A new goal turns the creature to face it, unless the
     * sprite's d is 4. State 3 is never overwritten; otherwise the state becomes 2, or 0 when the
     * goal equals the current position.
     */
    @Override
    public void setGoal(final short targetX, final short targetY) {
        if (this.chaseTargetId > -1) {
            if (this.state == 3 || this.x != targetX || this.y != targetY) {
                this.targetX = targetX;
                if (Assets.R[this.spriteId].d == 4) {
                    this.targetY = targetY;
                } else {
                    this.targetY = targetY;
                    this.facing2 = (byte) ((this.y > targetY) ? 1 : 0);
                    this.sideFacing = (byte) ((this.x - targetX > 0) ? 0 : 2);
                    this.updateFacing();
                }
                if (this.state != 3) {
                    this.state = 2;
                }
                if (this.state != 3 && this.x == this.targetX && this.y == this.targetY) {
                    this.state = 0;
                }
            } else {
                this.state = 0;
            }
        }
    }

    /**
     * Needs at least one target and an action above 2, and it faces the first target. Cases 3 and
     * default use the same frame-timed area logic, while cases 4 to 12 have no frame check and run
     * on every call that reaches them.
     */
    private void performAction(final int action, final Frame frame) {
        if (this.targets.size() > 0 && action > 2) {
            final Actor actor = (Actor) this.targets.elementAt(0);
            this.turnToward(actor);
            switch (action) {
                case 3: {
                    if (this.kind == frame.a(this.state).a.length - 7 && this.width != 2) {
                        if (this.width == 3) {
                            Game.s.a(this.x + 50, this.y, GameWorld.t, this.targets);
                        } else if (this.width == 1) {
                            Game.s.a(this.x, this.y - 50, GameWorld.t, this.targets);
                        } else if (this.width == 0) {
                            Game.s.a(this.x, this.y + 50, GameWorld.t, this.targets);
                        }
                    }
                    if (this.kind == frame.a(this.state).a.length - 1) {
                        this.state = 0;
                        break;
                    }
                    break;
                }
                case 4: {
                    Game.s.a(9, this, actor, this.x, this.y, actor.spawnX, (byte) 0);
                    break;
                }
                case 5: {
                    final DamageNumber damageNumber = new DamageNumber(actor.x, actor.y, actor.spawnX);
                    EffectList.bgList.addElement(damageNumber);
                    break;
                }
                case 6: {
                    // The same eight-shot spread as the sprite 116 branch in update().
                    for (int i = 0; i < 8; ++i) {
                        Game.s.a(10, this, actor, this.x + this.dirOffsetX[this.width] + this.spreadOffsetX[i], this.y + this.dirOffsetY[this.width] + this.spreadOffsetY[i], actor.spawnX, (byte) 0, MultiHitSkill.angleTable[this.width][i]);
                    }
                    break;
                }
                case 7: {
                    Game.s.b(7, this, actor, this.x, this.y, actor.spawnX, (byte) 0, 18);
                    break;
                }
                case 8: {
                    Game.s.b(this.x, this.y, 0, this.targets);
                    break;
                }
                case 9: {
                    for (int j = 0; j < this.targets.size(); ++j) {
                        final Actor actor2 = (Actor) this.targets.elementAt(j);
                        final MissileShot missileShot = new MissileShot(actor2.x, actor2.y, actor2.spawnX);
                        EffectList.bgList.addElement(missileShot);
                    }
                    break;
                }
                case 10: {
                    for (int k = 0; k < this.targets.size(); ++k) {
                        final Actor actor3 = (Actor) this.targets.elementAt(k);
                        // Three shots from different points above the creature per target, each
                        // followed by startLanding() on that target.
                        Game.s.b(7, this, actor3, this.x - 20, this.y - 50, actor3.spawnX, (byte) 2, 8);
                        Game.s.b(7, this, actor3, this.x, this.y - 30, actor3.spawnX, (byte) 2, 8);
                        Game.s.b(7, this, actor3, this.x - 20, this.y - 10, actor3.spawnX, (byte) 2, 8);
                        actor3.startLanding();
                    }
                    break;
                }
                case 11: {
                    for (int l = 0; l < this.targets.size(); ++l) {
                        final Actor actor4 = (Actor) this.targets.elementAt(l);
                        Game.s.a(this, actor4, 30);
                    }
                    break;
                }
                case 12: {
                    for (int i = 0; i < this.targets.size(); ++i) {
                        final Actor actor5 = (Actor) this.targets.elementAt(i);
                        // The i * 4 argument staggers the arrows; the third target (i = 2) gets 8.
                        EffectList.addBgItem(new ArrowShot(this.x, this.y, actor5.x, actor5.y, actor5, i * 4));
                    }
                    break;
                }
                default: {
                    if (this.kind == frame.a(this.state).a.length - 7 && this.width != 2) {
                        if (this.width == 3) {
                            Game.s.a(this.x + 50, this.y, GameWorld.t, this.targets);
                        } else if (this.width == 1) {
                            Game.s.a(this.x, this.y - 50, GameWorld.t, this.targets);
                        } else if (this.width == 0) {
                            Game.s.a(this.x, this.y + 50, GameWorld.t, this.targets);
                        }
                    }
                    if (this.kind == frame.a(this.state).a.length - 1) {
                        this.state = 0;
                        break;
                    }
                    break;
                }
            }
            if (this.targets.size() == 0 && this.kind == frame.a(this.state).a.length - 1) {
                this.state = 0;
            }
        }
    }

    public void setPower(final int value) {
        this.power = (short) value;
    }

    public void setEffectLevel(final int value) {
        this.effectLevel = (byte) value;
    }

    public void setGroupMode(final int value) {
        // Only the value 1 enables group mode; any other value disables it.
        this.groupMode = (value == 1);
    }

    /**
     * Only sprites with more than two frames are remapped. Width 3 maps to row 0 mirrored
     * (sideFacing 2), width 2 to row 0, width 0 to row 1 and width 1 to row 2. With fewer frames,
     * the values set by the caller stay.
     */
    public void updateFacing() {
        if (this.frames.size() > 2) {
            this.sideFacing = 0;
            if (this.width == 3) {
                this.sideFacing = 2;
                this.facing2 = 0;
            } else if (this.width == 2) {
                this.facing2 = 0;
            } else if (this.width == 0) {
                this.facing2 = 1;
            } else if (this.width == 1) {
                this.facing2 = 2;
            }
        }
    }
}

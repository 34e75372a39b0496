/*
 * Runs a sprite that follows a leader Sprite3 through a per-tick state machine driven by update().
 * State 0 wanders near home, 1 follows a trail of breadcrumbs, 2 walks to and strikes the vector
 * set by setFollowers, 3 walks back to the leader, 4 waits for the leader and 6 steps toward the
 * hero. After the state step, update copies the leader's position into home and target, so each
 * state method sees the previous tick's leader position. Drawing and frame counts come from a
 * MobSheet in the shared static spriteCache, keyed by typeId written as a decimal string. Any
 * exception in paint or update is swallowed for that call.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MobSprite extends Entity {
    /**
     * 0 means standing and 1 means walking; updateIdle switches between them.
     */
    protected byte moveState;
    protected byte prevState;
    /**
     * Position of the last breadcrumb added to path, used to space crumbs more than 40 apart.
     */
    protected int trailX;
    protected int trailY;
    /**
     * targetX and targetY are set to the leader's position at the end of each update.
     */
    protected int targetX;
    protected int waitCounter;
    protected int targetY;
    /**
     * Ticks since the idle walk or stand last changed, increased once per update.
     */
    protected int moveTimer;
    protected int wanderRange;
    protected int velX;
    protected int velY;
    /**
     * Also refreshed from the leader every tick, so idle wandering is bounded around the leader.
     */
    protected int homeX;
    protected int homeY;
    protected int senseRange;
    /**
     * Sway accumulator that moveTowardGoal moves by swayStep; starting from 0 with step 6, it
     * swings between 42 and -48.
     */
    public int bobOffset;
    public int mode;
    public int typeId;
    /**
     * Attack reach in updateFollow, measured from (x + stepSize, y + stepSize).
     */
    public short chaseDist;
    /**
     * Grows only for large sprites: +1 per approach tick up to 40, then +10 per attacking tick
     * while below 50, so at most 59. It falls by 3 per tick, to no lower than 0, while not
     * attacking, and is passed to MobSheet.draw.
     */
    public short rage;
    public short dropId;
    public byte frame;
    public byte animState;
    protected Sprite3 leader;
    boolean attacking;
    /**
     * Wrapped by updateFrame to the length of the current animation row.
     */
    byte frameIndex;
    int goalX;
    int goalY;
    /**
     * Counts ticks with an empty path in updateChase. It is cleared only when it passes 20, so
     * empty ticks add up across a chase.
     */
    int stuckCount;
    /**
     * hitValues and hitEffects are indexed in step with followers and must be at least as long.
     */
    public int[] hitValues;
    public int[] hitEffects;
    byte dropType;
    /**
     * byte array for mapping animation frames
     */
    public static byte[] faceMap = new byte[]{2, 1, 0, 2, 0, 1};
    /**
     * Hashtable for storing sprite data
     */
    public static Hashtable spriteCache = new Hashtable();
    protected final byte farRange = 80;
    protected final byte nearRange = 40;
    /**
     * Speed of sway motion
     */
    public int swayStep = 6;
    /**
     * Breadcrumbs as Stats points; the head is the current goal, and update removes it once the
     * sprite is within 10 of it.
     */
    protected Vector path = new Vector();
    private Vector followers = new Vector();
    byte dirRow = 0;
    /**
     * Flip transform used when drawing the overlay
     */
    byte dirFlip = 0;
    /**
     * Set once, on the first frame update with a sheet, to the length of attack row 3 for the
     * current dirRow.
     */
    public int frameCount = 0;
    /** Direction: 0 down (+y), 1 up, 2 left, 3 right. */
    public short facing;
    /** Step length, one less than the leader's height. */
    public short stepSize;
    /**
     * spriteWidth and spriteHeight are filled from the sheet on the first paint that finds them 0.
     */
    public int spriteWidth;
    public int spriteHeight;

    /**
     * Creates a new MobSprite with the given leader and sprite type
     */
    public MobSprite(Sprite3 leader, int typeId) {
        // The leader must be non-null. The sprite starts on the leader with stepSize set to the
        // leader's height minus 1 and wanderRange drawn from Game.randomBetween(200, 250).
        this.typeId = typeId;
        this.leader = leader;
        this.homeX = leader.x;
        this.homeY = leader.y;
        this.x = leader.x;
        this.y = leader.y;
        this.trailX = leader.x;
        this.trailY = leader.y;
        this.senseRange = 48;
        this.facing = 0;
        this.mode = 4;
        this.stepSize = (short) (leader.getHeight() - 1);
        this.state = 0;
        this.moveState = 0;
        this.animState = 0;
        this.chaseDist = 30;
        this.wanderRange = Game.randomBetween(200, 250);
        this.type = 12;
        this.height = leader.height;
    }

    /**
     * Sets the current state of this sprite
     */
    public void setState(byte state) {
        this.state = state;
    }

    /**
     * Paints this sprite on the given graphics context.
     * Draws the world image at the frame offset and, when an icon is
     * registered for the type, the layered overlay.
     */
    public void paint(Graphics g) {
        try {
            // A missing sheet skips drawing; the icon lookup below also needs the sheet.
            MobSheet data = (MobSheet) spriteCache.get(new StringBuffer().append(this.typeId).toString());
            if (data == null) return;
            if (data == null) return;

            byte anim = this.animState;
            // In state 2, an attacking sprite draws from row 3 in place of its animState row.
            if (this.state == 2 && this.attacking)
                anim = 3;
            short frameId = data.getLayerValue(this.frameIndex, anim, this.dirRow);
            byte[] layerOffset = data.getFrameOffset(frameId);

            if (this.isLarge()) {
                int drawX = this.x + layerOffset[0];
                int baseY = this.y + layerOffset[1];
                g.drawImage(GameWorld.worldImage, drawX, baseY, 0);
            } else {
                int baseY = this.x + layerOffset[0];
                int drawY = this.y + layerOffset[1];
                g.drawImage(GameWorld.worldImage, baseY, drawY, 0);
            }

            if (this.spriteWidth == 0 || this.spriteHeight == 0) {
                this.spriteWidth = data.getWidth();
                this.spriteHeight = data.getHeight();
            }
            // Pick the overlay icon for this type
            IconInfo info;
            // Icon ids are offset by type range: type 12 uses 8712, and type 301 uses 14401.
            if (this.typeId < 301) {
                info = IconCache.getIcon((short) (this.typeId + 8700));
            } else {
                info = IconCache.getIcon((short) (this.typeId + 14100));
            }
            if (info != null && info.image != null) {
                data.draw(g, data.getLayerValue(this.frameIndex, anim, this.dirRow), this.x, this.y, this.dirFlip, info.image, this.rage);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the cached sprite data's top offset is -5 or less.
     */
    public boolean isLarge() {
        MobSheet data = (MobSheet) spriteCache.get(new StringBuffer().append(this.typeId).toString());
        if (data != null && data.topOffset <= -5) {
            return true;
        }
        return false;
    }

    /**
     * IDLE state
     */
    protected void updateIdle() {
        this.mode = 1;
        // A walk ends when it outlasts wanderRange, on a 1-in-16 roll, or when the next step would
        // reach senseRange (48) from home. A stand ends after half of wanderRange or on a 1-in-12
        // roll.
        if (this.moveState == 1) {
            if (this.moveTimer > this.wanderRange
                    || Assets.random(16) == 0
                    || MathUtil.distance(this.x + this.velX,
                    this.y + this.velY, this.homeX, this.homeY) >= this.senseRange) {
                this.moveTimer = 0;
                this.moveState = 0;
                this.animState = 0;
                this.velX = 0;
                this.velY = 0;
            }
        } else if (this.moveState == 0) {
            this.velX = 0;
            this.velY = 0;
            if (this.moveTimer > this.wanderRange / 2
                    || Assets.random(12) == 0) {
                this.moveTimer = 0;
                this.moveState = 1;
                this.animState = 2;
                this.facing = (short) Assets.random(4);
                // mode is 1 here, so chooseDirection sets a main speed of 1.
                this.chooseDirection(this.mode);
            }
        }
        if (this.leader != null) {
            // Target holds the leader's position. A moving leader (state 1) more than 40 away
            // starts the chase, and a resting leader (state 0) more than 96 away (senseRange * 2)
            // starts the return.
            if (this.leader.state == 1
                    && MathUtil.distance(this.x, this.y, this.targetX, this.targetY) > 40) {
                this.setState((byte) 1);
            }
            if (this.leader.state == 0
                    && MathUtil.distance(this.x, this.y, this.targetX, this.targetY) > this.senseRange * 2) {
                this.setState((byte) 3);
            }
        } else {
            int heroDist = MathUtil.distance(this.x, this.y,
                    Game.world.hero.x, Game.world.hero.y);
            // With no leader, the hero must be strictly between 40 and 80 away, and then there is
            // a 1-in-6 roll to start hunting.
            if (heroDist < 80 && heroDist > 40 && Assets.random(6) == 0) {
                this.setState((byte) 6);
            }
        }
    }

    /**
     * Picks a velocity along the current facing, using mode as speed,
     * then updates facing, frame row and flip.
     */
    public void chooseDirection(int mode) {
        int velocity = Assets.random(3);
        if (MathUtil.abs(velocity) > 1) {
            mode--;
        }
        switch (this.facing) {
            case 0:
                this.velY = mode;
                this.velX = velocity;
                break;
            case 1:
                this.velY = -mode;
                this.velX = velocity;
                break;
            case 2:
                this.velY = velocity;
                this.velX = -mode;
                break;
            case 3:
                this.velY = velocity;
                this.velX = mode;
                break;
        }
        // A zero horizontal velocity gives a 1-in-3 chance of standing still at once.
        if (this.velX == 0 && Assets.random(3) == 0) {
            this.moveTimer = 0;
            this.moveState = 0;
            this.velX = 0;
            this.velY = 0;
            this.animState = 0;
            return;
        }
        // From here facing is only 2 or 3. dirFlip becomes 2 when moving right and 0 otherwise,
        // and dirRow is 1 when velY > 0.
        if (this.velX > 0) {
            this.facing = 3;
        } else {
            this.facing = 2;
        }
        this.dirRow = (byte) (this.velY > 0 ? 1 : 0);
        this.dirFlip = (byte) (this.velX > 0 ? 0 : 2);
        this.dirFlip = 0;
        if (this.facing == 3) {
            this.dirFlip = 2;
        } else if (this.facing != 2) {
            if (this.facing == 0) {
                this.dirRow = 0;
            } else if (this.facing == 1) {
                this.dirRow = 1;
            }
        }
        this.animState = 2;
    }

    /**
     * Sets dirRow and dirFlip based on relative position.
     */
    public void faceToward(int tx, int ty) {
        this.dirRow = (byte) (this.y > ty ? 1 : 0);
        this.dirFlip = (byte) (this.x - tx > 0 ? 0 : 2);
        this.dirFlip = 0;
        if (this.facing == 3) {
            this.dirFlip = 2;
        } else if (this.facing != 2) {
            if (this.facing == 0) {
                this.dirRow = 0;
            } else if (this.facing == 1) {
                this.dirRow = 1;
            }
        }
    }

    protected void updateChase() {
        // In state 1, an empty path for more than 20 ticks drops the sprite back to idle.
        this.mode = this.leader.getHeight();
        this.moveState = 1;
        if (this.path.size() <= 0) {
            this.stuckCount++;
            if (this.stuckCount > 20) {
                this.stuckCount = 0;
                this.setState((byte) 0);
            }
        }
        // A new crumb is laid where the leader stands once it is more than 40 from the last crumb.
        // Otherwise, being within 40 of home clears the trail and switches to waiting (state 4).
        if (MathUtil.distance(this.trailX, this.trailY, this.targetX, this.targetY) > 40) {
            Stats trail = new Stats(this.targetX, this.targetY);
            this.trailX = this.targetX;
            this.trailY = this.targetY;
            this.path.addElement(trail);
        } else if (MathUtil.distance(this.x, this.y, this.homeX, this.homeY) < 40) {
            this.path.removeAllElements();
            this.setState((byte) 4);
        }
        if (this.path.size() > 0) {
            if (this.path.elementAt(0) != null) {
                this.goalX = ((Stats) this.path.elementAt(0)).x;
                this.goalY = ((Stats) this.path.elementAt(0)).y;
                this.faceToward(this.goalX, this.goalY);
                this.moveTowardGoal();
            }
        }
    }

    /**
     * Steps the sprite toward the goal position (goalX, goalY),
     * updates facing and frame row, and applies the sway while the leader allows it.
     */
    public void moveTowardGoal() {
        int dx = Math.abs(this.x - this.goalX);
        int dy = Math.abs(this.y - this.goalY);
        if (dx <= this.stepSize) {
            this.x = (short) this.goalX;
        }
        if (dy < this.stepSize) {
            this.y = (short) this.goalY;
        }
        if (this.x < this.goalX) {
            this.x += this.stepSize;
            this.facing = 3;
        } else if (this.x > this.goalX) {
            this.x -= this.stepSize;
            this.facing = 2;
        } else if (this.y > this.goalY) {
            this.y -= this.stepSize;
            this.facing = 1;
        } else if (this.y < this.goalY) {
            this.facing = 0;
            this.y += this.stepSize;
        }
        this.dirRow = (byte) (this.velY > 0 ? 1 : 0);
        this.dirFlip = (byte) (this.velX > 0 ? 0 : 2);
        this.dirFlip = 0;
        if (this.facing == 3) {
            this.dirFlip = 2;
        } else if (this.facing != 2) {
            if (this.facing == 0) {
                this.dirRow = 0;
            } else if (this.facing == 1) {
                this.dirRow = 1;
            }
        }
        // Sway runs outside state 3 while the leader is in state 0 or 1. It overwrites facing
        // after the flip was chosen, so it changes the next tick's flip. swayStep reverses when
        // the next add would reach 48 or fall below -48.
        if (this.state != 3 && (this.leader.state == 1 || this.leader.state == 0)) {
            this.bobOffset += this.swayStep;
            if (this.swayStep > 0) {
                this.facing = 3;
            }
            if (this.swayStep < 0) {
                this.facing = 2;
            }
            if (this.bobOffset + this.swayStep >= 48 && this.swayStep > 0
                    || this.bobOffset + this.swayStep < -48 && this.swayStep < 0) {
                this.swayStep *= -1;
            }
        }
    }

    /**
     * Starts the attack state against the given targets with their hit values and effects.
     */
    public void setFollowers(Vector followers, byte dropType, short dropId,
            int[] hitValues, int[] hitEffects) {
        this.state = 2;
        this.followers = followers;
        this.dropType = dropType;
        this.dropId = dropId;
        this.hitValues = hitValues;
        this.hitEffects = hitEffects;
    }

    /**
     * FOLLOW state
     */
    protected void updateFollow() {
        // With no targets, the sprite poses as attacking for seven ticks, then waits in state 4.
        if (this.followers == null || this.followers.size() <= 0) {
            this.waitCounter++;
            this.attacking = true;
            if (this.waitCounter > 6) {
                this.waitCounter = 0;
                this.attacking = false;
                this.setState((byte) 4);
            }
        } else {
            Actor target = (Actor) this.followers.elementAt(0);
            // A null head target sends the sprite back to chasing the leader.
            if (target == null) {
                this.setState((byte) 1);
            } else {
                // Being in reach, already attacking or facing a target with hp of 0 or less all
                // count as striking; otherwise the sprite walks one step toward the head target.
                if (MathUtil.distance(this.x + this.stepSize,
                        this.y + this.stepSize,
                        target.x, target.y) <= this.chaseDist
                        || this.attacking
                        || target.hp <= 0) {
                    this.attacking = true;
                } else {
                    this.goalX = target.x;
                    this.goalY = target.y;
                    this.faceToward(this.goalX, this.goalY);
                    this.moveTowardGoal();
                    this.animState = 2;
                    // Build rage while approaching (large sprites only)
                    if (this.rage < 40 && this.isLarge()) {
                        this.rage++;
                    }
                }
                if (this.attacking) {
                    if (this.rage < 50 && this.isLarge()) {
                        this.rage += 10;
                    }
                    this.waitCounter++;
                    // The seventh attacking tick from a zero counter lands the hit on every
                    // non-null target, not only the head. Each target shows hitValues[i] as text,
                    // takes hitEffects[i] and gets the dropId sprite.
                    if (this.waitCounter > 6) {
                        this.waitCounter = 0;
                        this.attacking = false;
                        this.setState((byte) 4);
                        for (int i = 0; i < this.followers.size(); i++) {
                            target = (Actor) this.followers.elementAt(i);
                            if (target != null) {
                                Game.world.showText(new StringBuffer(String.valueOf(this.hitValues[i])).toString(), 0, target.x, target.y - 15, 1, -2);
                                target.applyDamage(this.hitEffects[i]);
                                target.addSprite(this.dropId, target.x, target.y, 0L, false, false, false, 0, (byte) 0, (byte) 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * RETURN state
     */
    protected void updateReturn() {
        this.mode = this.leader.getHeight();
        this.goalX = this.leader.x;
        this.goalY = this.leader.y;
        this.faceToward(this.goalX, this.goalY);
        this.moveTowardGoal();
        // Home holds the leader's position, so this goes idle within 40 of the leader unless the
        // leader is in state 2.
        if (MathUtil.distance(this.x, this.y, this.homeX, this.homeY) < 40
                && this.leader.state != 2) {
            this.setState((byte) 0);
        }
    }

    /**
     * Holds still in state 4 until the leader rests (back to idle) or moves off more than 40
     * (chase again). With no leader it stays here.
     */
    protected void updateRetreat() {
        this.velX = 0;
        this.velY = 0;
        this.moveState = 1;
        if (this.leader != null) {
            if (this.leader.state == 0) {
                this.path.removeAllElements();
                this.setState((byte) 0);
            } else if (this.leader.state == 1 && MathUtil.distance(this.x, this.y, this.homeX, this.homeY) > 40) {
                this.path.removeAllElements();
                this.setState((byte) 1);
            }
        }
    }

    /**
     * HUNT state
     */
    private void updateHunt() {
        // Sets state 1 before moving, so a hunt lasts one step; coming within 40 of the hero sends
        // the sprite to idle instead.
        this.mode = 3;
        this.state = 1;
        this.goalX = Game.world.hero.x;
        this.goalY = Game.world.hero.y;
        this.moveTowardGoal();
        if (MathUtil.distance(this.x, this.y, this.goalX, this.goalY) < 40) {
            this.setState((byte) 0);
        }
    }

    public void updateFrame() {
        MobSheet data = (MobSheet) spriteCache.get(new StringBuffer().append(this.typeId).toString());
        if (data != null) {
            byte anim = this.animState;
            if (this.state == 2 && this.attacking) {
                anim = 3;
            }
            // Wraps the index to the current row's part count; with 4 parts, index 3 goes to 0.
            this.frameIndex = (byte) ((this.frameIndex + 1) % data.getLayer(anim, this.dirRow).parts.length);
            if (this.frameCount == 0) {
                this.frameCount = data.getLayer(3, this.dirRow).parts.length;
            }
        }
    }

    /**
     * Updates the sprite's state, movement, and animation.
     * Handles different states (IDLE, CHASE, FOLLOW, RETREAT, HUNT, RETURN).
     */
    public void update() {
        try {
            // A missing or finished leader marks the sprite done, but this tick still runs.
            if (this.leader == null
                    || this.leader != null && this.leader.done) {
                this.done = true;
            }
            switch (this.state) {
                case 0: {
                    this.updateIdle();
                    break;
                }
                case 1: {
                    this.animState = 2;
                    this.updateChase();
                    break;
                }
                case 2: {
                    this.updateFollow();
                    break;
                }
                case 6: {
                    this.updateHunt();
                    break;
                }
                case 3: {
                    this.updateReturn();
                    this.animState = 2;
                    break;
                }
                case 4: {
                    this.animState = 0;
                    this.updateRetreat();
                    break;
                }
            }
            // Rage decays only while the sprite is not attacking.
            if (!this.attacking && this.rage > 0) {
                this.rage = (short) (this.rage - 3);
                if (this.rage < 0) {
                    this.rage = 0;
                }
            }
            if (Game.tick % 2 == 0) {
                // Every other tick this cycles frame through 0, 1 and 2.
                this.frame = (byte) ((this.frame + 1) % 3);
            }
            // Velocity is applied only in state 0; the other states move through moveTowardGoal.
            if (this.state == 0) {
                this.x += this.velX;
                this.y += this.velY;
            }
            this.updateFrame();
            if (this.leader != null) {
                // Crumbs are removed here, after movement, once the sprite is within 10 of the
                // current goal.
                if (MathUtil.distance(this.x, this.y, this.goalX, this.goalY) <= 10
                        && this.path.size() > 0) {
                    this.path.removeElementAt(0);
                }
                this.homeX = this.leader.x;
                this.homeY = this.leader.y;
                this.targetX = this.leader.x;
                this.targetY = this.leader.y;
            }
            ++this.moveTimer;
            if (this.state != this.prevState) {
                this.prevState = this.state;
            }
        } catch (Exception exception) {
        }
    }

    public void onCollide(short direction, short collisionType) {
    }

    /**
     * Always passable.
     */
    public boolean isPassable() {
        return true;
    }
}

/*
 * A map monster whose update() runs once per tick: it handles sprite loading, effects and
 * particles, then a state machine held in state. In state 0 it idles and then picks a wander
 * direction; 2 wanders or walks to a chase goal; 6 walks toward target; 7 walks back home; 3 runs
 * the SkillTable behavior; 4 plays a short fall; 5 slides under knockback until done; 8 waits for
 * respawnAt and then resets at home. init(SpawnData) sets home, hp and sprite, and until it runs,
 * update asks the world for a sync every 15 seconds. Missing sprite entries are requested through
 * GameClient and retried every 10 seconds. paint tries SpriteCache, then SpriteRenderer, then the
 * monster's own frame table.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Monster extends Actor {
  /**
   * Maps tier to a 16 px column of Assets.tierIcons, e.g. tier 0 draws column 1, source x 16.
   */
  byte[] frameOrder;
  boolean loaded;
  /**
   * Direction of the last finished wander; -100 means none yet, so the first idle pick is never
   * flipped.
   */
  short lastDir;
  boolean active;
  /**
   * Goal used by followTarget when chaseTargetId > -1; set by setGoal and by init for
   * non-stationary monsters.
   */
  public short targetX;
  public short targetY;
  /**
   * Half-size of the square around homeX/homeY that idle wandering stays inside.
   */
  public short wanderRadius;
  public boolean stationary = false;
  /**
   * -1 makes states 2/6/7 wander or chase target; any value above -1 makes them walk to
   * targetX/targetY, and makes setGoal accept goals.
   */
  public int chaseTargetId;
  public boolean disabled;
  public boolean initialized;
  public long lastSyncTime;
  /**
   * In state 6 the monster stands still once both axis distances to target are within this; init
   * rerolls it to 6..15.
   */
  int reachDist;
  public int stateArg;
  public int counter;
  /**
   * Set on every tick of state 5; once hitUntil passes while set, update marks the monster done
   * and non-solid.
   */
  public boolean dashing;
  public String label;
  public String note;
  public int pendingIndex;
  /**
   * Handler from SkillTable; its onAttach runs on each tick of state 3.
   */
  public HitAnimator behavior;
  public Actor owner;
  public Actor target;

  public Monster() {
    frameOrder = new byte[] {1, 4, 0, 2, 3};
    loaded = false;
    lastDir = -100;
    this.active = true;
    wanderRadius = 60;
    initialized = false;
    lastSyncTime = System.currentTimeMillis();
    reachDist = 12;
    stateArg = 0;
    counter = 0;
    dashing = false;
    pendingIndex = -1;
    chaseTargetId = -1;
    disabled = false;
    // width holds the facing direction: 0 down, 1 up, 2 left, 3 right, as stepToward derives it;
    // here a random start.
    width = (short) (byte) Actor.random.nextInt(4);
    // Ticks to stand in state 0 before the next wander pick.
    idleDelay = Game.randomBetween(10, 20);
    state = 0;
    action = 0;
    knockY2 = 0;
    knockX2 = 0;
    animTick = 0;
  }

  public String getSpriteName() {
    // Returns "" while the sprite table is missing or this entry has not arrived.
    return Assets.spriteEntries != null && Assets.spriteEntries[spriteId] != null ? Assets.spriteEntries[spriteId].label : "";
  }

  /**
   * The empty SpriteEntry2 fills the slot so update stops re-requesting; retryAt is still pushed
   * 10 s ahead.
   */
  public void setSpriteId(short spriteId) {
    this.spriteId = spriteId;
    if (Assets.spriteEntries != null && Assets.spriteEntries[spriteId] == null) {
      Assets.spriteEntries[spriteId] = new SpriteEntry2();
      GameClient.getInstance().requestSprite(0, spriteId);
    }
    retryAt = System.currentTimeMillis() + 10000L;
  }

  /**
   * Drops the target and sends the monster home in state 7, unless it is mid-knockback in state 5.
   */
  public void release() {
    target = null;
    if(state != 5)
      state = 7;
  }

  /**
   * State 6 makes update walk toward this actor via findPathPoint.
   */
  public void setTarget(Actor target) {
    this.target = target;
    state = 6;
  }

  public void onStep() {
  }

  /**
   * Screen-rectangle test on world coordinates, with 30 px of slack below the bottom edge.
   */
  public boolean inView() {
    return this.x >= GameWorld.cameraX && this.x <= GameWorld.cameraX + Game.screenWidth
      && this.y >= GameWorld.cameraY && this.y <= GameWorld.cameraY + Game.screenHeight + 30;
  }

  /**
   * Animation row for the renderers: states 1 and 5 give 5, 3 gives 2, 4 gives 4; otherwise
   * airborne gives 4, walking states 2, 6 and 7 give 1, and the rest give 0.
   */
  public int getAnimState() {
    switch (state) {
      case 1:
      case 5:
        return 5;
      case 3:
        return 2;
      case 4:
        return 4;
      default:
        if (isAirborne())
          return 4;
        if (state == 2 || state == 6 || state == 7)
          return 1;
        return 0;
    }
  }

  /**
   * Returns true when drawing is handled, including the cases where nothing is drawn (off-screen,
   * state 8, hp <= 0); false comes only from drawSimple when SpriteRenderer lacks the sprite too.
   */
  public boolean drawFull(Graphics g) {
    if (!SpriteEntry2.isEnabled(spriteId))
      return drawSimple(g);
    if (!inView())
      return true;
    if (state == 8 || hp <= 0)
      return true;
    paintSpritesBack(g, this.x, this.y, false);
    if (!dead) {
      if(debuffs != null) {
        for (int i = 0; i < debuffs.size(); i++) {
        ((Effect3) debuffs.elementAt(i)).paint(g, this.x, this.y);
        }
      }
      g.drawImage(Assets.shadow, this.x, this.y, 3);
      // labelHeight only ever grows, to the tallest anchor drawn plus 4.
      int totalH = SpriteCache.getScaledAnchorY(SpriteEntry2.values[spriteId], SpriteEntry2.flags[spriteId],
        SpriteEntry2.maxCounts[spriteId]) + 4;
      if (totalH > labelHeight)
        labelHeight = (short)totalH;
      int wAnim = getAnimState();
      int frame = trackState(wAnim);
      // Body y adds speed and airTimer, so jumps lift the body while the shadow stays at x, y.
      SpriteCache.drawSprite(g, SpriteEntry2.values[spriteId],
        SpriteEntry2.flags[spriteId],
        this.x + offsetX + getBobOffset(),
        this.y + offsetY + speed + airTimer,
        width, wAnim, frame,
        SpriteEntry2.maxCounts[spriteId], isLanding() ? 230 : 0);
      for (int i = 0; i < particles.size(); i++) {
       ((Particle) particles.elementAt(i)).paint(g);
      }
      if(buffs != null) {
        for (int i = 0; i < buffs.size(); i++) {
        ((Effect3) buffs.elementAt(i)).paint(g, this.x, this.y);
        }
      }
    }
    paintSprites(g, this.x, this.y, false);
    super.paint(g);
    return true;
  }

  /**
   * Fallback renderer: animates by Game.tick and draws no buff or debuff layers.
   */
  public boolean drawSimple(Graphics g) {
    if (!SpriteRenderer.hasSprite(spriteId))
      return false;
    if (!inView())
      return true;
    if (state == 8 || hp <= 0)
      return true;
    paintSpritesBack(g, this.x, this.y, false);
    if (!dead) {
      int totalH = SpriteRenderer.spriteHeight(spriteId) + 4;
      if (totalH > labelHeight)
        labelHeight = (short)totalH;
      g.drawImage(Assets.shadow, this.x, this.y, 3);
      SpriteRenderer.drawSprite(g, spriteId,
        this.x + offsetX, this.y + offsetY + speed + airTimer,
        Game.tick);
      for (int i = 0; i < particles.size(); i++) {
       ((Particle) particles.elementAt(i)).paint(g);
      }
    }
    paintSprites(g, this.x, this.y, false);
    super.paint(g);
    return true;
  }

  public void paint(Graphics g) {
    // paint's own frame-table drawing runs only when neither sprite renderer can draw this
    // spriteId.
    if (drawFull(g))
      return;
    if (!inView())
      return;
    if (state == 8 || hp <= 0)
      return;
    paintSpritesBack(g, this.x, this.y, false);
    if (!dead) {
      if(airTimer != 0)
        kind = 3; //set jump pose

      if (Assets.spriteEntries[spriteId] != null) {
        int variant = Assets.spriteEntries[spriteId].variant;
        // Frame index by variant, direction and pose; e.g. variant 0, width 2, kind 1 gives 9.
        byte frame = frameTable[variant][width][kind];
        byte cropX = 0;
        byte cropY = 0;
        if (Assets.spriteEntries[spriteId].image != null) {
          cropX = Assets.spriteEntries[spriteId].cropX;
          cropY = Assets.spriteEntries[spriteId].cropY;
        }

        if(debuffs != null) {
          for (int i = 0; i < debuffs.size(); i++) {
          ((Effect3) debuffs.elementAt(i)).paint(g, this.x, this.y);
          }
        }

        // Shadow is shifted by the crop offsets only once the entry's image has loaded.
        g.drawImage(Assets.shadow, this.x + cropX, this.y + cropY, 3);
        Assets.spriteEntries[spriteId].drawFrame(g, this.x + offsetX, this.y + offsetY + speed + airTimer, 0, 0, frame);

      }

      for (int i = 0; i < particles.size(); i++) {
       ((Particle) particles.elementAt(i)).paint(g);
      }

      if(buffs != null) {
        for (int i = 0; i < buffs.size(); i++) {
        ((Effect3) buffs.elementAt(i)).paint(g, this.x, this.y);
        }
      }
    }
    paintSprites(g, this.x, this.y, false);

    super.paint(g);
  }

  public void paintOverlay(Graphics g) {
    super.paintOverlay(g);
    NameTagRenderer.drawNameTag(g, this);
  }

  /**
   * Draws the small portrait at px, py: SpriteRenderer first, else the SpriteCache icon with a
   * tier badge, else the first-direction frame cut from the sprite sheet.
   */
  public void drawLabel(Graphics g, int px, int py) {
    if(airTimer != 0)
      kind = 3; //set jump pose

    if (SpriteRenderer.drawSpriteCentered(g, spriteId, px, py - 8, 24))
      return;
    if (SpriteEntry2.isEnabled(spriteId)) {
        SpriteCache.drawIcon(g, SpriteEntry2.values[spriteId], SpriteEntry2.flags[spriteId],
        px, py - 8, 24);
      if (tier >= 0 && tier < frameOrder.length)
        g.drawRegion(Assets.tierIcons, frameOrder[tier] * 16, 0, 16, 16, 0, px - 15, py + 3, 20);
    } else {
      try {
        // Frames are stacked vertically, so source y is frame index times frame height, e.g. frame
        // 3 at height 32 gives 96.
        g.drawRegion(Assets.spriteEntries[spriteId].image, 0,
          frameTable[Assets.spriteEntries[spriteId].variant][0][kind] * Assets.spriteEntries[spriteId].height,
          Assets.spriteEntries[spriteId].width, Assets.spriteEntries[spriteId].height, 0,
          px - Assets.spriteEntries[spriteId].anchorX, py - 20, 0);
        // Any exception in these two draws is caught and ignored, so the portrait is simply left
        // out.
        g.drawRegion(Assets.tierIcons, frameOrder[tier] * 16, 0, 16, 16, 0, px - 15, py + 3, 20);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Ticks each particle; finished ones are removed and i-- keeps the next one from being skipped;
   * live ones follow the monster, 12 px up while alive.
   */
  public void onEnter() {
    for (int i = 0; i < particles.size(); i++) {
      Particle p = (Particle) particles.elementAt(i);
      p.tick();
      if (p.finished)
        particles.removeElementAt(i--);
      else
        p.setPosition(this.x, p.isAlive() ? this.y - 12 : this.y);
    }
  }

  /**
   * Starts knockback (state 5) with the given per-tick velocity; if a dash is already running, the
   * monster shows an impact and is done at once.
   */
  public void onTarget(int knockX2, int knockY2) {
    state = 5;
    animTick = 0;
    this.knockX2 = (short)knockX2;
    this.knockY2 = (short)knockY2;
    if(dashing) {
      Game.world.showImpact(this.x,this.y);
      done = true;
    }
  }

  public void update() {
    updateSprites();
    if (Assets.spriteEntries != null && Assets.spriteEntries[spriteId] != null)
      height = (short) Assets.spriteEntries[spriteId].scale;
    // A done or dead monster parks in state 8 only when it can respawn (respawnDelay not -1).
    if ((done || hp <= 0) && respawnDelay != -1 && state != 8)
     state = 8;
    if(!initialized && System.currentTimeMillis() - lastSyncTime > 15000) {
      lastSyncTime = System.currentTimeMillis();
      Game.world.requestSync(id);
    }

    // While the entry is missing, re-request it every 10 s; the first tick it exists, adopt its
    // scale as step size and its pad as label height, and ask for its image.
    if (Assets.spriteEntries != null) {
      if (Assets.spriteEntries[spriteId] == null) {
        if (!loaded && System.currentTimeMillis() > retryAt) {
          loaded = false;
          GameClient.getInstance().requestSprite(0, spriteId);
          retryAt = System.currentTimeMillis() + 10000L;
        }
      } else if (!loaded) {
        setSpriteId(spriteId);
        loaded = true;
        height = (short) Assets.spriteEntries[spriteId].scale;
        labelHeight = (short)Assets.spriteEntries[spriteId].pad;
        if (Assets.spriteEntries[spriteId].image == null)
          Assets.spriteEntries[spriteId].requestLoad();
      }
    }

    if (invulnerable && System.currentTimeMillis() > invulnerableUntil)
      invulnerable = false;
    updateEffects();
    onEnter();
    super.update();

    // Pending-hp timer set by setFacing: when it reaches 0, hp is capped at facing (negatives
    // become 0), and hp 0 starts state 4.
    if (hurtTimer > 0) {
      --hurtTimer;
      if (hurtTimer == 0) {
        if (facing < 0)
          facing = 0;
        if ((hp > facing || facing == 0))
          hp = facing;
        if (hp == 0)
          state = 4;
      }
    }
    tickDecay();

    switch (state) {
      case 0:
        kind = 0;
        action++;
        // idle long enough: pick a new wander direction inside the home area
        if (action > idleDelay && chaseTargetId == -1) {
          short left = (short) (homeX - wanderRadius);
          short right = (short) (homeX + wanderRadius);
          short up  = (short) (homeY - wanderRadius);
          short down = (short) (homeY + wanderRadius);
          byte rdir = (byte) Actor.random.nextInt(4);
          // A repeat of the last direction is turned into its opposite (2 and 3, 0 and 1), so two
          // wanders in a row never go the same way.
          if (lastDir != -100 && lastDir == rdir)
            if (rdir == 2) {
              rdir = 3;
            } else if (rdir == 3) {
              rdir = 2;
            } else if (rdir == 1) {
              rdir = 0;
            } else if (rdir == 0) {
              rdir = 1;
            }
          // Each step is height pixels per tick; within 32 px of the box edge in that direction,
          // the step is reversed.
          if (rdir == 2) {
            stepX = (byte)(-height);
            stepY = 0;
            if (Math.abs(this.x - left) < 32) {
              rdir = 3;
              stepX = (byte)height;
            }
          }
          else if (rdir == 3) {
            stepX = (byte)height;
            stepY = 0;
            if (Math.abs(this.x - right) < 32) {
              rdir = 2;
              stepX = (byte)(-height);
            }
          }
          else if (rdir == 1) {
            stepX = 0;
            stepY = (byte)(-height);
            if (Math.abs(this.y - up) < 32) {
              rdir = 0;
              stepY = (byte)height;
            }
          }
          else if (rdir == 0) {
            stepX = 0;
            stepY = (byte)height;
            if (Math.abs(this.y - down) < 32) {
              rdir = 1;
              stepY = (byte)-height;
            }
          }
          width = rdir;
          state = 2;
          action = 0;
        }
      // Case 0 falls through to here and only breaks.
      case 1:
      default:
        break;
      case 2:
      case 6:
      case 7:
        // animTick cycles 0..6, giving pose 0 for ticks 0..2 and pose 1 for ticks 3..6 as a
        // two-frame walk.
        animTick++;
        if (animTick > 6)
          animTick = 0;
        if (animTick > 2)
          kind = 1;
        else
          kind = 0;

        // Order: chase goal, then return home, then wander step; in state 6, drop a null target
        // back to idle, walk while out of reach, else stand.
        if(canAct()) {
        if(chaseTargetId > -1)
          followTarget();
        else if(state == 7) {
          moveTo(homeX, homeY);
         } else if(state == 2) {
          followTarget();
         } else if (target == null) {
           knockY2 = 0;
           knockX2 = 0;
           animTick = 0;
           state = 0;
           idleDelay = Game.randomBetween(10, 20);
           stepY = 0;
           stepX = 0;
           lastDir = width;
           break;
         } else if (target != null && Math.abs(this.x - target.x) > reachDist || Math.abs(this.y - target.y) > reachDist) {
           // Aims at the target plus this monster's own offset, so several monsters spread around
           // it.
           int[] point = findPathPoint(target);
           moveTo(point[0], point[1]);
         } else {
           stepY = stepX = 0;
           break;
         }
       }
       break;
      //note: attack
      case 3:
        // enterBehavior zeroes animTick, so onAttach runs on ticks 1..6, and tick 7 returns to
        // state 2.
        kind = 2;
        animTick++;
        if (animTick > 6) {
          animTick = 0;
          state = 2;
          break;
        }

        if(behavior != null)
          behavior.onAttach(this);

        break;
      case 4:
        // Impact at tick 5, back to idle after tick 8.
        kind = 3;
        animTick++;
        if (animTick == 5) {
          Game.world.showImpact(this.x, this.y);
        }
        if (animTick > 7) {
          animTick = 0;
          state = 0;
        }
        break;
      case 5:
        // Velocity is applied, then halved by integer division: 8 moves 8, 4, 2, 1, then 0, i.e.
        // 15 px; respawnAt is set at tick 5 and done after tick 8.
        kind = 3;
        animTick++;
        if(!stationary) {
          this.x += knockX2;
          this.y += knockY2;
        }
        knockX2 /= 2;
        knockY2 /= 2;
        if (animTick == 5) {
          Game.world.showImpact(this.x, this.y);
          respawnAt = System.currentTimeMillis() + respawnDelay;
        }
        dashing = true;
        // hitUntil is in seconds, unlike the millisecond timers.
        hitUntil = System.currentTimeMillis() / 1000L + 3L;
        if (animTick > 7) {
          dashing = false;
          done = true;
        }
        break;
      case 8:
        // Deselects this monster while the player is in state 0; once respawnAt passes, it resets
        // at home with hp = energy.
        if (Game.world.selected != null && Game.world.selected == this && Game.world.player.state == 0) {
          Game.world.selected = null;
        }
        if (respawnAt - System.currentTimeMillis() < 0L) {
           done = false;
           dashing = false;
           width = (short) (byte) Actor.random.nextInt(4);
           idleDelay = Game.randomBetween(10, 20);
           state = 0;
           action = 0;
           knockY2 = 0;
           knockX2 = 0;
           animTick = 0;
           targetX = this.x = homeX;
           targetY = this.y = homeY;
           hp = energy;
          Game.world.showImpact(this.x, this.y);
          respawnAt = System.currentTimeMillis() + respawnDelay;
        }
        break;
    }

    // Fires once per dash: done guards against a repeat impact.
    if (dashing && hitUntil - System.currentTimeMillis() / 1000 <= 0L) {
      if (!done) {
        Game.world.showImpact(this.x, this.y);
        done = true;
        solid = false;
      }
    }
    if (hp <= 0 && Game.world.selected != null && Game.world.selected == this) {
      Game.world.selected = null;
    }
  }

  /**
   * Variant 4 sprites never move. Within height on x (<=) or y (<) the axis snaps to the goal;
   * both snapped means arrival and idle; otherwise a pathfinder step is taken, and a blocked
   * return home jumps straight there if the spot is walkable.
   */
  public void moveTo(int i, int i1) {
    if(Assets.spriteEntries[spriteId].variant == 4) {
      knockY2 = 0;
      knockX2 = 0;
      animTick = 0;
      state = 0;
      return;
    }
    boolean arrivedX = false, arrivedY = false;
    int dx = Math.abs(this.x - i);
    int dy = Math.abs(this.y - i1);

    if (dx <= height) {
      this.x = (short)i;
      arrivedX = true;
    }
    if (dy < height) {
      this.y = (short)i1;
      arrivedY = true;
    }

    if (arrivedX && arrivedY) {
      knockY2 = 0;
      knockX2 = 0;
      animTick = 0;
      state = 0;
      idleDelay = Game.randomBetween(10, 20);
      stepY = 0;
      stepX = 0;
      lastDir = this.width;
      return;
    }

    if (!stepToward(i, i1)) {
      if(state == 7 && isWalkable(i, i1)) {
        this.x = (short)i;
        this.y = (short)i1;
        state = 0;
        idleDelay = Game.randomBetween(10, 20);
      }
      stepY = 0; stepX = 0;
    }
  }

  // frame index per sprite variant, direction and pose
  public static final byte[][][] frameTable = new byte[][][] {
    {
      {0, 1, 2, 3},
      {4, 5, 6, 7},
      {8, 9, 10, 11},
      {12, 13, 14, 15}
    },
    {
      {0, 1, 2, 3},
      {4, 5, 6, 7},
      {0, 1, 2, 3},
      {4, 5, 6, 7}
    },
    {
      {0, 1, 2, 3},
      {0, 1, 2, 3},
      {0, 1, 2, 3},
      {0, 1, 2, 3}
    },
    {
      {0, 1, 2, 3},
      {4, 5, 6, 7},
      {0, 1, 2, 3},
      {4, 5, 6, 7}
    },
    {
      new byte[4],
      new byte[4],
      new byte[4],
      new byte[4]
    }
  };

  /**
   * Moves to PathFinder's next position; facing follows x movement first, then up, else down.
   */
  boolean stepToward(int tx, int ty) {
    if (!PathFinder.findStep(TileMap.tileFlags, TileMap.tileIds,
        TileMap.mapWidth, TileMap.mapHeight,
        this.x, this.y, tx, ty, height)) {
      return false;
    }
    int nx = PathFinder.foundX, ny = PathFinder.foundY;
    width = (short) (nx > this.x ? 3 : nx < this.x ? 2 : ny < this.y ? 1 : 0);
    this.x = (short)nx;
    this.y = (short)ny;
    return true;
  }

  /**
   * Falls back to the target's own position when the offset spot is not walkable.
   */
  int[] findPathPoint(Actor e) {
    int x = e.x + offsetX2;
    int y = e.y + offsetY2;
    if (!isWalkable(x, y)) {
      x = e.x;
      y = e.y;
    }
    return new int[]{x, y};
  }

  public static boolean isWalkable(int px, int py) {
    return PathFinder.isPassable(TileMap.tileFlags, TileMap.tileIds,
      TileMap.mapWidth, TileMap.mapHeight, px, py);
  }

  /**
   * Without a chase goal, this makes one wander step per tick; it first ends the wander at the box
   * edge (inset by height), at a blocked tile or on a 1-in-50 roll, and since the step is then
   * zeroed, the move below does nothing.
   */
  public void followTarget() {
    if(Assets.spriteEntries[spriteId].variant == 4) {
      knockY2 = 0;
      knockX2 = 0;
      animTick = 0;
      state = 0;
      return;
    }
    if(chaseTargetId == -1) {
      short left = (short)(homeX - wanderRadius + height);
      short right = (short)(homeX + wanderRadius - height);
      short up = (short)(homeY - wanderRadius + height);
      short down = (short)(homeY + wanderRadius - height);
      int leftX = this.x - height, rightX = this.x + height;
      int upY = this.y - height, downY = this.y + height;
      int roll = Actor.random.nextInt(50);

      // stop wandering at the area edge, at a blocked tile or by chance
      if ((this.x >= right && width == 3) || (this.x <= left && width == 2)
        || (this.y <= up && width == 1) || (this.y >= down && width == 0)
        || (!isWalkable(leftX, this.y) && width == 2)
        || (!isWalkable(rightX, this.y) && width == 3)
        || (!isWalkable(this.x, upY) && width == 1)
        || (!isWalkable(this.x, downY) && width == 0)
        || roll == 5 || (!isWalkable(this.x + stepX, this.y + stepY))) {
        knockY2 = 0;
        knockX2 = 0;
        animTick = 0;
        state = 0;
        idleDelay = Game.randomBetween(10, 20);
        stepY = 0;
        stepX = 0;
        lastDir = width;
      }

      this.x += stepX;
      this.y += stepY;
      return;
    }

    // Chase goal: snaps and arrives as in moveTo, but if pathfinding fails it jumps straight to
    // the goal.
    boolean arrivedX = false, arrivedY = false;
    int dx = Math.abs(this.x - targetX);
    int dy = Math.abs(this.y - targetY);

    if (dx <= height) {
      this.x = targetX;
      arrivedX = true;
    }
    if (dy < height) {
      this.y = targetY;
      arrivedY = true;
    }

    if (arrivedX && arrivedY) {
      knockY2 = 0;
      knockX2 = 0;
      animTick = 0;
      state = 0;
      return;
    }

    if (!stepToward(targetX, targetY)) {
      this.x = targetX;
      this.y = targetY;
    }
  }

  public void init(SpawnData d) {
    respawnDelay = d.respawnDelay;
    int[] offsets = {16, 32, 48, -16, -32, -48};
    // The two offsets are drawn independently from ±16/32/48, for findPathPoint.
    offsetX2 = offsets[Actor.random.nextInt(offsets.length)];
    offsetY2 = offsets[Actor.random.nextInt(offsets.length)];
    // Stationary monsters are placed directly. Others only get targets and their home (the centre
    // of the wander box and the respawn point) here, and their position is left unchanged.
    if(stationary) {
      this.x = d.startX;
      this.y = d.startY;
    } else {
      targetX = d.startX;
      targetY = d.startY;
      homeX = d.startX;
      homeY = d.startY;
    }
    reachDist = Actor.random.nextInt(10) + 6;
    // facing starts equal to hp; it is the cap applied when hurtTimer runs out.
    hp = facing = d.hp;
    tier = d.animIndex;
    state = 0;
    animTick = 0;
    knockX2 = 0;
    knockY2 = 0;
    spriteId = d.spriteId;

    if (Assets.spriteEntries != null && Assets.spriteEntries[spriteId] != null) {
      height = (short)Assets.spriteEntries[spriteId].scale;
      labelHeight = (short)Assets.spriteEntries[spriteId].pad;
      if (Assets.spriteEntries[spriteId].image == null) {
        Assets.spriteEntries[spriteId].requestLoad();
      }
    }

    dropCount = (byte)d.facing;
    // energy is the hp restored on respawn.
    energy = d.maxHp;
    initialized = true;
  }

  /**
   * Ignored without a chase goal. Away from a matching position, targetY gets jitter: nextInt() %
   * 8 is -7..7, so y-11..y+3, reverted to y if not walkable.
   */
  public void setGoal(short x, short y) {
    if(chaseTargetId > -1) {
      if (state != 3 && this.x == x && this.y == y) {
        state = 0;
        return;
      }
      targetX = x;
      if (Assets.spriteEntries[spriteId].variant == 4) {
        targetY = y;
      } else {
        targetY = (short) ((y - 4) + Game.random.nextInt() % 8);
        if (!isWalkable(targetX, targetY)) {
          targetY = y;
        }
      }
      if (state != 3) {
         state = 2;
       }
       if (state != 3 && this.x == targetX && this.y == targetY) {
         state = 0;
       }
    }
  }

  public void enterBehavior(Actor owner, int stateArg, byte skillId, byte level) {
    state = 3;
    knockY2 = 0;
    knockX2 = 0;
    animTick = 0;
    this.stateArg = stateArg;
    this.owner = owner;
    // State 3 runs this handler from update for six ticks.
    behavior = SkillTable.getHandler(skillId, level);
  }

  public void enterVectorBehavior(Vector targets, byte mode) {
    state = 3;
    knockY2 = knockX2 = 0;
    animTick = 0;

    // Only sprite 90 gets a new behavior here; other sprites enter state 3 with whatever behavior
    // was set before.
    if (spriteId == 90) {
      behavior = SkillTable.createDefaultSkill();
      behavior.onTargets(targets);
    }
  }

  /**
   * Same entry into state 3 as the behavior methods, without changing behavior.
   */
  public void stop() {
    state = 3;
    knockY2 = knockX2 = 0;
    animTick = 0;
  }

  /**
   * Stationary monsters are not lifted; a nonzero airTimer also switches the fallback drawing to
   * pose 3.
   */
  public void startStun() {
    if(!stationary) {
      airTimer = -3;
      fallSpeed = -5;
    }
  }

  public void takeDamage(int damage) {
      hp -= damage;
    }

  /**
   * Sets hp now and starts the 20-tick timer after which hp is capped at this value.
   */
  public void setFacing(int dir) {
    facing = dir;
    hp = facing;
    hurtTimer = 20;
  }

  public boolean canMove2() {
    return true;
  }

  public boolean isStationary() {
    return stationary;
  }

  /**
   * Millisecond time after which a missing sprite entry is requested again.
   */
  long retryAt;
  /** Height of the name tag above the feet; it only grows as taller frames are drawn. */
  public short labelHeight;
  /**
   * Painted over the body and ticked in onEnter.
   */
  public Vector particles = new Vector();
  public boolean invulnerable;
  public long invulnerableUntil;
  /** Milliseconds from death to respawn; -1 never respawns. */
  public int respawnDelay;
  /** Blocks walking while true; cleared when a dash ends. */
  public boolean solid = true;
  /**
   * Per-monster offsets from the target, chosen in init.
   */
  int offsetX2;
  int offsetY2;
  long hitUntil;
  long respawnAt;
  /**
   * Idle tick count compared with idleDelay in state 0.
   */
  int action;
  int idleDelay;
  /**
   * Per-tick wander displacement, ±height or 0 on each axis.
   */
  byte stepX, stepY;
  public short animTick;
  public short spriteId;
  /**
   * Knockback velocity, halved each tick of state 5.
   */
  public short knockX2;
  public short knockY2;
}

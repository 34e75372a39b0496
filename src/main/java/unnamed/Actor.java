/*
 * Abstract base for living actors built on Sprite3. Each update runs the attached components and
 * overlay sprites, advances a vertical hop through airTimer and fallSpeed, and applies a decaying
 * knockback into offsetX and offsetY before calling Sprite3.update. Buffs and debuffs are Effect3
 * lists kept unique by effectId, and any entry of type 1 stops both canAct and canMove. Tick-based
 * timers count from hitTick or from a state change and correct for Game.tick wrapping by adding
 * 10001. Damage over time in tickDecay runs on wall-clock time instead, and die, onTarget,
 * paintFront and paintBack are empty hooks for subclasses.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Living actor base class.
 */
public abstract class Actor extends Sprite3 {

   public int facing;
   public int hurtTimer;
   public int energy;
   public int airTimer;
   public int fallSpeed;
   public int knockX;
   public int knockY;
   public int offsetX;
   public int offsetY;
   public short bodyHeight;
   public short attackPower;
   public short defense;
   public short speed;
   public int spawnX;
   public int spawnY;
   public short homeX;
   public short homeY;
   public byte tier;
   public byte dropCount;
   public byte kind;
   /**
    * Shared by every actor and seeded from the clock when the class loads.
    */
   public static Random random = new Random(System.currentTimeMillis());
   public byte dir;
   public Vector components;
   public Vector buffs;
   public Vector debuffs;
   public Vector sprites;
   /**
    * Countdown for tickDecay: it starts at 36 and loses decayInterval on each damage step, and
    * reaching exactly 0 ends the decay and restores 36. With an interval of 6 that takes six
    * steps.
    */
   public short frameCount;
   public int lastState;
   public int stateTime;
   /**
    * Game.tick of the last hit, or -1 for none; elapsed measures from it.
    */
   public int hitTick;
   public int lastHitTick;
   public int lastX;
   public int lastY;
   public long startTime;
   /** Set while something holds the actor still; it can neither act nor move. */
   public boolean blocked;
   /** Damage over time: decayDamage every decayInterval seconds, see tickDecay. */
   public int decayDamage;
   public int decayInterval;
   public long decayTime;
   /** Ends the decay on the next tick with hp 0 and a push. */
   public boolean decayReset;
   /** Position at the last fixed tick and that tick, for FrameTimer's in-between frames. */
   public short prevX;
   public short prevY;
   public int stamp;
   /** Status marks drawn over the actor (BattleEffects). */
   public int burnTicks;
   public int poisonTicks;
   public boolean stunned;
   public long stunUntil;
   /** Nonzero while a RetreatEffect pushes the actor back. */
   public int retreatState;
   /** A wild creature's species (0 for none), star rating and status (-1 normal): the catch rules (PokeBallManager). */
   public short speciesId;
   public int starValue;
   public int statusKind = -1;

   public byte getTier() {
      return this.tier;
   }

   public short getWidth() {
      return this.width;
   }

   /**
    * The -1 values read as unset: trackState treats any state other than -1 as a change, and
    * elapsed returns 99 while hitTick is -1.
    */
   public Actor() {
      this.dir = -1;
      this.components = new Vector();
      this.dead = false;
      this.buffs = new Vector();
      this.debuffs = new Vector();
      this.sprites = new Vector();
      this.frameCount = 36; // init to 36
      this.lastState = -1; // init to -1
      this.hitTick = -1; // init to -1
      this.lastHitTick = -1;// init to -1
   }

   public byte getLevel() {
      return 0;
   }

   /**
    * True on the hit tick and two ticks after it. With no hit, elapsed gives 99, so the result is
    * false.
    */
   public boolean isLanding() {
      int ticks = this.elapsed();
      return ticks == 0 || ticks == 2;
   }

   /**
    * Shakes after a hit with alternating sign and shrinking size: ticks 0 to 5 give 3, -3, 2, -2,
    * 1, -1. From tick 6 on, and when never hit, it gives 0.
    */
   public int getBobOffset() {
      int ticks = this.elapsed();
      if (ticks >= 6) {
         return 0;
      } else {
         int amount = (6 - ticks + 1) / 2;
         return (ticks & 1) == 0 ? amount : -amount;
      }
   }

   /**
    * Returns the ticks spent in the given state, and a new state restarts the count at 0. Wrap
    * example: stateTime 9990 and tick 5 give -9985 + 10001 = 16.
    */
   public int trackState(int state) {
      if (state != this.lastState) {
         this.lastState = state;
         this.stateTime = Game.tick;
      }

      // the game tick wraps around at 10001
      int ticks = Game.tick - this.stateTime;
      if (ticks < 0) {
         ticks += 10001;
      }

      return ticks;
   }

   public boolean isAirborne() {
      return this.airTimer < 0 || this.knockX != 0 || this.knockY != 0;
   }

   public void paintFront(Graphics graphics) {
   }

   /**
    * Starts a small hop. update adds fallSpeed to airTimer and then raises fallSpeed, so from
    * -4/-4 airTimer runs -8, -11, -13, -14, -14, -13, -11, -8, -4 and clamps to 0 on the tenth
    * update.
    */
   public void startLanding() {
      this.airTimer = -4;
      this.fallSpeed = -4;
   }

   /**
    * Same hop shape, but smaller. die runs here only when hp is already 0 or less.
    */
   public void startDeath() {
      this.airTimer = -2;
      this.fallSpeed = -2;
      if (this.hp <= 0) {
         this.die();
      }

   }

   /**
    * Every facing change also loads hurtTimer with 20.
    */
   public void setFacing(int facing) {
      this.facing = facing;
      this.hurtTimer = 20;
   }

   /**
    * Keeps effectIds unique. Mode 0 adds the effect only when no buff has its id. Mode 1 resets
    * the matching buff's timer to 0 and never adds. Any other mode changes nothing.
    */
   public void addBuff(Effect3 effect, int mode) {
      for(int i = 0; i < this.buffs.size(); ++i) {
         if (((Effect3)this.buffs.elementAt(i)).effectId == effect.effectId) {
            if (mode == 1) {
               ((Effect3)this.buffs.elementAt(i)).timer = 0L;
            }

            return;
         }
      }

      if (mode == 0) {
         this.buffs.addElement(effect);
      }

   }

   /**
    * Same rules as addBuff, applied to the debuff list.
    */
   public void addDebuff(Effect3 effect, int mode) {
      for(int i = 0; i < this.debuffs.size(); ++i) {
         if (((Effect3)this.debuffs.elementAt(i)).effectId == effect.effectId) {
            if (mode == 1) {
               ((Effect3)this.debuffs.elementAt(i)).timer = 0L;
            }

            return;
         }
      }

      if (mode == 0) {
         this.debuffs.addElement(effect);
      }

   }

   public void onEnter() {
   }

   /**
    * Called by startDeath when the actor has no hp left; subclasses play their own death.
    */
   public void die() {
   }

   public void setHp(int hp) {
      this.hp = hp;
   }

   public void updateEffects() {
      int i;
      Effect3 effect;
      if (this.buffs != null) {
         for(i = 0; i < this.buffs.size(); ++i) {
            effect = (Effect3)this.buffs.elementAt(i);
            effect.tick();
            if (effect.isExpired()) {
               // i-- keeps the loop on the element that shifted into the removed slot, so none is
               // skipped.
               this.buffs.removeElementAt(i--);
            }
         }
      }

      if (this.debuffs != null) {
         for(i = 0; i < this.debuffs.size(); ++i) {
            effect = (Effect3)this.debuffs.elementAt(i);
            effect.tick();
            if (effect.isExpired()) {
               this.debuffs.removeElementAt(i--);
            }
         }
      }

   }

   public void paintBack(Graphics graphics) {
   }

   /**
    * Wall-clock damage over time. Each step takes decayDamage from hp once at least decayInterval
    * seconds have passed since decayTime. With decayTime still 0, the first step fires on the
    * first call. An interval of 0 or less never fires.
    */
   public void tickDecay() {
      if (!this.decayReset) {
         if (System.currentTimeMillis() - this.decayTime >= this.decayInterval * 1000 & this.decayInterval > 0) {
            this.hp -= this.decayDamage;
            this.frameCount -= this.decayInterval;
            this.decayTime = System.currentTimeMillis();
            if (this.frameCount == 0) {
               this.decayInterval = 0;
               this.frameCount = 36;
            }
            // The decay never kills: hp that would fall to 0 or below is set to 1, and the decay
            // is cleared.
            if (this.hp <= 0) {
               this.hp = 1;
               this.decayDamage = 0;
               this.decayInterval = 0;
               this.frameCount = 36;
            }
         }
         return;
      }
      // In the decayReset branch, hp goes to 0, all decay state is cleared, and frameCount returns
      // to 36. Then a push scaled from x and y minus 5 is passed to onTarget.
      this.hp = 0;
      this.decayReset = false;
      this.decayInterval = 0;
      this.decayTime = 0L;
      this.frameCount = 36;
      this.decayDamage = 0;
      // Example: x 30 gives 50, then 25, 12, 6. Both axes halve together so the push keeps its
      // rough direction.
      int targetX = (this.x - 5) * 2;
      int targetY = (this.y - 5) * 2;
      // halve until the offset fits in [-10, 10]
      while (targetX > 10 || targetY > 10 || targetX < -10 || targetY < -10) {
         targetX >>= 1;
         targetY >>= 1;
      }
      this.onTarget(targetX, targetY);
   }

   /**
    * Pushes the actor away from source with a short hop. The doubled offset halves until both
    * parts lie in [-4, 4]: x 20 against 10 gives 20, 10, 5, 2. >>= rounds down, so -20 ends at -3.
    */
   public void knockBackFrom(Sprite3 source) {
      this.airTimer = -3;
      this.fallSpeed = -3;
      this.knockX = (short)((this.x - source.x) * 2);
      this.knockY = (short)((this.y - source.y) * 2);

      while(this.knockX > 4 || this.knockY > 4 || this.knockX < -4 || this.knockY < -4) {
         this.knockX >>= 1;
         this.knockY >>= 1;
      }

   }

   /**
    * A higher hop than startLanding: from -3/-5, airTimer reaches -18 and is back at 0 after
    * twelve updates.
    */
   public void startStun() {
      this.airTimer = -3;
      this.fallSpeed = -5;
   }

   public void onTarget(int x, int y) {
   }

   public void updateComponents() {
      if (this.components.size() > 0) {
         for(int i = 0; i < this.components.size(); ++i) {
            ((Entity)this.components.elementAt(i)).update();
         }
      }

   }

   /**
    * Order of work: components, then sprites, then the air arc and knockback, with Sprite3.update
    * last.
    */
   public void update() {
      this.updateComponents();
      this.updateSprites();
      // airTimer stays negative while in the air. fallSpeed grows by one each update, and the
      // clamp ends the arc at exactly 0.
      if (this.airTimer < 0) {
         this.airTimer += this.fallSpeed;
         ++this.fallSpeed;
         if (this.airTimer > 0) {
            this.airTimer = 0;
         }
      }

      // The push is added before it decays by 1 toward 0, so knockX 2 moves offsetX by 2 and then
      // by 1.
      this.offsetX += this.knockX;
      this.offsetY += this.knockY;
      if (this.knockX > 0) {
         --this.knockX;
      }

      if (this.knockX < 0) {
         ++this.knockX;
      }

      if (this.knockY > 0) {
         --this.knockY;
      }

      if (this.knockY < 0) {
         ++this.knockY;
      }

      // Once the push is spent, the offset eases back: above 1 it halves, otherwise it becomes 0.
      // For example, 12 goes 6, 3, 1, 0.
      if (this.knockX == 0 && this.knockY == 0) {
         if (this.offsetX > 1) {
            this.offsetX >>= 1;
         } else {
            this.offsetX = 0;
         }

         if (this.offsetY > 1) {
            this.offsetY >>= 1;
         } else {
            this.offsetY = 0;
         }
      }

      super.update();
   }

   /**
    * Any buff or debuff of type 1 stops the actor, as do dead and blocked; null lists are skipped.
    * canMove applies the same checks.
    */
   public boolean canAct() {
      int i;
      if (this.buffs != null) {
         for(i = 0; i < this.buffs.size(); ++i) {
            if (((Effect3)this.buffs.elementAt(i)).type == 1) {
               return false;
            }
         }
      }

      if (this.debuffs != null) {
         for(i = 0; i < this.debuffs.size(); ++i) {
            if (((Effect3)this.debuffs.elementAt(i)).type == 1) {
               return false;
            }
         }
      }

      return !this.dead && !this.blocked;
   }

   public boolean canMove() {
      int i;
      if (this.buffs != null) {
         for(i = 0; i < this.buffs.size(); ++i) {
            if (((Effect3)this.buffs.elementAt(i)).type == 1) {
               return false;
            }
         }
      }

      if (this.debuffs != null) {
         for(i = 0; i < this.debuffs.size(); ++i) {
            if (((Effect3)this.debuffs.elementAt(i)).type == 1) {
               return false;
            }
         }
      }

      return !this.dead && !this.blocked;
   }

   /**
    * Draws components only. Overlay sprites are drawn through paintSprites and paintSpritesBack,
    * using the caller's coordinates.
    */
   public void paint(Graphics graphics) {
      this.paintComponents(graphics);
   }

   public void paintComponents(Graphics graphics) {
      if (this.components.size() > 0) {
         for(int i = 0; i < this.components.size(); ++i) {
            ((Entity)this.components.elementAt(i)).paint(graphics);
         }
      }

   }

   /**
    * Advances each sprite and drops finished ones. Decrementing i and size keeps the index on the
    * next element after removeElement shifts the rest. Null entries are skipped and stay in the
    * list.
    */
   public void updateSprites() {
      int size = this.sprites.size();
      if (size > 0) {
         for(int i = 0; i < size; ++i) {
            Sprite2 sprite = (Sprite2)this.sprites.elementAt(i);
            if (sprite != null) {
               sprite.advance();
               if (sprite.finished) {
                  this.sprites.removeElement(sprite);
                  --i;
                  --size;
               }
            }
         }
      }

   }

   /**
    * With useGroupOffset set, each sprite's group is added to y.
    */
   public void paintSprites(Graphics graphics, int x, int y, boolean useGroupOffset) {
      int size = this.sprites.size();
      if (size > 0) {
         for(int i = 0; i < size; ++i) {
            Sprite2 sprite = (Sprite2)this.sprites.elementAt(i);
            if (sprite != null) {
               sprite.paintAt(graphics, x, y + (useGroupOffset ? sprite.group : 0));
            }
         }
      }

   }

   /**
    * Same pass as paintSprites, but through paintOverlayAt.
    */
   public void paintSpritesBack(Graphics graphics, int x, int y, boolean useGroupOffset) {
      int size = this.sprites.size();
      if (size > 0) {
         for(int i = 0; i < size; ++i) {
            Sprite2 sprite = (Sprite2)this.sprites.elementAt(i);
            if (sprite != null) {
               sprite.paintOverlayAt(graphics, x, y + (useGroupOffset ? sprite.group : 0));
            }
         }
      }

   }

    /**
     * Allows one sprite per bankIndex. If one already exists, only its deadline is refreshed and
     * the other arguments are ignored. Otherwise a new Sprite2 is built and given the speed.
     */
    public void addSprite(int bankIndex, int originCorner, int group, long deadline, boolean enabled, boolean fieldbool1, boolean fieldbool2, int bankBase, byte speed, byte firstFrame) {
         int size = this.sprites.size();
         if (size > 0) {
             for(int i = 0; i < size; ++i) {
                 Sprite2 existing = (Sprite2)this.sprites.elementAt(i);
                 if (existing != null && existing.bankIndex == bankIndex) {
                     existing.deadline = deadline;
                     return;
                 }
             }
         }

         Sprite2 sprite = new Sprite2(bankIndex, originCorner, group, deadline, enabled, fieldbool1, fieldbool2, bankBase, firstFrame);
         sprite.setSpeed(speed);
         this.sprites.addElement(sprite);
     }

   /**
    * Same bankIndex rule, using Sprite2's shorter constructor.
    */
   public void addSprite(int bankIndex, int originCorner, int group, long deadline) {
      int size = this.sprites.size();
      if (size > 0) {
         for(int i = 0; i < size; ++i) {
            Sprite2 existing = (Sprite2)this.sprites.elementAt(i);
            if (existing != null && existing.bankIndex == bankIndex) {
               existing.deadline = deadline;
               return;
            }
         }
      }

      Sprite2 sprite = new Sprite2(bankIndex, originCorner, group, deadline);
      this.sprites.addElement(sprite);
   }

   /**
    * True when no non-null sprite is enabled, which includes an empty list.
    */
   public boolean noSpriteBlocking() {
      for(int i = 0; i < this.sprites.size(); ++i) {
         Sprite2 sprite = (Sprite2)this.sprites.elementAt(i);
         if (sprite != null && sprite.enabled) {
            return false;
         }
      }

      return true;
   }

   // ticks since the last hit, 99 when never hit
   private int elapsed() {
      if (this.hitTick < 0) return 99;
      int e = Game.tick - this.hitTick;
      // Undoes the wrap of Game.tick, as trackState does.
      if (e < 0) e += 10001;
      return e;
   }
}

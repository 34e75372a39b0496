/*
 * Drives this monster through a state machine in update, where each tick picks the sprite-sheet
 * row kind that paint draws. enterVectorBehavior hands in targets and a mode and starts state 3.
 * State 3 counts animTick past the six frameTimings entries, then resolves every target according
 * to mode and falls back to state 2. State 2 loops through frameIndexes while following the
 * target, state 5, set by onTarget, keeps scattering effects, and states 0 and 4 pick fixed rows
 * by width. The effects vector is shared by spawnEffect, elapsed and paintEffects, and emptying it
 * sets finished.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Monster that plays a timed attack on a list of targets and can scatter up to 15 AnimatedSprite effects
 * around itself.
 */
public class AttackSprite extends Monster {
   Vector effects = new Vector();
   Vector targets = new Vector();
   /**
    * Rows are chosen by width, so width must be 0–3; each row holds the six frame numbers of state
    * 2's loop.
    */
   byte[][] frameIndexes = new byte[][]{{0, 0, 0, 1, 1, 1}, {4, 4, 4, 5, 5, 5}, {0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}};
   /**
    * Row length sets how many ticks state 3 lasts, and the values also become kind during it.
    */
   byte[][] frameTimings = new byte[][]{{2, 2, 2, 2, 2, 2}, {6, 6, 6, 6, 6, 6}, {2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2}};
   /**
    * Counts effects spawned over the object's life and is never reset, so spawnEffect stops at 15.
    */
   byte spawned = 0;
   private byte mode;
   public void paint(Graphics g) {
      // When drawFull returns true, nothing else is painted.
      if(this.drawFull(g)) {
         return;
      } else {
         if(!this.dead) {
            if(Assets.spriteEntries[this.spriteId] != null && Assets.spriteEntries[this.spriteId].image != null) {
               // Debuffs are painted under the sprite and buffs over it.
               if(this.debuffs != null) {
                  for(int i = 0; i < this.debuffs.size(); ++i) {
                     ((Effect3)this.debuffs.elementAt(i)).paint(g, this.x, this.y);
                  }
               }

               // kind selects the vertical strip; width 3 draws mirrored (transform 2 is
               // Sprite.TRANS_MIRROR), anchored at the bottom centre (33 is HCENTER | BOTTOM).
               g.drawRegion(Assets.spriteEntries[this.spriteId].image, 0, this.kind * Assets.spriteEntries[this.spriteId].height, Assets.spriteEntries[this.spriteId].width, Assets.spriteEntries[this.spriteId].height, this.width == 3?2:0, this.x, this.y, 33);
               if(this.buffs != null) {
                  for(int i = 0; i < this.buffs.size(); ++i) {
                     ((Effect3)this.buffs.elementAt(i)).paint(g, this.x, this.y);
                  }
               }
            }

            this.paintEffects(g);
         }

         // Components are painted even when the monster is dead.
         super.paintComponents(g);
      }
   }

    public void drawLabel(Graphics g, int cameraX, int cameraY) {
      // Any exception while drawing is swallowed, so a bad spriteId or tier only skips the label.
      try {
         if(Assets.spriteEntries[this.spriteId] != null) {
            if(Assets.spriteEntries[this.spriteId].image == null) {
               return;
            }

            g.drawRegion(Assets.spriteEntries[this.spriteId].image, 0, this.kind * Assets.spriteEntries[this.spriteId].height, Assets.spriteEntries[this.spriteId].width, Assets.spriteEntries[this.spriteId].height, 0, cameraX - Assets.spriteEntries[this.spriteId].anchorX, cameraY - 20, 0);
             // Draws 16×16 tier icon frameOrder[tier] from the tierIcons strip, anchored top-left
             // (20 is TOP | LEFT).
             g.drawRegion(Assets.tierIcons, this.frameOrder[tier] * 16, 0, 16, 16, 0, cameraX - 15, cameraY + 3, 20);
         }
      } catch (Exception e) {
      }
   }

   public void startStun() {
   }

   public void knockBackFrom(Sprite3 source) {
      super.knockBackFrom(source);
   }

   private void paintEffects(Graphics g) {
      for(int size = this.effects.size(), i = 0; i < size; ++i) {
         AnimatedSprite ef = (AnimatedSprite)this.effects.elementAt(i);
         if(ef != null) {
            ef.paint(g);
         }
      }

   }

   private void elapsed() {
      // Removing an element shifts the later ones down, so i is stepped back to revisit the same
      // position.
      for(int i = 0; i < this.effects.size(); ++i) {
         AnimatedSprite ef = (AnimatedSprite)this.effects.elementAt(i);
         if(ef != null) {
            ef.advanceFrame();
            if(ef.finished) {
               this.effects.removeElement(ef);
               --i;
               // finished is set only at the moment the last effect is removed.
               if(this.effects.size() == 0) {
                  this.finished = true;
               }
            }
         }
      }

   }

   public void onTarget(int x, int y) {
      this.state = 5;
   }

   private void spawnEffect() {
      if(this.spawned < 15) {
         ++this.spawned;
         // Reseeded from the clock on every call, so calls within the same millisecond produce the
         // same position.
         Random r = new Random(System.currentTimeMillis());
         this.effects.addElement(new AnimatedSprite(this.x - 12 + MathUtil.abs(r.nextInt() % 25), this.y - 30 + MathUtil.abs(r.nextInt() % 35), 0));
      }

   }

   public void update() {
      // Effects advance before the state logic runs on each tick.
      this.elapsed();
      this.updateEffects();
      switch(this.state) {
      case 0:
         if(this.width == 1) {
            this.kind = 4;
         } else {
            this.kind = 0;
         }
         break;
      case 2:
         // Wraps to frame 0 after the row's last entry.
         ++this.animTick;
         if(this.animTick > this.frameIndexes[this.width].length - 1) {
            this.animTick = 0;
         }

         this.kind = this.frameIndexes[this.width][this.animTick];
         if(!this.dead) {
            this.followTarget();
         }
         break;
      case 3:
         ++this.animTick;
          // Every third tick, five foreground effects appear around the sprite.
          if(animTick % 3 == 0) {
              EffectList.addFg(x - 20, y - 14, 4);
              EffectList.addFg(x + 20, y - 14, 4);
              EffectList.addFg(x - 20, y - 4, 4);
              EffectList.addFg(x + 20, y - 4, 4);
              EffectList.addFg(x, y + 4, 4);
          }

          // In mode 0 a background effect starts once, on tick 1, unless width is 1; its
          // horizontal offset is mirrored to +10 when width is 3.
          if (mode == 0 && animTick == 1) {
               int offsetY;
               int offsetX;
               if (width == 3) {
                  offsetY = -22;
                  offsetX = 10;
               } else {
                  offsetY = -22;
                  offsetX = -10;
               }
            if(this.width != 1) {
                EffectList.addBg(x + offsetX, y + offsetY, 37);
            }
          }

         // Once animTick passes the six-entry row (tick 6), the targets are resolved exactly once.
         if(this.animTick > this.frameTimings[this.width].length - 1) {
            if(this.mode == 0) {
               for(int i = 0; i < this.targets.size(); ++i) {
                  Actor a = (Actor)this.targets.elementAt(i);
                  int offsetY;
                  int offsetX;
                  if (width == 3) {
                        offsetY = -22;
                        offsetX = 10;
                  } else {
                        offsetY = -22;
                        offsetX = -10;
                  }
                  EffectList.addBg(x + offsetX, y + offsetY, 11);
                  // Mode 0 launches one attack per target from the same offset, passing the
                  // target's spawnX along.
                  Game.world.launchAttack(this, a, offsetX, offsetY, this.width, a.spawnX, 0);
               }
            } else if(this.mode == 1) {
               for(int i = 0; i < this.targets.size(); ++i) {
                  // Mode 1 applies a hit of 30 to each target.
                  Game.world.applyHit(this, (Actor)this.targets.elementAt(i), 30);
               }
            } else {
               for(int i = 0; i < this.targets.size(); ++i) {
                  Actor a = (Actor)this.targets.elementAt(i);
                  if(a != null) {
                     // In any other mode, each target's spawnX is shown as "-N" damage text, the
                     // target lands, and ten background effects are scattered over it.
                     int damageGot = a.spawnX;
                     a.startLanding();
                     Game.world.showText("-" + damageGot, 0, a.x + 0, a.y + a.speed - 15, 1, -2);

                     for(int o = 0; o < 10; ++o) {
                         EffectList.addBg(a.x - 12 + MathUtil.abs(Actor.random.nextInt() % 25), a.y - 30 + MathUtil.abs(Actor.random.nextInt() % 35), 28);
                     }
                  }
               }
            }

            // Resetting to tick 0 before frameTimings is read below keeps that index inside the
            // row.
            this.animTick = 0;
            this.state = 2;
         }

         this.kind = this.frameTimings[this.width][this.animTick];
         break;
      case 4:
         if(this.width == 1) {
            this.kind = 7;
         } else {
            this.kind = 3;
         }
         break;
      case 5:
         // Keeps row 0 and spawns one effect per tick until the cap of 15.
         this.kind = 0;
         this.spawnEffect();
      }

      this.updateComponents();
   }

   public void enterVectorBehavior(Vector targets, byte type) {
      // Keeps the caller's vector by reference.
      this.targets = targets;
      this.state = 3;
      this.knockY2 = 0;
      this.knockX2 = 0;
      this.animTick = 0;
      // Mode 0, mode 1 or any other value selects how targets are resolved when the attack ends.
      this.mode = type;
   }

   public void init(SpawnData data) {
      super.init(data);
   }

}

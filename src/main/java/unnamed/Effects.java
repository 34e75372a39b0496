/*
 * A full-screen monster whose look is driven by the state code read in update. In mode 0, state 3
 * plays an eight-step blink that adds background effects and spark clouds, then launches an attack
 * at each entry of the target list before returning to state 0. Mode 1 cycles its frame row while
 * the static active2 flag is set. State 5, entered through onTarget, adds up to fifteen particles,
 * and finished is set when the last particle ends.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Effects extends Monster {
   int mode;
   /**
    * Shared by every instance; while true, mode 1 monsters in state 0 step through cyclePattern on
    * each update.
    */
   public static boolean active2 = false;
   int cursor;
   Vector particles = new Vector();
   /**
    * Frame rows for the state 3 sequence, read with animTick from 0 to 7.
    */
   byte[] blinkPattern = new byte[]{0, 0, 1, 1, 1, 1, 1, 1};
   byte[] cyclePattern = new byte[]{0, 0, 0, 1, 1, 1};
   /**
    * Counts particles ever added, capping the state 5 burst at 15.
    */
   byte spawnCount = 0;
   /**
    * enterVectorBehavior replaces this with the caller's Vector, which is also handed to each
    * SparkCloud; state 0 in mode 0 empties it, so the caller's list is cleared too.
    */
   Vector targets = new Vector();

   public Effects(int mode) {
      this.mode = mode;
   }

   public void paint(Graphics graphics) {
      if (drawFull(graphics)) return;

      if (!dead) {
         if (Assets.spriteEntries[spriteId] != null && Assets.spriteEntries[spriteId].image != null) {
            if (debuffs != null) {
               for (int k = 0; k < debuffs.size(); k++) {
                  ((Effect3) debuffs.elementAt(k)).paint(graphics, x, y);
               }
            }

            // Draws row kind of the sheet with anchor 0 (top-left) at x minus half the width and y
            // minus the height, so (x, y) is the bottom centre of the body.
            graphics.drawRegion(
                    Assets.spriteEntries[spriteId].image,
                    0, kind * Assets.spriteEntries[spriteId].height,
                    Assets.spriteEntries[spriteId].width,
                    Assets.spriteEntries[spriteId].height,
                    0,
                    x - Assets.spriteEntries[spriteId].width / 2,
                    y - Assets.spriteEntries[spriteId].height,
                    0
            );

            if (buffs != null) {
               for (int k = 0; k < buffs.size(); k++) {
                  ((Effect3) buffs.elementAt(k)).paint(graphics, x, y);
               }
            }
         }

         paintParticles(graphics);
      }

      // Runs even when dead, so inherited components keep drawing.
      super.paintComponents(graphics);
   }


   public void drawLabel(Graphics graphics, int px, int py) {
      try {
         if (Assets.spriteEntries[this.spriteId] != null && Assets.spriteEntries[this.spriteId].image != null) {
            // Draws only the top 40 pixels of row 0, shifted by the entry's anchorX, then the tier
            // icon chosen by frameOrder at 16 pixels per slot; anchor 20 is TOP | LEFT. Any
            // exception is only logged.
            graphics.drawRegion(Assets.spriteEntries[this.spriteId].image, 0, 0 * Assets.spriteEntries[this.spriteId].height, Assets.spriteEntries[this.spriteId].width, 40, 0, px - Assets.spriteEntries[this.spriteId].anchorX, py - 20, 0);
            graphics.drawRegion(Assets.tierIcons, frameOrder[this.tier] * 16, 0, 16, 16, 0, px - 15, py + 3, 20);
         }
      } catch (Exception ex) {
         Log.print(" loi tai paintCorner monter");
      }
   }

   public void update() {
      updateEffects();
      // Particles advance before the state switch, so a particle added in state 5 is first ticked
      // on the next update.
      elapsed();

      switch (state) {

         case 0:
            if (this.mode == 0) {
               this.kind = 0;
               this.targets.removeAllElements();
            } else if (this.mode == 1 && active2) {
               this.cursor++;
               // Wraps the cursor after the last index, so it runs 1 to 5 and then 0 again.
               if (this.cursor > this.cyclePattern.length - 1) {
                  this.cursor = 0;
               }

               this.kind = this.cyclePattern[this.cursor];
            } else {
               this.kind = 0;
            }
            break;

         case 2:
            this.kind = 0;
            break;

         case 3:
            if (this.mode == 0) {


               this.animTick++;

               // With eight blink steps, step 3 adds one background effect and ten spark clouds
               // above the monster, steps 5 to 7 each add another effect higher up, and step 7
               // launches one attack per target with an offset of -65.
               if (animTick == blinkPattern.length - 5) {
                  EffectList.addBg(x - 3, y - 30, 24);

                  for (int i = 0; i < 10; i++) {
                     SparkCloud mist = new SparkCloud(x - 5, y - 70, this, this.targets);
                     EffectList.bgList.addElement(mist);
                  }
               }


               if (animTick >= blinkPattern.length - 3 && animTick <= blinkPattern.length - 1) {
                  EffectList.addBg(x - 5, y - 65, 3);
               }


               if (animTick == blinkPattern.length - 1 && this.targets.size() > 0) {
                  for (int i = 0; i < this.targets.size(); i++) {
                     Actor target = (Actor) this.targets.elementAt(i);

                     Game.world.launchAttack(
                             this,
                             target,
                             0,
                             -65,
                             0,
                             target.spawnX,
                             2
                     );
                  }
               }


               // The reset must come before the lookup below: at animTick 8 the index would pass
               // the eight entries, so it drops to 0 and kind becomes blinkPattern[0], which is 0.
               if (animTick > blinkPattern.length - 1) {
                  animTick = 0;
                  state = 0;
               }

               this.kind = this.blinkPattern[this.animTick];
            } else {
               this.kind = 0;
            }
            break;

         case 4:
            this.kind = 0;
            break;

         case 5: // target reached: particle burst
            this.kind = 0;
            spawnParticle();
            break;

         default:
            break;
      }

      updateComponents();
   }


   public void startStun() {
   }

   public void knockBackFrom(Sprite3 source) {
      super.knockBackFrom(source);
   }

   private void paintParticles(Graphics graphics) {
      int count = this.particles.size();

      for(int i = 0; i < count; ++i) {
         ((AnimatedSprite)this.particles.elementAt(i)).paint(graphics);
      }

   }

   private void elapsed() {
      int i = 0;

     // After a finished particle is removed, i steps back so the next one is not skipped; finished
     // is set only when a removal empties the list, not when it starts empty.
     while (i < this.particles.size()) {
         AnimatedSprite particle = (AnimatedSprite) this.particles.elementAt(i);
         particle.tick();

         if (particle.finished) {
             this.particles.removeElement(particle);
             i--;

             if (this.particles.size() == 0) {
                 finished = true;
             }
         }

         i++;
     }
   }

   /**
    * The coordinates are ignored; only the switch to the particle-burst state matters.
    */
   public void onTarget(int tx, int ty) {
      state = 5;
   }

   private void spawnParticle() {
      if (spawnCount < 15){
         spawnCount++;
         // A new time-seeded Random is made on each call; nextInt() % 25 lies in -24 to 24, so its
         // absolute value places the particle from x - 12 to x + 12, and likewise from y - 30 to y
         // + 4.
         Random random = new Random(System.currentTimeMillis());
         particles.addElement(
                 new AnimatedSprite(
                         x - 12 + MathUtil.abs(random.nextInt() % 25),
                         y - 30 + MathUtil.abs(random.nextInt() % 35),
                         0
                 )
         );
      }

   }

   public void enterVectorBehavior(Vector targetList, byte flag) {
      // Starts the blink-and-attack sequence at step 0 with the knock offsets cleared.
      this.state = 3;
      this.targets = targetList;
      this.knockY2 = 0;
      this.knockX2 = 0;
      this.animTick = 0;
   }

   public void init(SpawnData data) {
      super.init(data);
   }

   public boolean isFullScreen() {
      return true;
   }
}

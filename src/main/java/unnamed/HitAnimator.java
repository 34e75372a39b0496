/*
 * Turns a Friend's step counter into an attack animation by setting kind and pose and emitting
 * foreground and background effects through EffectList. Each animate method checks the step from
 * its final value downward. Pose rises 4, 5, 6, 7 as the step nears the end, and kind switches
 * from 4 to 5 for the last two poses. On the final step, state, step and hit offsets are cleared
 * and pose returns to 0. No method here advances step; they only read it or reset it to 0.
 * animateCast runs animateHit first, then at step 13 applies the impact to the target.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Base for attack animators that set a Friend's kind and pose from its step number and reset it
 * to state 0 on a final step. Side tables are indexed by effect.width (0 to 3). xOffsets and
 * yOffsets form an 8-point ring, 30 wide and 20 tall.
 */
public abstract class HitAnimator {
   /**
    * Eleven delays, indices 0 to 10, rising from 3 to 8.
    */
   public static int[] hitDelays = new int[]{3, 3, 3, 3, 4, 4, 5, 6, 7, 8, 8};
   protected static final byte[] offsetsA = new byte[]{-2, 2, 20, -20};
   protected static final byte[] offsetsB = new byte[]{-30, -30, -30, -30};
   protected static final byte[] offsetsC = new byte[]{-2, 2, -8, 8};
   protected static final byte[] offsetsD = new byte[]{-10, -30, -10, -10};
   /**
    * offsetsE and offsetsF place the centre of the death burst relative to the Friend for each
    * width; for example, width 1 gives (+2, -28).
    */
   protected static final byte[] offsetsE = new byte[]{-2, 2, -14, 14};
   protected static final byte[] offsetsF = new byte[]{-2, -28, -10, -10};
   /**
    * Offset of the background effect that animateHit emits every third step; for example, width 1
    * gives (+10, -26).
    */
   protected static final byte[] sideX = new byte[]{-10, 10, 10, -10};
   protected static final byte[] sideY = new byte[]{-30, -26, -30, -30};
   /**
    * animateBurn indexes these by step, and only steps 0 to 7 reach them: step 0 is (-30, 0), step
    * 2 is (0, 20), step 4 is (30, 0) and step 6 is (0, -20).
    */
   protected static final byte[] xOffsets = new byte[]{-30, -15, 0, 15, 30, 15, 0, -15};
   protected static final byte[] yOffsets = new byte[]{0, 13, 20, 13, 0, -13, -20, -13};

   /**
    * Unlike the final-step resets in the animate methods, which set pose to 0, the no-target reset
    * sets pose to -1.
    */
   public void initEffect(Friend effect) {
      // An attack without a target is ended at once. kind becomes 4 either way.
      if (effect.target == null) {
         effect.state = 0;
         effect.hitOffsetY = 0;
         effect.hitOffsetX = 0;
         effect.step = 0;
         effect.pose = -1;
      }
      effect.kind = 4;
   }

   public void onAttach(Monster entity) {
   }

   public void onTargets(Vector hosts) {
   }

   public void onTargetsAlt(Vector hosts) {
   }

   /**
    * Always 1; setLayer and the constructor discard their arguments, so the layer can't change.
    */
   public int getLayer() {
      return 1;
   }

   public void setLayer(int value) {
   }

   public HitAnimator(int layer) {
   }

   /**
    * type is not read. Steps 16 to 19 give pose 7, 14 and 15 give pose 6, 12 and 13 give pose 5,
    * and any other step except 20 falls through to kind 4, pose 4 with effects.
    */
   public void animateHit(Friend effect, int type, int frame) {
      if (effect.step == 20) {
         effect.state = 0;
         effect.hitOffsetY = 0;
         effect.hitOffsetX = 0;
         effect.step = 0;
         effect.pose = 0;
         return;
      }
      if (effect.step == 17 || effect.step == 16 || effect.step == 18 || effect.step == 19) {
         effect.kind = 5;
         effect.pose = 7;
         return;
      }
      if (effect.step == 15 || effect.step == 14) {
         effect.kind = 5;
         effect.pose = 6;
         return;
      }
      if (effect.step == 13 || effect.step == 12) {
         effect.kind = 4;
         effect.pose = 5;
         return;
      }
      effect.kind = 4;
      effect.pose = 4;
      if (effect.step < 6) {
         // For steps 0 to 5, sparks close in on the Friend at 20 minus step pixels: 20 px at step
         // 0, 15 at step 5. The Friend gets left, right and below; the target block adds above as
         // well.
         EffectList.addFg(effect.x - (20 - effect.step), effect.y - 4, 4);
         EffectList.addFg(effect.x + (20 - effect.step), effect.y - 4, 4);
         EffectList.addFg(effect.x, effect.y - 4 + (20 - effect.step), 4);
         // Needs a non-null effect.target. It also sets hitStop to 20.
         if (frame == 1) {
            Game.world.hitStop = 20;
            EffectList.addFg(effect.target.x - (20 - effect.step), effect.target.y - 4, 4);
            EffectList.addFg(effect.target.x + (20 - effect.step), effect.target.y - 4, 4);
            EffectList.addFg(effect.target.x, effect.target.y - 4 - (20 - effect.step), 4);
            EffectList.addFg(effect.target.x, effect.target.y - 4 + (20 - effect.step), 4);
         }
      }
      // Within the pose-4 range this fires at steps 0, 3, 6 and 9.
      if (effect.step % 3 == 0) {
         EffectList.addBg(effect.x + sideX[effect.width], effect.y + sideY[effect.width], 11);
      }
   }

   /**
    * type is not read, and animateHit always receives 4. All impact work runs once, at step 13,
    * which animateHit has just mapped to kind 4, pose 5.
    */
   public void animateCast(Friend effect, boolean randomize, int divisor, int frame, int type) {
      this.animateHit(effect, 4, frame);
      if (effect.step == 13) {
         // A new generator is seeded from the clock on each impact.
         Random random = new Random(System.currentTimeMillis());
         int jitterX = 0;
         int jitterY = 0;
         if (randomize) {
            // nextInt() can be negative, so the jitter lies between -19 and 19.
            jitterX = random.nextInt() % 20;
            jitterY = jitterX;
         }
         // With randomize set, widths 0 and 1 keep only horizontal jitter and widths 2 and 3 keep
         // only vertical jitter; for example, jitter 7 at width 2 gives (0, 7). Without randomize
         // both stay 0.
         if (effect.width != 0 && effect.width != 1 || !randomize) {
            jitterX = 0;
         } else {
            jitterY = 0;
         }
         if (effect.target != null) {
            // Stun (index 0) and landing (index 2) apply only when the target's type is 1, and the target
            // is cast to Monster.
            if (effect.target.type == 1) {
               if (effect.effectIndex == 0) {
                  EffectList.addBg(effect.target.x + jitterX, effect.target.y - 10 + jitterY, 11);
                  ((Monster)effect.target).startStun();
               } else if (effect.effectIndex == 2) {
                  EffectList.addBg(effect.target.x + jitterX, effect.target.y - 10 + jitterY, 12);
                  ((Monster)effect.target).startLanding();
               }
            }
            effect.target.hurtTimer = 2;
         }
         // This block also reads effect.target, so frame 0 needs a target.
         if (frame == 0) {
            EffectList.addFg(effect.target.x - 10 + jitterX, effect.target.y - 25 + jitterY, 14);
            EffectList.addFg(effect.target.x + 10 + jitterX, effect.target.y - 25 + jitterY, 14);
            EffectList.addFg(effect.target.x + jitterX, effect.target.y - 25 - 10 + jitterY, 14);
         }
         // The text uses integer division, so damage 250 with divisor 2 shows "-125". A divisor of
         // 0 throws ArithmeticException.
         if (effect.damage != 0 && effect.damage != 2000000) {
            Game.world.showText(new StringBuffer("-").append(effect.damage / divisor).toString(), 0, effect.target.x + 0, effect.target.y - 15, -1, -2);
         }
         // Index 0 and indices past the end of the name table show no name. The name is drawn at
         // the damage text's spot with colour argument 2 instead of -1.
         if (effect.effectIndex != 0 && effect.effectIndex < CombatEffect.EFFECT_NAMES.length) {
            Game.world.showText(CombatEffect.EFFECT_NAMES[effect.effectIndex], 0, effect.target.x + 0, effect.target.y - 15, 2, -2);
         }
      }
   }

   /**
    * Step 15 ends the animation. Steps 13 and 14 give pose 7, 11 and 12 give pose 6, 9 and 10 give
    * pose 5, and steps 0 to 8 give pose 4 with effects.
    */
   public void animateDeath(Friend effect) {
      if (effect.step == 15) {
         effect.state = 0;
         effect.hitOffsetY = 0;
         effect.hitOffsetX = 0;
         effect.step = 0;
         effect.pose = 0;
         return;
      }
      if (effect.step == 14 || effect.step == 13) {
         effect.kind = 5;
         effect.pose = 7;
         return;
      }
      if (effect.step == 12 || effect.step == 11) {
         effect.kind = 5;
         effect.pose = 6;
         return;
      }
      if (effect.step == 10 || effect.step == 9) {
         effect.kind = 4;
         effect.pose = 5;
         return;
      }
      // Background burst 16 fires at steps 0 and 5 within the pose-4 range.
      if (effect.step % 5 == 0) {
         EffectList.addBg(effect.x + offsetsE[effect.width], effect.y + offsetsF[effect.width], 16);
      }
      // At steps 0 and 7, four sparks sit 30 minus step from the centre, to the right, left, below
      // and above: 30 px at step 0 and 23 px at step 7.
      if (effect.step % 7 == 0) {
         EffectList.addFg(effect.x + offsetsE[effect.width] + 30 - effect.step, effect.y + offsetsF[effect.width], 17);
         EffectList.addFg(effect.x + offsetsE[effect.width] - 30 + effect.step, effect.y + offsetsF[effect.width], 17);
         EffectList.addFg(effect.x + offsetsE[effect.width], effect.y + offsetsF[effect.width] + 30 - effect.step, 17);
         EffectList.addFg(effect.x + offsetsE[effect.width], effect.y + offsetsF[effect.width] - 30 + effect.step, 17);
      }
      effect.kind = 4;
      effect.pose = 4;
   }

   /**
    * Step 16 ends the animation. Steps 14 and 15 give pose 7, 12 and 13 give pose 6, 10 and 11
    * give pose 5, and 0 to 9 give pose 4.
    */
   public void animateBurn(Friend effect) {
      if (effect.step == 16) {
         effect.state = 0;
         effect.hitOffsetY = 0;
         effect.hitOffsetX = 0;
         effect.step = 0;
         effect.pose = 0;
         return;
      }
      if (effect.step >= 14 && effect.step < 16) {
         effect.kind = 5;
         effect.pose = 7;
         return;
      }
      if (effect.step == 13 || effect.step == 12) {
         effect.kind = 5;
         effect.pose = 6;
         return;
      }
      if (effect.step == 11 || effect.step == 10) {
         effect.kind = 4;
         effect.pose = 5;
         return;
      }
      // Steps 0 to 3 place a ring point behind the sprite, and steps 4 to 7 place one in front,
      // lifted 10 px. Steps 8 and 9 emit nothing.
      if (effect.step < 4) {
         EffectList.addBg(effect.x + xOffsets[effect.step], effect.y - 10 + yOffsets[effect.step], 15);
      } else if (effect.step < 8) {
         EffectList.addFg(effect.x + xOffsets[effect.step], effect.y - 10 + yOffsets[effect.step], 15);
      }
      effect.kind = 4;
      effect.pose = 4;
   }

   /**
    * For non-negative steps this gives the same mapping as animateStun: it ends at 8, then pose 7
    * for 6 and 7, pose 6 for 4 and 5, pose 5 for 2 and 3, and pose 4 below that. No effects are
    * emitted.
    */
   public void animateFlash(Friend effect) {
      if (effect.step == 8) {
         effect.state = 0;
         effect.hitOffsetY = 0;
         effect.hitOffsetX = 0;
         effect.step = 0;
         effect.pose = 0;
         return;
      }
      if (effect.step >= 6 && effect.step < 8) {
         effect.kind = 5;
         effect.pose = 7;
         return;
      }
      if (effect.step == 5 || effect.step == 4) {
         effect.kind = 5;
         effect.pose = 6;
         return;
      }
      if (effect.step == 3 || effect.step == 2) {
         effect.kind = 4;
         effect.pose = 5;
         return;
      }
      effect.kind = 4;
      effect.pose = 4;
   }

   public void animateStun(Friend effect) {
      if (effect.step == 8) {
         effect.state = 0;
         effect.hitOffsetY = 0;
         effect.hitOffsetX = 0;
         effect.step = 0;
         effect.pose = 0;
         return;
      }
      if (effect.step == 7 || effect.step == 6) {
         effect.kind = 5;
         effect.pose = 7;
         return;
      }
      if (effect.step == 5 || effect.step == 4) {
         effect.kind = 5;
         effect.pose = 6;
         return;
      }
      if (effect.step == 3 || effect.step == 2) {
         effect.kind = 4;
         effect.pose = 5;
         return;
      }
      effect.kind = 4;
      effect.pose = 4;
   }
}

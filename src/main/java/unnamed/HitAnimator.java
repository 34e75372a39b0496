package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Base for effect animators that set a Friend's kind and effectId from its frame number and reset
 * it to state 0 on a final frame. Side tables are indexed by effect.width (0 to 3). xOffsets and
 * yOffsets form an 8-point ring, 30 wide and 20 tall.
 */
public abstract class HitAnimator {
   public static int[] hitDelays = new int[]{3, 3, 3, 3, 4, 4, 5, 6, 7, 8, 8};
   protected static final byte[] offsetsA = new byte[]{-2, 2, 20, -20};
   protected static final byte[] offsetsB = new byte[]{-30, -30, -30, -30};
   protected static final byte[] offsetsC = new byte[]{-2, 2, -8, 8};
   protected static final byte[] offsetsD = new byte[]{-10, -30, -10, -10};
   protected static final byte[] offsetsE = new byte[]{-2, 2, -14, 14};
   protected static final byte[] offsetsF = new byte[]{-2, -28, -10, -10};
   protected static final byte[] sideX = new byte[]{-10, 10, 10, -10};
   protected static final byte[] sideY = new byte[]{-30, -26, -30, -30};
   protected static final byte[] xOffsets = new byte[]{-30, -15, 0, 15, 30, 15, 0, -15};
   protected static final byte[] yOffsets = new byte[]{0, 13, 20, 13, 0, -13, -20, -13};

   public void initEffect(Friend effect) {
      // The reset runs only when there is no other. kind becomes 4 either way.
      if (effect.other == null) {
         effect.state = 0;
         effect.phase = 0;
         effect.subPhase = 0;
         effect.frame = 0;
         effect.effectId = -1;
      }
      effect.kind = 4;
   }

   public void onAttach(Monster entity) {
   }

   public void onTargets(Vector hosts) {
   }

   public void onTargetsAlt(Vector hosts) {
   }

   public int getLayer() {
      return 1;
   }

   public void setLayer(int value) {
   }

   public HitAnimator(int layer) {
   }

   public void animateHit(Friend effect, int type, int frame) {
      // Timeline: frames 0-11 use id 4, 12-13 id 5, 14-15 kind 5 id 6, 16-19 id 7, and 20 resets.
      if (effect.frame == 20) {
         effect.state = 0;
         effect.phase = 0;
         effect.subPhase = 0;
         effect.frame = 0;
         effect.effectId = 0;
         return;
      }
      if (effect.frame == 17 || effect.frame == 16 || effect.frame == 18 || effect.frame == 19) {
         effect.kind = 5;
         effect.effectId = 7;
         return;
      }
      if (effect.frame == 15 || effect.frame == 14) {
         effect.kind = 5;
         effect.effectId = 6;
         return;
      }
      if (effect.frame == 13 || effect.frame == 12) {
         effect.kind = 4;
         effect.effectId = 5;
         return;
      }
      effect.kind = 4;
      effect.effectId = 4;
      // Bursts close in from 20 pixels to 15 over frames 0-5.
      if (effect.frame < 6) {
         EffectList.addFg(effect.x - (20 - effect.frame), effect.y - 4, 4);
         EffectList.addFg(effect.x + (20 - effect.frame), effect.y - 4, 4);
         EffectList.addFg(effect.x, effect.y - 4 + (20 - effect.frame), 4);
         // Needs a non-null effect.other. It also sets hitStop to 20.
         if (frame == 1) {
            Game.battle.hitStop = 20;
            EffectList.addFg(effect.other.x - (20 - effect.frame), effect.other.y - 4, 4);
            EffectList.addFg(effect.other.x + (20 - effect.frame), effect.other.y - 4, 4);
            EffectList.addFg(effect.other.x, effect.other.y - 4 - (20 - effect.frame), 4);
            EffectList.addFg(effect.other.x, effect.other.y - 4 + (20 - effect.frame), 4);
         }
      }
      if (effect.frame % 3 == 0) {
         EffectList.addBg(effect.x + sideX[effect.width], effect.y + sideY[effect.width], 11);
      }
   }

   public void animateCast(Friend effect, boolean randomize, int divisor, int frame, int type) {
      this.animateHit(effect, 4, frame);
      // Frame 13 applies the payload once, on top of the hit timeline.
      if (effect.frame == 13) {
         Random random = new Random(System.currentTimeMillis());
         int jitterX = 0;
         int jitterY = 0;
         if (randomize) {
            // The jitter ranges from -19 to 19. Widths 0 and 1 jitter horizontally and the others
            // vertically.
            jitterX = random.nextInt() % 20;
            jitterY = jitterX;
         }
         if (effect.width != 0 && effect.width != 1 || !randomize) {
            jitterX = 0;
         } else {
            jitterY = 0;
         }
         if (effect.other != null) {
            // Stun (index 0) and landing (index 2) apply only when other's radius is 1, and other
            // is cast to Monster.
            if (effect.other.radius == 1) {
               if (effect.effectIndex == 0) {
                  EffectList.addBg(effect.other.x + jitterX, effect.other.y - 10 + jitterY, 11);
                  ((Monster)effect.other).startStun();
               } else if (effect.effectIndex == 2) {
                  EffectList.addBg(effect.other.x + jitterX, effect.other.y - 10 + jitterY, 12);
                  ((Monster)effect.other).startLanding();
               }
            }
            effect.other.hurtTimer = 2;
         }
         if (frame == 0) {
            EffectList.addFg(effect.other.x - 10 + jitterX, effect.other.y - 25 + jitterY, 14);
            EffectList.addFg(effect.other.x + 10 + jitterX, effect.other.y - 25 + jitterY, 14);
            EffectList.addFg(effect.other.x + jitterX, effect.other.y - 25 - 10 + jitterY, 14);
         }
         // Damage 0 and 2000000 show no text. Otherwise the value is divided by divisor, which
         // must be nonzero: 300 with divisor 3 shows "-100".
         if (effect.hitDamage != 0 && effect.hitDamage != 2000000) {
            Game.battle.addText(new StringBuffer("-").append(effect.hitDamage / divisor).toString(), 0, effect.other.x + 0, effect.other.y - 15, -1, -2);
         }
         // Effect names are shown only for indices 1 up to the table length minus 1.
         if (effect.effectIndex != 0 && effect.effectIndex < CombatEffect.EFFECT_NAMES.length) {
            Game.battle.addText(CombatEffect.EFFECT_NAMES[effect.effectIndex], 0, effect.other.x + 0, effect.other.y - 15, 2, -2);
         }
      }
   }

   public void animateDeath(Friend effect) {
      // Frames 0-8 use id 4, 9-10 id 5, 11-12 kind 5 id 6, 13-14 id 7, and 15 resets.
      if (effect.frame == 15) {
         effect.state = 0;
         effect.phase = 0;
         effect.subPhase = 0;
         effect.frame = 0;
         effect.effectId = 0;
         return;
      }
      if (effect.frame == 14 || effect.frame == 13) {
         effect.kind = 5;
         effect.effectId = 7;
         return;
      }
      if (effect.frame == 12 || effect.frame == 11) {
         effect.kind = 5;
         effect.effectId = 6;
         return;
      }
      if (effect.frame == 10 || effect.frame == 9) {
         effect.kind = 4;
         effect.effectId = 5;
         return;
      }
      if (effect.frame % 5 == 0) {
         EffectList.addBg(effect.x + offsetsE[effect.width], effect.y + offsetsF[effect.width], 16);
      }
      // Bursts fire on frames 0 and 7 and close in from 30 pixels to 23.
      if (effect.frame % 7 == 0) {
         EffectList.addFg(effect.x + offsetsE[effect.width] + 30 - effect.frame, effect.y + offsetsF[effect.width], 17);
         EffectList.addFg(effect.x + offsetsE[effect.width] - 30 + effect.frame, effect.y + offsetsF[effect.width], 17);
         EffectList.addFg(effect.x + offsetsE[effect.width], effect.y + offsetsF[effect.width] + 30 - effect.frame, 17);
         EffectList.addFg(effect.x + offsetsE[effect.width], effect.y + offsetsF[effect.width] - 30 + effect.frame, 17);
      }
      effect.kind = 4;
      effect.effectId = 4;
   }

   public void animateBurn(Friend effect) {
      // Frames 0-3 draw ring points behind and 4-7 in front. Frames 8-9 draw nothing. Then 10-11
      // use id 5, 12-13 kind 5 id 6, 14-15 id 7, and 16 resets.
      if (effect.frame == 16) {
         effect.state = 0;
         effect.phase = 0;
         effect.subPhase = 0;
         effect.frame = 0;
         effect.effectId = 0;
         return;
      }
      if (effect.frame >= 14 && effect.frame < 16) {
         effect.kind = 5;
         effect.effectId = 7;
         return;
      }
      if (effect.frame == 13 || effect.frame == 12) {
         effect.kind = 5;
         effect.effectId = 6;
         return;
      }
      if (effect.frame == 11 || effect.frame == 10) {
         effect.kind = 4;
         effect.effectId = 5;
         return;
      }
      if (effect.frame < 4) {
         EffectList.addBg(effect.x + xOffsets[effect.frame], effect.y - 10 + yOffsets[effect.frame], 15);
      } else if (effect.frame < 8) {
         EffectList.addFg(effect.x + xOffsets[effect.frame], effect.y - 10 + yOffsets[effect.frame], 15);
      }
      effect.kind = 4;
      effect.effectId = 4;
   }

   public void animateFlash(Friend effect) {
      // Frames 0-1 use id 4, 2-3 id 5, 4-5 kind 5 id 6, 6-7 id 7, and 8 resets.
      if (effect.frame == 8) {
         effect.state = 0;
         effect.phase = 0;
         effect.subPhase = 0;
         effect.frame = 0;
         effect.effectId = 0;
         return;
      }
      if (effect.frame >= 6 && effect.frame < 8) {
         effect.kind = 5;
         effect.effectId = 7;
         return;
      }
      if (effect.frame == 5 || effect.frame == 4) {
         effect.kind = 5;
         effect.effectId = 6;
         return;
      }
      if (effect.frame == 3 || effect.frame == 2) {
         effect.kind = 4;
         effect.effectId = 5;
         return;
      }
      effect.kind = 4;
      effect.effectId = 4;
   }

   public void animateStun(Friend effect) {
      // Same eight-frame timeline as animateFlash.
      if (effect.frame == 8) {
         effect.state = 0;
         effect.phase = 0;
         effect.subPhase = 0;
         effect.frame = 0;
         effect.effectId = 0;
         return;
      }
      if (effect.frame == 7 || effect.frame == 6) {
         effect.kind = 5;
         effect.effectId = 7;
         return;
      }
      if (effect.frame == 5 || effect.frame == 4) {
         effect.kind = 5;
         effect.effectId = 6;
         return;
      }
      if (effect.frame == 3 || effect.frame == 2) {
         effect.kind = 4;
         effect.effectId = 5;
         return;
      }
      effect.kind = 4;
      effect.effectId = 4;
   }
}

/*
 * Shows a sprite flying from a point 40 above the source toward an owner actor at 6 units per
 * tick, following the owner until it lands. paint places the sprite along the start-to-current
 * angle and adds three jittered animated frames. Once travelled passes the distance, it runs the
 * arrival once: it adds an impact effect, removes itself from EffectList.bgList, re-enables a
 * Monster owner, stuns the owner and shows up to two labels. If showEffect is set, it also adds
 * particles and, for kind 2, a follow-up Projectile2. labels and dualShot take effect only if set
 * before arrival.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HitBanner extends Effect {
   private Actor owner;
   private boolean showEffect;
   private int angle = 0;
   private int travelDistance;
   private int travelled;
   private int frameCount;
   private int startX;
   private int startY;
   private int[] frameTimers;
   private static byte[][] sourceOffsets = new byte[][]{{15, 28}, {4, 4}, {15, 28}};
   private static byte[][] frameSizes = new byte[][]{{17, 36}, {32, 31}, {14, 14}, {17, 36}, {17, 36}};
   private static byte[] frameLimits = new byte[]{3, 5, 3};
   private boolean arrived = false;
   public boolean dualShot = false;
   public String[] labels;

   public HitBanner(int fromX, int fromY, Actor owner, int kind, boolean showEffect) {
      this.showEffect = showEffect;
      this.kind = kind;
      this.x = owner.x;
      this.y = owner.y - 10;
      this.startX = fromX;
      this.startY = fromY - 40;
      this.owner = owner;
      // The initial aim is 10 left of the owner; tick later re-aims at x, y, which track the owner
      // 10 units above it.
      this.angle = MathUtil.angle(owner.x - 10 - this.startX, -(owner.y - this.startY));
      this.travelDistance = MathUtil.distance(this.startX, this.startY, owner.x - 10, owner.y);
      this.frameTimers = new int[3];

      for(int i = 0; i < 3; ++i) {
         this.frameTimers[i] = Assets.random(6);
      }

      this.labels = new String[2];
   }

   public void tick() {
      // Recomputing the angle and distance from the current x, y each tick lets the sprite chase a
      // moving owner.
      this.angle = MathUtil.angle(this.x - this.startX, -(this.y - this.startY));
      this.travelDistance = MathUtil.distance(this.startX, this.startY, this.x, this.y);
      // The sprite advances 6 units per tick whatever the distance is; with a distance of 100, the
      // 17th tick reaches 102 and triggers arrival.
      this.travelled += 6;
      ++this.frameCount;
      if (!this.arrived) {
         // After arrival, x and y freeze, so labels and particles stay where the hit landed.
         this.x = this.owner.x;
         this.y = this.owner.y - 10;
      }

      // The arrived flag keeps this arrival work to a single run even if tick is called again.
      if (this.travelled > this.travelDistance && !this.arrived) {
         EffectList.addBg(this.owner.x, this.owner.y - 10, 12);
         EffectList.bgList.removeElement(this);
         if (this.owner.type == 1) {
            ((Monster)this.owner).disabled = false;
         }

         this.owner.startStun();
         this.arrived = true;
         if (this.labels[0] != null) {
            Game.world.showText(this.labels[0], 0, this.x, this.y - 15, 1, -2);
         }

         if (this.labels[1] != null) {
            Game.world.showText(this.labels[1], 0, this.x, this.y - 15, 2, -2);
         }

         if (this.showEffect) {
            ParticleGroup particles;
            if (this.kind == 1) {
               particles = new ParticleGroup(this.x, this.y, 4, 5, 14, 14, false, false);
            } else {
               particles = new ParticleGroup(this.x, this.y, 28, 3, 32, 31, true, false);
               if (this.kind == 2) {
                  // Kind 5 makes Projectile2 ignore this start point and drop from 200 above the
                  // target; the owner is passed as both source and target.
                  Projectile2 projectile = new Projectile2(this.owner.x + HitAnimator.offsetsC[this.owner.width], this.owner.y + HitAnimator.offsetsD[this.owner.width], this.owner, this.owner, (byte)5);
                  projectile.dualShot = this.dualShot;
                  EffectList.bgList.addElement(projectile);
               }
            }

            EffectList.fgList.addElement(particles);
         }
      }

   }

   public void paint(Graphics g) {
      // The shift by 10 divides by 1024 to undo the fixed-point cos and sin; y is negated because
      // the angle was measured with dy flipped for a downward screen y axis.
      int offsetX = this.travelled * MathUtil.cos(MathUtil.normalizeAngle(this.angle)) >> 10;
      int offsetY = -(this.travelled * MathUtil.sin(MathUtil.normalizeAngle(this.angle))) >> 10;
      g.drawImage(Assets.arcImage, this.startX + offsetX, this.startY + offsetY, 3);

      for(int i = 0; i < 3; ++i) {
         // The row is chosen by kind, with frameSizes read at kind*2, so kind must be 0 to 2. Each
         // frame is held for two paints, because frameTimers[i] / 2 picks the source row: with a
         // limit of 5, timers 0 to 4 give rows 0, 0, 1, 1, 2.
         Assets.drawFrame(g, sourceOffsets[this.kind][0], 0, this.frameTimers[i] / 2 * frameSizes[this.kind * 2][1], frameSizes[this.kind * 2][0], frameSizes[this.kind * 2][1], this.startX + offsetX + Assets.random(10) - 5, this.startY + offsetY + Assets.random(10) - 10, 3);
         ++this.frameTimers[i];
         // The timers start at random values, so the three copies animate out of step.
         if (this.frameTimers[i] >= frameLimits[this.kind]) {
            this.frameTimers[i] = 0;
         }
      }

   }
}

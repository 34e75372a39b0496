/*
 * Eases a point from its start toward a spot 100 units away along a given angle, closing half the
 * remaining gap on each axis per step. While moving it emits two background effects per step. On
 * arrival it emits a five-effect scatter, and the owning BurstEffect then reads arrived to drop
 * it.
 */
package unnamed;

class BurstParticle {
   int currentX;
   int currentY;
   int targetX;
   int targetY;
   boolean arrived;
   final BurstEffect owner;

   public BurstParticle(BurstEffect owner, int startX, int startY, int angle) {
      this.owner = owner;
      this.currentX = startX;
      this.currentY = startY;
      // The division by 1024 treats MathUtil.cos and sin as fixed-point values scaled by 1024; if
      // cos gives 1024 at angle 0, targetX = startX + 100.
      this.targetX = startX + 100 * MathUtil.cos(angle) / 1024;
      this.targetY = startY + 100 * MathUtil.sin(angle) / 1024;
   }

   public void step() {
      // Move half the remaining distance each step
      if (this.currentX != this.targetX) {
         // The arithmetic shift rounds toward negative infinity, so only a gap of 1 halves to 0
         // and snaps; a gap of 7 goes to 4, then 2, 1, then snaps, and a gap of -1 gives -1 and
         // lands directly.
         if (this.targetX - this.currentX >> 1 == 0) {
            this.currentX = this.targetX;
         } else {
            this.currentX += this.targetX - this.currentX >> 1;
         }
      }

      if (this.currentY != this.targetY) {
         if (this.targetY - this.currentY >> 1 == 0) {
            this.currentY = this.targetY;
         } else {
            this.currentY += this.targetY - this.currentY >> 1;
         }
      }

      if (this.currentX == this.targetX && this.currentY == this.targetY) {
         this.arrived = true;
      }

      // The check comes right after arrived is set, so the landing scatter is drawn in the same
      // step as the arrival.
      if (this.arrived) {
         for(int i = 0; i < 5; ++i) {
            EffectList.addBg(this.currentX + Assets.random(10) - 5, this.currentY + Assets.random(10) - 10, 28);
         }
      } else {
         EffectList.addBg(this.currentX, this.currentY, 15);
         EffectList.addBg(this.currentX, this.currentY, 49);
      }

   }
}

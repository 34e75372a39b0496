/*
 * Flies a sprite toward a target actor at 12 units per tick, re-aiming at the target's current
 * position on every tick and cycling four frames, each held for three ticks. It finishes once both
 * axes are flagged as reached or it is within 10 units. It then snaps onto the target, adds an
 * impact effect, shows the damage read from the target's spawnX field and stuns the target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HomingMissile extends Effect {
   public int dx;
   public int dy;
   public int angle;
   public int frame;
   public int targetX;
   public int targetY;
   public int imageId;
   public short speed;
   public short height;
   public short stepX;
   public short stepY;
   Actor target;
   boolean reachedX;
   boolean reachedY;
   int distX;
   int distY;
   byte[] frameCycle;
   byte frameIndex;

   public HomingMissile(int startX, int startY, Actor target) {
      // Twelve entries, each frame index repeated three times, so a full animation loop lasts
      // twelve ticks.
      this.frameCycle = new byte[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
      this.x = startX;
      this.y = startY;
      this.target = target;
      this.targetX = target.x;
      this.targetY = target.y;
      this.imageId = 17;
      this.speed = 12;
      this.targetY += 5;
      this.height = 1;
   }

   public void paint(Graphics g) {
      if (Assets.getImage(this.imageId) != null) {
         // Frames are stacked vertically: the source y is frame times the frame height from
         // Projectile.sizes[1]; anchor 3 centres the frame on x, y.
         g.drawRegion(Assets.getImage(this.imageId), 0, this.frame * Projectile.sizes[1][this.imageId], Projectile.sizes[0][this.imageId], Projectile.sizes[1][this.imageId], 0, this.x, this.y, 3);
      }

   }

   public void tick() {
      ++this.frameIndex;
      if (this.frameIndex > this.frameCycle.length - 1) {
         this.frameIndex = 0;
      }

      this.frame = this.frameCycle[this.frameIndex];
      if (this.target != null) {
         this.targetX = this.target.x;
         this.targetY = this.target.y;
      }

      // The short casts truncate the offsets to 16 bits.
      this.dx = (short)(this.targetX - this.x);
      // Subtracting height >> 1 aims at the target's vertical middle; with height 1 this is 0.
      this.dy = (short)(this.targetY - (this.height >> 1) - this.y);
      this.angle = MathUtil.angle(this.dx, this.dy);
      // The shift by 10 undoes the 1024 fixed-point scale; when cos gives 1024 for the angle,
      // stepX is 12.
      this.stepX = (short)(this.speed * MathUtil.cos(this.angle) >> 10);
      this.stepY = (short)(this.speed * MathUtil.sin(this.angle) >> 10);
      this.x += this.stepX;
      this.y += this.stepY;
      this.distX = MathUtil.abs(this.x - this.targetX);
      this.distY = MathUtil.abs(this.y - this.targetY);
      if (this.distX <= this.stepX) {
         this.x = (short)this.targetX;
         this.reachedX = true;
      }

      if (this.distY < this.stepY) {
         this.y = (short)this.targetY;
         this.reachedY = true;
      }

      // The 10-unit radius ends the flight even when the per-axis reached flags are not both set.
      if (this.reachedX && this.reachedY || MathUtil.distance(this.x, this.y, this.targetX, this.targetY) <= 10) {
         this.x = this.targetX;
         this.y = this.targetY;
         EffectList.addBg(this.x, this.y, 48);
         this.finished = true;
         Game.world.showText((new StringBuffer("-")).append(this.target.spawnX).toString(), 0, this.target.x + 0, this.target.y + this.target.speed - 15, 1, -2);
         this.target.startStun();
      }

      // Trail puffs are added only on even game ticks and only while neither coordinate equals the
      // target.
      if (this.x != this.targetX && this.y != this.targetY && Game.tick % 2 == 0) {
         EffectList.addFg(this.x, this.y - 5, 15);
      }

   }
}

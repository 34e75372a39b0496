/*
 * A homing shot moved in fixed point with 10 fractional bits. init places it, sets the target,
 * turns facing into a start angle and takes its speed from SPEEDS. updateHoming, called once per
 * step, steers toward the target, speeds up and moves, carrying the sub-unit remainder in subX and
 * subY. It sets done when the target is null, when the shot comes within 16 on both axes, or after
 * 60 steps.
 */
package unnamed;

public class Missile {
   public int x;
   public int y;
   public int tileX;
   public int tileY;
      public int dir;
   public short speed;
   public int dx;
   public int dy;
   public int angle;
   public int age;
   public Actor target;
         int frames;
   private int subX;
   private int subY;
   public boolean noBoost;
       /**
        * Indexed by type; speed is 256 times the entry.
        */
       public static final short[] SPEEDS = new short[]{1, 60, 8, 1, 1, 16, 60, 18, 60, 1, 1};
   public boolean done;


   public Missile() {
      this.dir = 0;
      this.noBoost = false;
      this.done = false;
   }

   public void setAngle(int angle) {
      this.angle = angle;
      this.dx = this.speed * MathUtil.cos(angle) >> 10;
      this.dy = this.speed * MathUtil.sin(angle) >> 10;
   }

   public void init(int type, int startX, int startY, int facing, Actor target) {
      this.x = startX;
      this.y = startY;
      this.target = target;
      // Facing 0 to 3 picks 90, 270, 180 or 0 degrees. Any other facing keeps the current angle.
      switch(facing) {
      case 0:
         this.angle = 90;
         break;
      case 1:
         this.angle = 270;
         break;
      case 2:
         this.angle = 180;
         break;
      case 3:
         this.angle = 0;
         break;
      default:
         break;
      }

      // Type 20 shares the speed of type 2: 256 * 8 = 2048.
      if (type == 20) {
         type = 2;
      }

      this.speed = (short)(256 * SPEEDS[type]);
      this.age = 0;
      this.frames = 0;
      this.subX = 0;
      this.subY = 0;
      this.dx = this.speed * MathUtil.cos(this.angle) >> 10;
      this.dy = this.speed * MathUtil.sin(this.angle) >> 10;
   }

   public void updateHoming() {
      if(this.target == null) {
          this.done = true;
          return;
      }
      int tx = this.target.x - this.x;
      // Aims half the target's height above its y.
      int ty = this.target.y - (this.target.height >> 1) - this.y;
      this.frames++;
      if ((MathUtil.abs(tx) < 16 && MathUtil.abs(ty) < 16) || this.frames > 60) {
          this.done = true;
          return;
      }
      int targetAngle = MathUtil.angle(tx, ty);
      // turn toward the target by at most 15 degrees per step
      if (Math.abs(targetAngle - this.angle) < 90 || tx * tx + ty * ty > 4096) {
         if (Math.abs(targetAngle - this.angle) < 15) {
            this.angle = targetAngle;
         } else if ((targetAngle - this.angle >= 0 && targetAngle - this.angle < 180)
               || targetAngle - this.angle < -180
         ) {
            this.angle = MathUtil.normalizeAngle(this.angle + 15);
         } else {
            this.angle = MathUtil.normalizeAngle(this.angle - 15);
         }
      }
      // Unless noBoost is set, speed climbs 1024 per step until it reaches 8192. From 2048 that
      // takes six steps.
      if (!this.noBoost && this.speed < 8192) {
         this.speed += 1024;
      }
      this.dx = this.speed * MathUtil.cos(this.angle) >> 10;
      this.dy = this.speed * MathUtil.sin(this.angle) >> 10;

      // Only the whole part of the shifted sum moves x. The low 10 bits carry to the next step.
      int moveX = this.subX + this.dx;
      // Example: subX 900 and dx 300 give 1200, so x moves by 1 and 176 carries over.
      int stepX = moveX >> 10;
      this.x += stepX;
      int fracX = moveX & 1023;
      this.subX = fracX;

      int moveY = this.subY + this.dy;
      int stepY = moveY >> 10;
      this.y += stepY;
      int fracY = moveY & 1023;
      this.subY = fracY;

      // dir follows the step actually taken, with y negated before MathUtil.angle. The Projectile
      // tables map it to tileX and tileY.
      this.dir = Projectile.angleToIndex(MathUtil.angle(stepX, -stepY));
            this.tileX = Projectile.rowTable[this.dir];
            this.tileY = Projectile.colTable[this.dir];
      return;
   }
}

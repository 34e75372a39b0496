/*
 * Moves a projectile along the path of a Missile helper and draws a spread of sprites around it
 * with a fading trail. Each tick copies the helper's position and finds two side points
 * perpendicular to the heading at a distance held in speed, which oscillates. For kind 5 with
 * dualShot it adds two more points at plus and minus 135 degrees. Every side point is stored as a
 * Coord in particles, which paint draws, ages and drops. When the helper reports done, it adds an
 * impact effect (not for kind 5), removes itself from EffectList.bgList, re-enables a Monster
 * target, stuns it and shows any labels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Projectile2 extends Effect {
   private Missile trail;
   private int leftX;
   private int leftY;
   private int rightX;
   private int rightY;
   private int lastX;
   private int lastY;
   private int sideLeftX;
   private int sideLeftY;
   private int sideRightX;
   private int sideRightY;
   public String[] labels;
   private Actor target;
   private int speed = 7;
   private int speedStep = -1;
   private Vector particles = new Vector();
   boolean dualShot;

   public Projectile2(int startX, int startY, Actor source, Actor target, byte kind) {
      this.kind = (short)kind;
      this.target = target;
      this.trail = new Missile();
      this.lastX = startX;
      this.lastY = startY;
      int angle;
      // Other kinds start the helper at startX, startY and set its angle 180 off the computed one.
      if (kind != 5) {
         this.trail.init(kind, startX, startY, source.width, target);
         angle = MathUtil.angle(startX - this.x, -(startY - this.y));
         this.trail.setAngle(MathUtil.normalizeAngle(angle - 180));
      } else {
         // Kind 5 ignores startX, startY and source: it starts 200 above the target and sets the
         // helper's angle 45 off the computed one.
         this.lastX = target.x;
         this.lastY = target.y;
         this.x = (short)this.lastX;
         this.y = (short)(this.lastY - 200);
         this.target = target;
         this.trail.init(kind, this.lastX, this.lastY, target.width, target);
         angle = MathUtil.angle(this.lastX - this.x, -(this.lastY - this.y));
         this.trail.setAngle(MathUtil.normalizeAngle(angle - 45));
      }

      this.labels = new String[2];
   }

   public void tick() {
      if (this.trail != null) {
         this.trail.updateHoming();
         if (this.trail.done) {
            if (this.kind != 5) {
               // Impact effect 30 is used for kind 4 and 28 for the other kinds; kind 5 adds none.
               EffectList.addFg(this.trail.x, this.trail.y, this.kind == 4 ? 30 : 28);
            }

            EffectList.bgList.removeElement(this);
            if (this.target.type == 1) {
               ((Monster)this.target).disabled = false;
            }

            this.target.startStun();
            if (this.labels[0] != null) {
               Game.world.showText(this.labels[0], 0, this.x, this.y - 15, 1, -2);
            }

            if (this.labels[1] != null) {
               Game.world.showText(this.labels[1], 0, this.x, this.y - 15, 2, -2);
            }

            // Returning here skips the position and trail update for this tick.
            return;
         }

         this.x = this.trail.x;
         this.y = this.trail.y;
         // The heading runs from last tick's position to the current one, with dy negated for the
         // downward screen y axis; plus and minus 90 degrees give the two sides.
         int heading = MathUtil.angle(this.lastX - this.x, -(this.lastY - this.y));
         int sideAngle = MathUtil.normalizeAngle(heading + 90);
         // The shift by 10 divides by 1024, so the side offset is speed units long.
         int offsetX = this.speed * MathUtil.cos(sideAngle) >> 10;
         int offsetY = -(this.speed * MathUtil.sin(sideAngle)) >> 10;
         this.leftX = this.x + offsetX;
         this.leftY = this.y + offsetY;
         sideAngle = MathUtil.normalizeAngle(heading - 90);
         offsetX = this.speed * MathUtil.cos(sideAngle) >> 10;
         offsetY = -(this.speed * MathUtil.sin(sideAngle)) >> 10;
         this.rightX = this.x + offsetX;
         this.rightY = this.y + offsetY;
         if (this.kind == 5 && this.dualShot) {
            sideAngle = MathUtil.normalizeAngle(heading + 135);
            offsetX = this.speed * MathUtil.cos(sideAngle) >> 10;
            offsetY = -(this.speed * MathUtil.sin(sideAngle)) >> 10;
            // The extra pair is shifted 10 right and 10 up from the rotated offset.
            this.sideLeftX = this.x + offsetX + 10;
            this.sideLeftY = this.y + offsetY - 10;
            sideAngle = MathUtil.normalizeAngle(heading - 135);
            offsetX = this.speed * MathUtil.cos(sideAngle) >> 10;
            offsetY = -(this.speed * MathUtil.sin(sideAngle)) >> 10;
            this.sideRightX = this.x + offsetX + 10;
            this.sideRightY = this.y + offsetY - 10;
         }

         // Oscillate the spread between the twin shots
         this.speed += this.speedStep * 3;
         if (MathUtil.abs(this.speed) > 9) {
            this.speedStep *= -1;
         }

         // The third argument starts the point's age (layer) at 0; paint increments it on each
         // draw.
         Coord leftPoint = new Coord(this.leftX, this.leftY, 0);
         this.particles.addElement(leftPoint);
         Coord rightPoint = new Coord(this.rightX, this.rightY, 0);
         this.particles.addElement(rightPoint);
         if (this.kind == 5 && this.dualShot) {
            Coord sideLeftPoint = new Coord(this.sideLeftX, this.sideLeftY, 0);
            this.particles.addElement(sideLeftPoint);
            Coord sideRightPoint = new Coord(this.sideRightX, this.sideRightY, 0);
            this.particles.addElement(sideRightPoint);
         }

         this.lastX = this.x;
         this.lastY = this.y;
      }

   }

   public void paint(Graphics g) {
      int i;
      Coord point;
      if (this.kind == 4) {
         for(i = 0; i < this.particles.size(); ++i) {
            point = (Coord)this.particles.elementAt(i);
            // Kind 4 reads rows 17 down to 0 of an 11-pixel strip and drops a point after 18
            // draws; other kinds read rows 0 to 9 of a 10-pixel strip and drop it after 10. The
            // removeElementAt(i--) call keeps the loop index on the element that shifts into
            // place.
            Assets.drawFrame(g, 29, 0, (17 - point.layer) * 11, 11, 11, point.x, point.y, 3);
            ++point.layer;
            if (point.layer >= 18) {
               this.particles.removeElementAt(i--);
            }
         }
      } else {
         for(i = 0; i < this.particles.size(); ++i) {
            point = (Coord)this.particles.elementAt(i);
            Assets.drawFrame(g, 8, 0, point.layer * 10, 10, 10, point.x, point.y, 3);
            ++point.layer;
            if (point.layer >= 10) {
               this.particles.removeElementAt(i--);
            }
         }
      }

      Image kindImage = Assets.getImage(this.kind);
      Image image;
      // Sprites draw only while the helper is not done. tileX picks the 24-pixel row and tileY is
      // passed as the drawRegion transform. Kind 5 draws image 3, yet it is gated on the image for
      // its own kind.
      if (kindImage != null && !this.trail.done) {
         if (this.kind == 5) {
            image = Assets.getImage(3);
            if (image != null) {
               g.drawRegion(image, 0, this.trail.tileX * 24, 24, 24, this.trail.tileY, this.leftX, this.leftY, 3);
               g.drawRegion(image, 0, this.trail.tileX * 24, 24, 24, this.trail.tileY, this.rightX, this.rightY, 3);
               if (this.dualShot) {
                  g.drawRegion(image, 0, this.trail.tileX * 24, 24, 24, this.trail.tileY, this.sideLeftX, this.sideLeftY, 3);
                  g.drawRegion(image, 0, this.trail.tileX * 24, 24, 24, this.trail.tileY, this.sideRightX, this.sideRightY, 3);
               }
            }
         } else {
            image = Assets.getImage(this.kind);
            if (image != null) {
               g.drawRegion(image, 0, this.trail.tileX * 24, 24, 24, this.trail.tileY, this.leftX, this.leftY, 3);
               g.drawRegion(image, 0, this.trail.tileX * 24, 24, 24, this.trail.tileY, this.rightX, this.rightY, 3);
            }
         }
      }
   }
}

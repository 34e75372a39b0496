/*
 * Spawns one particle per angle, 30 degrees apart, around an origin, and steps them each tick,
 * dropping each particle once it has arrived. When no particles remain, it marks itself finished
 * and, for each target actor, starts that actor's landing and shows either a damage number read
 * from the actor's spawnX field or "MISS". The targets vector is the caller's own object, not a
 * copy.
 */
package unnamed;

import java.util.Vector;

public class BurstEffect extends Effect {
   Vector particles;
   Vector targets;
   int[] angles;

   public BurstEffect(int originX, int originY, Vector targets) {
      this.particles = new Vector();
      this.angles = new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330};
      this.particles = new Vector();
      this.targets = new Vector();
      this.targets = targets;

      // Twelve angles give twelve particles, all starting at the same origin.
      for(int i = 0; i < this.angles.length; ++i) {
         this.particles.addElement(new BurstParticle(this, originX, originY, this.angles[i]));
      }

   }

   public void tick() {
      for(int i = 0; i < this.particles.size(); ++i) {
         BurstParticle particle = (BurstParticle)this.particles.elementAt(i);
         if (particle != null) {
            particle.step();
            if (particle.arrived) {
               // Removing shifts later elements down one slot, so i is stepped back to avoid
               // skipping the particle that moves into this slot.
               this.particles.removeElement(particle);
               --i;
            }
         }
      }

      // Once all particles have landed, apply the hits to the targets
      if (this.particles.size() == 0) {
         this.finished = true;

         for(int i = 0; i < this.targets.size(); ++i) {
            Actor actor = (Actor)this.targets.elementAt(i);
            if (actor != null) {
               // A value of zero or below is shown as "MISS" instead of "-0".
               int damage = actor.spawnX;
               actor.startLanding();
               if (damage > 0) {
                  Game.world.showText((new StringBuffer("-")).append(damage).toString(), 0, actor.x + 0, actor.y + actor.speed - 15, 1, -2);
               } else {
                  Game.world.showText("MISS", 0, actor.x + 0, actor.y + actor.speed - 15, 1, -2);
               }
            }
         }
      }

   }
}

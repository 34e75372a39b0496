/*
 * Holds a group of actors in a retreat. It sets each Monster's retreatState to 3 and each Friend's
 * to 2, then on every tick changes offset and subtracts offset times direction from each actor's
 * speed field. While at rest, every third tick it spawns an attack from the owner at each actor,
 * for the first four rounds. After more than six rounds it reverses, winds back, resets the states
 * to 0 and removes itself. paint draws nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class RetreatEffect extends Effect {
   Vector entities;
   private Friend owner;
   private int offset = 12;
   private int direction = 1;
   private int tickCount;
   private int cycles;

   public RetreatEffect(Vector entities, Friend owner) {
      this.entities = entities;
      this.offset = 12;
      this.owner = owner;

      for(int i = 0; i < this.entities.size(); ++i) {
         Actor actor = (Actor)this.entities.elementAt(i);
         if (actor instanceof Monster) {
            ((Monster)actor).retreatState = 3;
         } else if (actor instanceof Friend) {
            ((Friend)actor).retreatState = 2;
         }
      }

   }

   public void tick() {
      ++this.tickCount;
      // Going out, offset falls 11, 10 … 0, taking 66 from each speed in total. Coming back, it
      // rises 1 … 11, adding 66, so speeds end where they started.
      if (this.cycles > 6 && this.offset == 0) {
         this.direction = -1;
      }

      if (this.direction == -1 && this.offset != 11) {
         // On the reversal tick, offset goes from 0 to 1 in the same tick that direction flips.
         ++this.offset;
      }

      if (this.offset > 0 && this.direction == 1) {
         --this.offset;
      }

      if (this.direction == -1 && this.offset == 11) {
         for(int i = 0; i < this.entities.size(); ++i) {
            Actor actor = (Actor)this.entities.elementAt(i);
            if (actor instanceof Monster) {
               ((Monster)actor).retreatState = 0;
            } else if (actor instanceof Friend) {
               ((Friend)actor).retreatState = 0;
            }
         }

         // Removal happens mid-tick; the speed loop below still runs, adding the final 11 that
         // completes the restore.
         EffectList.bgList.removeElement(this);
      }

      for(int i = 0; i < this.entities.size(); ++i) {
         ((Actor)this.entities.elementAt(i)).speed -= this.offset * this.direction;
      }

      // Every third tick at rest, hit each entity (up to four rounds)
      if (this.offset == 0 && this.direction == 1 && this.tickCount % 3 == 0) {
         // cycles takes the values 0 to 3 here, giving four rounds of hits; later rest ticks only
         // count up until cycles passes 6.
         if (this.cycles <= 3) {
            for(int i = 0; i < this.entities.size(); ++i) {
               // Each hit starts 15 above the owner and uses the owner's damage and effectIndex.
               Game.world.spawn(0, this.owner, (Actor)this.entities.elementAt(i), this.owner.x, this.owner.y - 15, this.owner.damage, this.owner.effectIndex, 1);
            }
         }

         ++this.cycles;
      }

   }

   public void paint(Graphics g) {
   }
}

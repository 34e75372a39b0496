package unnamed;

/**
 * An effect held by a monster (Monster.particles) that follows it: effect sheet kind played at its
 * feet, or 12 px higher, on the body, for one that loops until removed.
 */
public class Particle extends Effect {
   public boolean looping;

   public Particle(int x, int y, int kind) {
      super(x, y, kind);
   }

   public boolean isAnimating() {
      return this.looping;
   }

   /** A looping effect stays on its holder. */
   public boolean isAlive() {
      return this.looping && !this.finished;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }
}

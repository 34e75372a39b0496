package unnamed;

/**
 * A small world object that belongs to another one: an actor's component (updated and painted by
 * its holder) or a body that follows a player character (type 12, see LinkUtil). owner or targetId
 * names the character it answers to; state 3 with a timer is its dying run.
 */
public class Entity extends Sprite3 {
   public Sprite3 owner;
   public short targetId;
   public int timer;
}

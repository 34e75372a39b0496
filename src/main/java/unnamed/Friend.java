package unnamed;

import java.util.Vector;

/**
 * A player character: the local hero, the other players on the map, and the rows of the friend,
 * party and ranking lists (which fill only id, name, level, tier and the ranking values).
 *
 * While state is 2 the character plays an attack: a HitAnimator advances step each tick, sets
 * kind and pose for the body frame and lands the hit on target; it puts state back to 0 when the
 * attack is over.
 */
public class Friend extends Actor {
   public String name;
   public short level;
   public int rank;
   public String displayName;
   /** Title shown under the name and its code (InventoryCache). */
   public String label;
   public short stateId;
   public String prefixText;
   public int prefixColor;
   public boolean active;
   public boolean visible;
   public boolean paused;
   public EquipSlots equipSlots;
   public Vector items;
   public byte variant;
   /** Ranking value and count shown in ranking rows. */
   public long price;
   public int count;
   public int amount;

   // attack animation, see HitAnimator
   public int step;
   public int pose;
   public int hitOffsetX;
   public int hitOffsetY;
   /** The step on which a SkillHandler attack lands, fixed on its first step. */
   public int hitFrame;
   public Actor target;
   public byte effectIndex;
   public int power;
   public int skillId;
   public int skillType;
   /** The attack effects are looked up only while this is above 0. */
   public int activeTicks;

   // the body that follows this character on the map, see LinkUtil
   public Entity linked;
   public Entity pending;

   public Friend() {
      this.type = 0;
   }

   /** A friend or party row. */
   public Friend(int id, String name, int level, int tier) {
      this.type = 0;
      this.id = (short) id;
      this.name = name;
      this.level = (short) level;
      this.tier = (byte) tier;
   }

   public String getName() {
      return this.name == null ? "" : this.name;
   }

   public byte getLevel() {
      return (byte) this.level;
   }
}

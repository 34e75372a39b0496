package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Root of every object placed in the world: players, monsters, NPCs, ground items, trees, timers
 * and map effects. Position is in world pixels. type tells the kind of object: 0 player, 1 monster,
 * 2 NPC, 3/4/6 ground items, 10 countdown timer, 11 image sprite, 12 follower body, 13 tree, 100
 * map effect, 126 puff.
 */
public class Sprite3 {
   public short id;
   public short uid;
   public byte type;
   public short x;
   public short y;
   public short width;
   public short height;
   /** Marker ellipse size under the object; 0 draws the minimum. */
   public short size;
   public byte state;
   public int hp;
   /** Damage shown when a reward or hit sprite lands. */
   public int damage;
   /** Ticks left on the minimap alert dot. */
   public int alertTime;
   public boolean dead;
   /** Set once the object has played out; the owning list drops it. */
   public boolean finished;
   /** Set when the object's action is over (a monster's knockback, a follower's leader gone). */
   public boolean done;
   public short mapId;
   public byte layer;
   public boolean pkFlag;
   public byte teamId;
   public short clanId;
   public short factionId;

   public void update() {
   }

   public void paint(Graphics g) {
   }

   /** Drawn after every object's paint, for name tags and bars. */
   public void paintOverlay(Graphics g) {
   }

   /** Draws the object's small portrait centred on (x, y), as in target panels. */
   public void drawLabel(Graphics g, int x, int y) {
   }

   public void setPosition(short x, short y) {
      this.x = x;
      this.y = y;
   }

   public short getHeight() {
      return this.height;
   }

   public String getName() {
      return "";
   }

   public boolean isNpc() {
      return false;
   }

   public boolean isItem() {
      return false;
   }

   public boolean isMonster() {
      return this.type == 1;
   }

   public boolean isHostile() {
      return this.type == 1 || this.pkFlag;
   }

   /** A hostile object that has noticed the player recently. */
   public boolean isAggro() {
      return this.alertTime > 0;
   }

   public boolean isQuestTarget() {
      return false;
   }

   public boolean isAlive() {
      return !this.dead;
   }

   public boolean isBlocking() {
      return false;
   }

   public void applyDamage(int amount) {
      this.hp -= amount;
      if (this.hp < 0) {
         this.hp = 0;
      }
   }
}

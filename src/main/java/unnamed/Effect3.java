package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A timed buff or debuff on an actor (Actor.buffs / debuffs). It counts ticks up to its duration;
 * restarting it puts timer back to 0. type 1 stops the actor from acting or moving.
 */
public class Effect3 {
   public int effectId;
   public byte type;
   public long timer;
   public int duration;

   public Effect3(int effectId, int type, int duration) {
      this.effectId = effectId;
      this.type = (byte) type;
      this.duration = duration;
   }

   public void tick() {
      ++this.timer;
   }

   public boolean isExpired() {
      return this.timer >= this.duration;
   }

   /**
    * Draws the effect sheet effectId looping over the actor standing at (x, y).
    */
   public void paint(Graphics g, int x, int y) {
      Image image = Effect.getImage(this.effectId);
      if (image != null) {
         int frames = Effect.frameCount(this.effectId);
         int frame = (int) (this.timer % frames);
         g.drawRegion(image, 0, frame * Effect.heights[this.effectId], Effect.widths[this.effectId], Effect.heights[this.effectId], 0, x, y, 33);
      }
   }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item of EffectList: ticked and painted every frame and dropped once finished. The plain
 * effect plays effect sheet kind once at (x, y); subclasses draw their own things.
 */
public class Effect {
   /** Frame size of each effect sheet, filled when the sheet is first loaded. */
   public static short[] widths = new short[256];
   public static short[] heights = new short[256];

   public int x;
   public int y;
   public int kind;
   public int frame;
   /** Draw priority; 3 marks the hit flash under a falling number or blade. */
   public int layer;
   /** Sub-kind picked by the subclass (a flash that stays or falls, an arc that keeps x). */
   public int variant;
   public boolean finished;

   public Effect() {
   }

   public Effect(int x, int y, int kind) {
      this.x = x;
      this.y = y;
      this.kind = kind;
   }

   /**
    * Loads effect sheet id. Frames are stacked vertically and as tall as the sheet is wide.
    */
   public static Image getImage(int id) {
      Image image = Assets.getEffectImage(id);
      if (image != null && id >= 0 && id < widths.length && widths[id] == 0) {
         widths[id] = (short) image.getWidth();
         heights[id] = (short) Math.min(image.getWidth(), image.getHeight());
      }
      return image;
   }

   public static int frameCount(int id) {
      Image image = getImage(id);
      if (image == null || heights[id] <= 0) {
         return 1;
      }
      return Math.max(1, image.getHeight() / heights[id]);
   }

   /** True for effects that loop instead of ending after their last frame. */
   public boolean isAnimating() {
      return false;
   }

   public void advanceFrame() {
      ++this.frame;
      if (this.frame >= frameCount(this.kind)) {
         if (this.isAnimating()) {
            this.frame = 0;
         } else {
            this.finished = true;
         }
      }
   }

   public void tick() {
      this.advanceFrame();
   }

   public void paint(Graphics g) {
      Image image = getImage(this.kind);
      if (image != null && !this.finished) {
         g.drawRegion(image, 0, this.frame * heights[this.kind], widths[this.kind], heights[this.kind], 0, this.x, this.y, 3);
      }
   }
}

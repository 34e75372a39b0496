/*
 * Draws the icon found at spriteOffset + 3200 in IconCache at (x, y), anchored at its horizontal
 * centre and bottom (Graphics 33). imageId only decides whether to draw: a negative value, a
 * missing icon or an unavailable icon skip drawing. The first drawing replaces the placeholder
 * frameHeight of 1 with the image height, and setGoal ignores movement requests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ImageSprite extends Entity {
   public int frameHeight;
   public byte spriteOffset;
   public short imageId;

   public ImageSprite(int imageId, int x, int y, int offset) {
      this.frameHeight = 1;
      this.spriteOffset = 0;
      this.imageId = 0;
      this.imageId = (short) imageId;
      this.x = (short) x;
      this.y = (short) y;
      this.spriteOffset = (byte) offset;
      this.type = 11;
      this.frameHeight = 1;
   }

   public void paint(Graphics g) {
      IconInfo icon;
      if(this.imageId > -1 && (icon = IconCache.getIcon((short) (this.spriteOffset + 3200))) != null) {
         if(icon.unavailable) {
            return;
         }

         if(this.frameHeight == 1) {
            this.frameHeight = icon.image.getHeight();
         }

         g.drawImage(icon.image, this.x, this.y, 33);
      }

   }

   public void setGoal(short targetX, short targetY) {
   }
}

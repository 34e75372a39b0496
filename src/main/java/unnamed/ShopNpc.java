/*
 * Specializes Npc for shop characters keyed by shopId instead of the name tables. getValue finds
 * the sprite value in priceTable, and paint and drawLabel fall back from the sprite cache to
 * SpriteRenderer and then to an icon strip from IconCache. It ignores setPosition, reports a fixed
 * hit box above its anchor, and while state is 1 cycles frame2 through frameCount strip frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopNpc extends Npc {
   public short shopId;
   public byte frameCount;
   public byte frame2;
   public static final short[][] priceTable = new short[][]{
         {14,52},
         {20,282},
         {21,667},
 {23,460},
      {24,225},
      {27,448},
      {28,214},
      {29,185},
      {30,185}
   };

   public static int priceOf(int id) {
      // This is a linear search over the pairs; an id with no row gives 0, so drawOverlay skips
      // the sprite cache.
      for(int i = 0; i < priceTable.length; ++i) {
         if (priceTable[i][0] == id) {
            return priceTable[i][1];
         }
      }
      return 0;
   }

   public int getValue() {
      return priceOf(this.shopId);
   }

   public ShopNpc() {
      // The no-argument Npc constructor runs first, so images stays null and typeIndex stays 0
      // unless they are set later.
      this.direction = 1;
      this.type = 2;
   }

   public void paint(Graphics g) {
      int charH = this.height;
      if (this.drawOverlay(g)) {
         charH = SpriteCache.getScaledAnchorY(this.getValue(), false, 100) + 4;
      } else if (SpriteRenderer.drawNpc(g, (int)this.shopId, (int)this.x, (int)this.y, Game.tick)) {
         charH = SpriteRenderer.npcHeight((int)this.shopId);
      } else {
         IconInfo npc = IconCache.getIcon((short)(this.shopId + 4200));
         if (npc != null && !npc.unavailable) {
            // frame2 selects a vertical strip frame that is height pixels tall; frame 2 with
            // height 30 starts at row 60.
            g.drawRegion(IconCache.getIcon((short)(this.shopId + 4200)).image, 0, this.height * this.frame2, this.width, this.height, 0, this.x, this.y, 33);
         }
      }

      Image shopIcon = GameWorld.getNpcIcon(this.typeIndex);
      if (!shopIcon.equals(Assets.emptyIcon)) {
         g.drawImage(shopIcon, this.x, this.y - charH - 5, 33);
      }

   }

   public void drawLabel(Graphics g, int x, int y) {
      int value = this.getValue();
      if (value > 0 && SpriteCache.drawIcon(g, value, false, x, y - 8, 24)) {
         return;
      }

      if (SpriteRenderer.drawNpcCentered(g, (int)this.shopId, x, y - 8, 24)) {
         return;
      }

      g.setClip(x - 10, y + 12 - this.height, 20, 22);
      IconInfo npc = IconCache.getIcon((short)(this.shopId + 4200));
      if (npc != null && !npc.unavailable) {
         g.drawRegion(IconCache.getIcon((short)(this.shopId + 4200)).image, 0, 0, this.width, this.height, 0, x, y + 12 - this.height, 17);
      }

   }

   public void setPosition(short x, short y) {
   }

   public int getLeft() {
      // With width 40 the box spans this.x-10..x+10. With height 30 it spans this.y-52..y-40,
      // because 30*3/4 truncates to 22.
      return this.x - this.width / 2 + 10;
   }

   public int getRight() {
      return this.x + this.width / 2 - 10;
   }

   public int getTop() {
      return this.y - this.height * 3 / 4 - 30;
   }

   public int getBottom() {
      return this.y - 40;
   }

   public boolean isBlocking() {
      return true;
   }

   public int getDirection() {
      return this.direction;
   }

   public void update() {
      if (super.state != 1) {
         super.update();
      } else {
         // Frames advance every fourth tick and wrap at frameCount, so with 3 frames frame2 goes
         // 1, 2, 0.
         if (Game.tick % 4 == 0) {
            ++this.frame2;
         }

         if (this.frame2 >= this.frameCount) {
            this.frame2 = 0;
         }

      }
   }
}

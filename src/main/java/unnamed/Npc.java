/*
 * Represents a map character placed on a 16-pixel tile grid and drawn either from a sprite cache
 * entry or from two loaded images. typeIndex selects its name, image set and sprite value from
 * parallel 32-entry tables, and each imageIds value indexes the 18-entry offset tables. Each
 * update advances a bob frame, drops popup once the world selects another object, and ticks a
 * counter while the player is adjacent. paint and drawLabel try the sprite cache first and fall
 * back to the images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Npc extends Sprite3 {
   public int typeIndex;
   public int npcNumber;
   private Image[] images;
   public String customName;
   /** Speech shown over this NPC while it has the scene's focus. */
   public Object popup;
   public static final String[] names = new String[]{"Y tá Chansey","Kecleon tạp hoá","Machamp thợ rèn","Bronzong thợ giáp","Arcanine gác cổng","Trưởng làng Xatu","Ngài Persian","Pidgeot chở bay","Ông Snorlax","Kangaskhan thủ kho","Lapras chở đò","Golem bán hàng 1","Golem bán hàng 2","Golem bán hàng 3","Golem bán hàng 4","Golem bán hàng 5","Tauros bán hàng 1","Tauros bán hàng 2","Tauros bán hàng 3","Tauros bán hàng 4","Tauros bán hàng 5","Huấn luyện viên Blaziken","Meowth thương nhân","Lão Torkoal","Sableye buôn đá quý","Chỉ huy Heracross","Kecleon bán lẻ","Bronzong bán giáp","Farfetch'd thợ cả","Persian quản gia","Kangaskhan quản kho","Meowth đổi xu"};
   static byte[] imageIds = new byte[]{0,1,2,3,4,5,6,7,8,9,10,11,11,11,11,11,12,12,12,12,12,14,13,15,16,17,1,3,2,6,9,13};
   public static byte[] offsetX = new byte[18];
   public static byte[] offsetY = new byte[]{-7+0,-4+0,-5+0,-5+0,-5+0,-9+0,-9+0,-10+0,-7+0,0+0,-11+0,-10+0,-9+0,-10+0,0+0,-5+0,-9+0,-5+0};
   public byte direction = 0;
   int idleTimer = 0;
   int frame = 0;
   public static final short[] spriteIds = new short[]{113,352,68,437,59,178,53,18,143,115,131,76,76,76,76,76,128,128,128,128,128,257,52,324,302,214,352,437,83,53,115,52};

   static {
      offsetX[2] = 2;
      offsetX[4] = 1;
      offsetX[7] = 2;
   }

   public int getValue() {
      // An out-of-range index gives 0, which drawOverlay and drawLabel treat as having no sprite.
      return this.typeIndex >= 0 && this.typeIndex < spriteIds.length ? spriteIds[this.typeIndex] : 0;
   }

   public boolean drawOverlay(Graphics g) {
      int value = this.getValue();
      if (value > 0 && SpriteCache.hasPack(value, false)) {
         // Once the pack exists, the shadow is drawn centered 2 pixels above the feet, even if the
         // sprite draw then returns false.
         g.drawImage(Assets.shadow, this.x, this.y - 2, 3);
         return SpriteCache.drawSpriteSimple(g, value, false, this.x, this.y, 0, 0, Game.tick, 100);
      }
      return false;
   }

   public Npc() {
   }

   public Npc(int x, int y, int id, ImageLoader rl) {
      this.type = 2;
      // Tile coordinates become tile centers: tile (3, 5) gives pixel (56, 88).
      this.x = (short)(x * 16 + 8);
      this.y = (short)(y * 16 + 8);
      this.height = 30;
      this.width = 40;
      this.typeIndex = id;
      this.images = new Image[2];
      // id must be in 0..31; id 13 maps through imageIds to 11 and loads npc110.png and
      // npc111.png.
      this.images[0] = rl.loadImage("npc" + imageIds[id] + "0" + ".png");
      this.images[1] = rl.loadImage("npc" + imageIds[id] + "1" + ".png");
      // Each type-4 NPC takes the next value of a global counter, which numbers them in creation
      // order.
      if (id == 4) {
         ++TileMap.npcCounter;
         this.npcNumber = TileMap.npcCounter;
      }

   }

   public int getDirection() {
      return this.direction;
   }

   public int getTypeIndex() {
      return this.typeIndex;
   }

   public String getName() {
      if (this.customName != null) {
         return this.customName;
      } else {
         return names[this.typeIndex];
      }
   }

   public void paint(Graphics g) {
      int charH = this.height;
      if (this.drawOverlay(g)) {
         // charH decides how far above the feet the icon over the head is placed.
         charH = SpriteCache.getScaledAnchorY(this.getValue(), false, 100) + 4;
      } else {
         g.drawImage(this.images[1], this.x, this.y, 33);
         if (this.images[0] != null) {
            // frame/5 is 0 or 1, so the upper image bobs one pixel every five updates; anchor 33
            // is HCENTER|BOTTOM.
            g.drawImage(this.images[0], this.x + offsetX[imageIds[this.typeIndex]], this.y + offsetY[imageIds[this.typeIndex]] + this.frame / 5, 33);
         }
      }

      Image shopIcon = GameWorld.getNpcIcon(this.typeIndex);
      if (!shopIcon.equals(Assets.emptyIcon)) {
         // With charH 30 and y 88, the icon's bottom edge sits at 53.
         g.drawImage(shopIcon, this.x, this.y - charH - 5, 33);
      }

   }

   public void drawLabel(Graphics g, int x, int y) {
      int value = this.getValue();
      if (value > 0 && SpriteCache.drawIcon(g, value, false, x, y - 8, 24)) {
         return;
      }

      // The fallback shows a 20 by 22 window of the upper image, or of the base image when the
      // upper one is absent, top-centered at x.
      g.setClip(x - 10, y + 12 - this.height, 20, 22);
      if (this.images[0] != null) {
         g.drawImage(this.images[0], x, y + 12 - this.height, 17);
      } else if (this.images[1] != null) {
         g.drawImage(this.images[1], x, y + 12 - this.height, 17);
      }

   }

   /**
    * A plain Npc reports all four bounds as 0.
    */
   public int getLeft() {
      return 0;
   }

   public int getRight() {
      return 0;
   }

   public int getTop() {
      return 0;
   }

   public int getBottom() {
      return 0;
   }

   public void setPosition(short x, short y) {
      this.x = x;
      this.y = y;
   }

   public boolean isBlocking() {
      return true;
   }

   public boolean isNpc() {
      return true;
   }

   public void update() {
      super.update();
      if (this.popup != null && this != Game.world.selected) {
         this.popup = null;
      }

      if (this.images[0] != null) {
         ++this.frame;
         if (this.frame > 9) {
            this.frame = 0;
         }
      }

      // only counts while the player stands within one tile
      if (Game.world.player != null && MathUtil.abs(this.x / 16 - Game.world.player.x / 16) <= 1 && MathUtil.abs(this.y / 16 - Game.world.player.y / 16) <= 1) {
         // While the player stays within one tile, idleTimer cycles 0, -1, -2, 0.
         if (this.idleTimer > -2) {
            --this.idleTimer;
         } else {
            this.idleTimer = 0;
         }
      }

   }
}

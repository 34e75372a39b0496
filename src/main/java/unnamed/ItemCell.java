package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemCell extends MovingSprite {

   byte padding = 10;


   public void paint(Graphics g) {
      IconCache.drawIcon(g, (short)(GameData.itemDefs[this.kind].iconId + 5500), this.x, this.y - this.steps);
   }

   public String getName() {
      return this.kind >= 7 && this.kind < 14?(this.kind > 9 && this.kind < 14?Assets.groupLabelA:Assets.groupLabelB):GameData.itemDefs[this.kind].name;
   }

   public String getDescription() {
      return this.kind >= 7 && this.kind < 14?(this.kind > 9 && this.kind < 14?Assets.groupDescA:Assets.groupLabelB):GameData.itemDefs[this.kind].description;
   }

   public boolean isAlive() {
      return true;
   }
}

/*
 * Sprite for an item, drawn with its item definition's icon; kinds 7 to 13 use shared group labels
 * for their name and description.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemCell extends MovingSprite {

   byte padding = 10;


   public void draw(Graphics g) {
      // Icons sit at offset 5500 in the registry and are drawn steps pixels above posY.
      IconRegistry.draw(g, (short)(Player2.itemDefs[this.kind].iconIndex + 5500), this.posX, this.posY - this.steps);
   }

   public String getName() {
      return this.kind >= 7 && this.kind < 14?(this.kind > 9 && this.kind < 14?Assets.groupLabelA:Assets.groupLabelB):Player2.itemDefs[this.kind].itemName;
   }

   public String getDescription() {
      return this.kind >= 7 && this.kind < 14?(this.kind > 9 && this.kind < 14?Assets.groupDescA:Assets.groupLabelB):Player2.itemDefs[this.kind].itemDesc;
   }

   public boolean isAlive() {
      return true;
   }
}

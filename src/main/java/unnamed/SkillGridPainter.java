/*
 * Lays out skill cards, a fixed number of columns per row, and each card selects its skill on the
 * owner bag screen when tapped. The skill's state comes from ItemBagScreen.getSkillCost. A
 * positive value is a learned level, zero is not yet learned but learnable with points, and a
 * negative value must be learned from an NPC. That state picks the badge text, the badge colour,
 * whether an alert dot is drawn and the second-line note.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Paints one row of the skill list as a row of cards. */
class SkillGridPainter implements SkillPainter {
   final int columns;
   final int total;
   final int classId;
   final Player2 player;
   final boolean fromNpc;
   final ItemBagScreen owner;

   SkillGridPainter(ItemBagScreen owner, int columns, int total, int classId, Player2 player, boolean fromNpc) {
      this.owner = owner;
      this.columns = columns;
      this.total = total;
      this.classId = classId;
      this.player = player;
      this.fromNpc = fromNpc;
   }

   public void paintCell(Graphics g, int row, int x, int y, int width, int height) {
      int gap = WidgetDraw.gapSize();
      // Columns share the width left after the gaps between them. For example, width 300 with 3
      // columns and a gap of 6 gives (300 - 12) / 3 = 96 per card.
      int cardWidth = (width - (this.columns - 1) * gap) / this.columns;

      for(int column = 0; column < this.columns; ++column) {
         // Cards are numbered row by row. The loop stops once the index reaches total, so the last
         // row may be only partly filled.
         int index = row * this.columns + column;
         if (index >= this.total) {
            break;
         }

         int cardX = x + column * (cardWidth + gap);
         WidgetDraw.drawListCell(g, cardX, y, cardWidth, height, index, false, new SelectSkillAction(this, index), new StringBuffer().append("chieu-").append(index).toString());
         int level = ItemBagScreen.getSkillCost(index);
         int iconSize = height - 6;
         int cost = SkillData.getCost(this.classId, index);
         ColorResolver.drawSkillIcon(g, cardX + 3, y + 3, iconSize, iconSize, this.classId, index, level <= 0);
         String label;
         int color;
         if (level > 0) {
            // A level of 9 or higher reads as the maximum.
            label = level >= 9 ? "Tối đa" : new StringBuffer().append("Cấp ").append(level).toString();
            color = 2078120;
         } else if (level == 0) {
            int needed = ItemBagScreen.getLevelNeeded(this.classId, index, 0);
            // The skill is learnable once the player's level reaches the level needed for its
            // first rank. The brighter badge colour also needs a free skill point.
            boolean canLearn = this.player.playerLevel >= needed;
            label = canLearn ? "Học: 1 điểm" : new StringBuffer().append("Cần cấp ").append(needed).toString();
            color = canLearn && this.player.skillPoints > 0 ? 4436060 : 9082022;
         } else {
            label = "Học ở NPC";
            color = 15964715;
         }

         int badgeHeight = Math.max(14, Fonts.splitter.getHeight() + 2);
         int badgeWidth = Fonts.splitter.getWidth(label) + 14;
         UiDrawing.drawBadge(g, cardX + cardWidth - 8 - badgeWidth, y + 3, badgeWidth, badgeHeight, color, label);
         // The alert dot marks a point that can be spent. When opened from an NPC it needs an
         // unlearned skill the player is high enough for; otherwise it needs a learned skill still
         // below level 9.
         if (this.player.skillPoints > 0 && (this.fromNpc ? level == 0 && this.player.playerLevel >= ItemBagScreen.getLevelNeeded(this.classId, index, 0) : level > 0 && level < 9)) {
            UiHelper.drawAlertDot(g, cardX + cardWidth - 8, y + 4);
         }

         int textX = cardX + iconSize + 9;
         Fonts.regular.drawString(g, UiDrawing.truncateText(Fonts.regular, SkillData.getName(this.classId, index), cardWidth - iconSize - 22 - badgeWidth), textX, y + 2, 0);
         int secondLineY = y + 3 + Fonts.regular.getHeight();
         int costWidth = ColorResolver.drawCost(g, textX, secondLineY, cost) + 5;
         // Skills that must be learned from an NPC show where to learn them instead of their
         // description.
         String note = level < 0 ? ItemBagScreen.getNpcLearnNote(this.classId, index) : SkillData.getDescription(this.classId, index);
         Fonts.small.drawString(g, UiDrawing.truncateText(Fonts.small, note, cardWidth - iconSize - 20 - costWidth - badgeWidth), textX + costWidth, secondLineY, 0);
      }

   }
}

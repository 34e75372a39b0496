/*
 * Each row is a tappable toggle that flips one bit of the equipment mask through
 * ToggleEquipSlotAction. The row also draws an icon tile, a truncated slot label and a Hiện/Ẩn
 * badge, and the mask bit picks the colours of the icon and badge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Paints one show/hide appearance toggle row for an equipment slot. */
class EquipTabPainter implements SkillPainter {
   final int mask;
   final MenuPanel owner;

   EquipTabPainter(MenuPanel owner, int mask) {
      this.owner = owner;
      this.mask = mask;
   }

   public void paintCell(Graphics g, int row, int x, int y, int width, int height) {
      // Row 0 maps to bit 128, the costume row. Row n maps to bit 1 << (n - 1), so row 3 uses bit
      // 4 and is labelled with slotNames[2].
      int bit = row == 0 ? 128 : 1 << row - 1;
      String label = row == 0 ? "Trang phục" : EquipMenu.slotNames[row - 1];
      // A cleared bit means the slot is shown, so a mask of 0 shows every slot.
      boolean visible = (this.mask & bit) == 0;
      UiWidgets.drawToggleButton(g, x, y, width, height, row, false, new ToggleEquipSlotAction(this, bit), new StringBuffer().append("ngoai-hinh-").append(row).toString());
      int tile = MenuPanel.drawBadgeSquare(g, x, y, height);
      int iconSize = tile * 3 / 4;
      VectorIcons.drawIcon(g, MenuPanel.columnWeights[row], x + 3 + (tile - iconSize) / 2, y + 3 + (tile - iconSize) / 2, iconSize, visible ? 6846599 : 10727096, 15660022);
      Fonts.regular.drawString(g, UiDrawing.truncateText(Fonts.regular, label, width - 80 - tile), x + tile + 9, y + (height - Fonts.regular.getHeight()) / 2, 0);
      int badgeWidth = 54;
      UiDrawing.drawTextButton(g, x + width - 6 - badgeWidth, y + (height - 16) / 2, badgeWidth, 16, visible ? 4767832 : 9082022, visible ? "Hiện" : "Ẩn");
   }
}

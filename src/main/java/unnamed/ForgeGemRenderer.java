package unnamed;

import javax.microedition.lcdui.Graphics;

/** CellRenderer showing gems available in the current forge session. */
class ForgeGemRenderer implements CellRenderer {
  final ForgeScreen owner;

  ForgeGemRenderer(ForgeScreen screen) {
    this.owner = screen;
  }

  /**
   * index points into owner.slots, whose size paintGemPanel passes as the row count. A slot with
   * no template draws no icon and shows the name "?".
   */
  public void paintCell(Graphics g, int index, int x, int y, int width, int height) {
    GemSlot slot = (GemSlot) owner.slots.elementAt(index);
    DrawUtil.drawToggleButton(g, x, y, width, height, index, false, new ForgeGemSelectAction(this, slot), "luyen-ngoc-" + index);
    int iconSize = MenuPanel.drawIconBox(g, x, y, height);
    UnitInfo info = ImageAssets.getTemplate(slot.typeId);
    if (info != null) IconPainter.drawItemIcon(g, (short) (info.health + 6500), x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize, 22);
    Font2 name = Font2.titleFont;
    Font2 count = Font2.detailFont;
    name.drawString(g, Painter.ellipsize(name, info == null ? "?" : info.name, width - iconSize - 14), x + iconSize + 9, y + 2, 0);
    count.drawString(g, Painter.ellipsize(count, "Còn " + slot.quantity, width - iconSize - 14), x + iconSize + 9, y + 3 + name.getHeight(), 0);
  }
}

/*
 * Draws one row of the forge material list for each entry in the screen's slots: a toggle button
 * that runs ForgeGemSelectAction, an icon, the unit name and the remaining quantity.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** ItemListRenderer showing gems available in the current forge session. */
class ForgeGemRenderer implements ItemListRenderer {
  final ForgeScreen owner;

  ForgeGemRenderer(ForgeScreen screen) {
    this.owner = screen;
  }

  public void drawCell(Graphics g, int index, int x, int y, int width, int height) {
    GemSlot slot = (GemSlot) owner.slots.elementAt(index);
    UiWidgets.drawToggleButton(g, x, y, width, height, index, false, new ForgeGemSelectAction(this, slot), "luyen-ngoc-" + index);
    int iconSize = MenuPanel.drawBadgeSquare(g, x, y, height);
    UnitInfo info = GameData.getUnit(slot.typeId);
    // The icon id is the unit's health field plus 6500; an unknown type gets no icon and "?" as
    // its name.
    if (info != null) IconCache.drawItemIcon(g, (short) (info.health + 6500), x + 3 + iconSize / 2, y + 3 + iconSize / 2, iconSize, 22);
    Fonts name = Fonts.regular;
    Fonts count = Fonts.small;
    // Both text lines are ellipsized to the width left after the icon and 14 px of padding.
    name.drawString(g, PanelRenderer.ellipsize(name, info == null ? "?" : info.name, width - iconSize - 14), x + iconSize + 9, y + 2, 0);
    count.drawString(g, PanelRenderer.ellipsize(count, "Còn " + slot.quantity, width - iconSize - 14), x + iconSize + 9, y + 3 + name.getHeight(), 0);
  }
}

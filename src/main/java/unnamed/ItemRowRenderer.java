/*
 * Draws one int[] row of a GemInlayScreen list: a colored round swatch showing a number, a title
 * line, a resistance note and a decompose button at the right. row[0] picks the color and the
 * resistance entry, row[1] is the number in the swatch and button, a nonzero row[2] adds the "(đã
 * mài)" suffix, and row[3] follows the "×".
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class ItemRowRenderer implements ItemListRenderer {

    final GemInlayScreen owner;
    final Vector rows;

    ItemRowRenderer(GemInlayScreen owner, Vector rows) {
        this.owner = owner;
        this.rows = rows;
    }

    public void drawCell(Graphics g, int index, int x, int y, int w, int rowHeight) {
        int[] row = (int[])this.rows.elementAt(index);
        UiWidgets.drawToggleButton(g, x, y, w, rowHeight, index, false, null, null);
        // Swatch radius is half the row height minus 5, so the circle fits with a 5px top margin;
        // e.g. rowHeight 40 gives radius 15 and a 30px circle.
        int swatch = rowHeight / 2 - 5;
        int color = ColorUtil.typeColor(row[0]);
        PanelRenderer.fillRoundRectGradient(g, x + 6, y + 5, swatch * 2, swatch * 2, swatch,
                PanelRenderer.blendColor(color, 16777215, 2, 5), color);
        GraphicsText.drawTextCentered(g, String.valueOf(row[1]), x + 6 + swatch, y + 5,
                swatch * 2, 1, 16777215, 2);
        // The button is the wider of a scaled 84 and a sample label plus 20px, so the text to its
        // left knows how much room remains.
        int buttonWidth = Math.max(UiWidgets.clampToMinWidth(84), GraphicsText.getTextWidth("Phân rã +10 đá", 1) + 20);
        int textX = x + swatch * 2 + 14;
        // Both text lines are ellipsized to the row width minus the swatch column, the button and
        // 12px, so they stop short of the button.
        Fonts.regular.drawText(g, PanelRenderer.ellipsize(Fonts.regular,
                EnhanceStatus.titleText(row[0], row[1]) + (row[2] != 0 ? " (đã mài)" : "")
                        + " ×" + row[3], w - (textX - x) - buttonWidth - 12), textX, y + 2, 0);
        Fonts.small.drawText(g, PanelRenderer.ellipsize(Fonts.small,
                "−kháng " + ColorUtil.elementName(GemInlayScreen.resistances[row[0]]) + " · khảm lại miễn phí ở tab Trang bị",
                w - (textX - x) - buttonWidth - 12), textX, y + 3 + Fonts.regular.getHeight(), 0);
        int buttonHeight = UiWidgets.clampToMinWidth(26);
        // The button sits 6px from the right edge, centered vertically, and runs DecomposeTask
        // with this row.
        UiWidgets.drawStatusItem(g, x + w - buttonWidth - 6, y + (rowHeight - buttonHeight) / 2,
                buttonWidth, buttonHeight, "Phân rã +" + row[1] + " đá", 5,
                new DecomposeTask(this, row), "phan-ra-" + index);
    }
}

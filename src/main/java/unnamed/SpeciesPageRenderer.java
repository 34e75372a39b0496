/*
 * Paints one grid row of the Pokédex. Row index times the column count gives the first list index.
 * Each cell draws a button, a type-tinted disc, the species icon, the truncated name and the dex
 * number. It then registers a SpeciesSelectAction that opens that entry's detail view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class SpeciesPageRenderer implements SkillPainter {
    final int columns;
    final Vector items;
    final DexScreen owner;

    SpeciesPageRenderer(DexScreen screen, int cols, Vector list) {
        owner = screen;
        columns = cols;
        items = list;
    }

    public void paintCell(Graphics gc, int row, int x, int y, int w, int h) {
        int gap = WidgetDraw.gapSize();
        // With w 300, gap 4 and 4 columns, each cell is (300 − 12) / 4 = 72 pixels wide.
        int colW = (w - gap * (columns - 1)) / columns;
        for (int col = 0; col < columns; col++) {
            int index = row * columns + col;
            // The last row stops at the end of the list, leaving its remaining cells blank.
            if (index >= items.size())
                return;
            int[] sp = (int[]) items.elementAt(index);
            int cx = x + col * (colW + gap);
            UiWidgets.drawToggleButton(gc, cx, y, colW, h, index, false, null, null);
            int tc = ColorUtil.typeColor(LookupTables.getCategory(sp[0]));
            int nameH = UiHelper.getFontHeight(1);
            // Sprite area height is what remains after one font-1 line for the name, one font-3
            // line for the number and 6 pixels of padding.
            int sp_h = h - nameH - UiHelper.getFontHeight(3) - 6;
            int sr = Math.min(colW, sp_h) / 2 - 3;
            UiDrawing.fillRoundRect(gc, cx + colW / 2 - sr, y + 4 + sp_h / 2 - sr, sr * 2, sr * 2, sr, UiDrawing.lerpColor(tc, 0xFFFFFF, 4, 5));
            SpriteCache.drawIcon(gc, sp[0], false, cx + colW / 2, y + 4 + sp_h / 2, sr * 2);
            UiHelper.drawText(gc, UiHelper.truncateText(Assets.spriteEntries[sp[1]].label, 1, colW - 6), cx + colW / 2, y + 4 + sp_h, 1, 0x24323F, 2);
            UiHelper.drawText(gc, DexScreen.formatDexNumber(sp[0]), cx + colW / 2, y + 4 + sp_h + nameH, 3, 0x687887, 2);
            // The click area id is "dex-" plus the filtered-list index.
            WidgetDraw.drawItemClipped(gc, cx, y, colW, h, new SpeciesSelectAction(this, index), new StringBuffer().append("dex-").append(index).toString());
        }
    }

}

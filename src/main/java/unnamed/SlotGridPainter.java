/*
 * Draws one row of a Pokedex grid, taking `columns` entries from the shared items Vector at index
 * row*columns+column. Each entry is an int array: the first element is the id used for type,
 * sprite and number, and a negative second element routes extra lookups to ItemTable. Per cell it
 * draws a frame, a colored ring, the sprite or a placeholder by status, markers, name and number.
 * It then registers a tap region whose SlotSelectAction stores that index as the owner's
 * selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class SlotGridPainter implements ItemListRenderer {
    final PokedexScreen owner;
    final int columns;
    final Vector items;

    SlotGridPainter(PokedexScreen owner, int columns, Vector items) {
        this.owner = owner;
        this.columns = columns;
        this.items = items;
    }

    public void drawCell(Graphics graphics, int itemIndex, int x, int y, int width, int height) {
        int gap = UiWidgets.spacing();
        // Width minus the gaps, shared evenly: width 200, gap 4, 3 columns gives (200-8)/3 = 64.
        int cellWidth = (width - gap * (this.columns - 1)) / this.columns;
        for (int column = 0; column < this.columns; column++) {
            int entryIndex = itemIndex * this.columns + column;
            // The last row may be partial, so drawing stops once the index passes the end of
            // items.
            if (entryIndex >= this.items.size()) {
                break;
            }
            int[] entry = (int[]) this.items.elementAt(entryIndex);
            int offsetX = x + column * (cellWidth + gap);
            UiWidgets.drawToggleButton(graphics, offsetX, y, cellWidth, height, entryIndex, false, null, null);
            int type = TypeChart.primaryTypeOf(entry[0]);
            int typeColor = ColorUtil.typeColor(type);
            int labelHeight = GraphicsText.getLineHeight(1);
            // Room below the sprite for the name line, the number line and 6 px of padding; the
            // rest is sprite height.
            int infoHeight = labelHeight + GraphicsText.getLineHeight(3) + 6;
            int spriteHeight = height - infoHeight;
            // Ring radius fits the smaller side, minus 3: a 64 by 50 sprite area gives 50/2-3 =
            // 22.
            int radius = Math.min(cellWidth, spriteHeight) / 2 - 3;
            int status = PokedexScreen.getSpeciesStatus(entry[0], entry[1]);
            // Any nonzero status replaces the type color with one fixed ring color.
            if (status != 0) {
                typeColor = 10134704;
            }
            UiWidgets.drawRadioButton(graphics, offsetX + cellWidth / 2 - radius - 2, y + 2 + (spriteHeight / 2) - radius, 2 * radius + 4, true, false, null, null);
            graphics.setColor(typeColor);
            graphics.drawRect(offsetX + cellWidth / 2 - radius - 1, y + 3 + (spriteHeight / 2) - radius, 2 * radius + 1, 2 * radius + 1);
            // A nonzero status shows a placeholder circle instead of the real icon.
            if (status != 0) {
                SpriteCache.drawBongCircle(graphics, offsetX + cellWidth / 2, y + 4 + spriteHeight / 2, 2 * radius);
            } else {
                // The icon is drawn with RecordPageCache off; finally restores the earlier setting
                // even if drawIcon throws.
                boolean cacheEnabled = RecordPageCache.enabled;
                RecordPageCache.enabled = false;
                try {
                    SpriteCache.drawIcon(graphics, entry[0], false, offsetX + cellWidth / 2, y + 4 + spriteHeight / 2, 2 * radius);
                } finally {
                    RecordPageCache.enabled = cacheEnabled;
                }
            }
            // Only entries with a negative second value get a category from ItemTable; others
            // count as 0, so the corner square never shows for them.
            int itemCategory = entry[1] >= 0 ? 0 : ItemTable.priceOf(entry[0]);
            if (itemCategory >= 3 && status != 2) {
                graphics.setColor(ItemTable.colorOf(itemCategory));
                graphics.fillRect(offsetX + 4, y + 4, 5, 5);
            }
            String displayName;
            // Status 2 shows a fixed label, status 1 hides the name as "???", status 0 shows the
            // real name.
            if (status == 2) {
                displayName = "Chưa xuất hiện";
            } else if (status == 1) {
                displayName = "???";
            } else {
                displayName = PokedexScreen.getSpeciesName(entry);
            }
            GraphicsText.drawText(graphics, GraphicsText.truncateText(displayName, 1, cellWidth - 6), offsetX + cellWidth / 2, y + 4 + spriteHeight, 1, status == 0 ? 3810322 : 8017460, 2);
            GraphicsText.drawText(graphics, PokedexScreen.formatDexNumber(entry[0]), offsetX + cellWidth / 2, y + 4 + spriteHeight + labelHeight, 3, 8017460, 2);
            boolean caught = PokeBallManager.isCaptured(entry[0]) || (entry[1] < 0 && (ItemTable.extraOf(entry[0]) & 4) != 0);
            // If icon 3 cannot be drawn, a small poke ball is painted in the same corner instead.
            if (caught && !IconDraw.drawIcon(graphics, 3, offsetX + cellWidth - 11, y + 11, Math.max(14, cellWidth / 6))) {
                PanelRenderer.drawPokeBall(graphics, offsetX + cellWidth - 10, y + 10, 6, 0);
            }
            if (entry[1] < 0 && (ItemTable.extraOf(entry[0]) & 8) != 0) {
                IconDraw.drawIcon(graphics, 2, offsetX + 11, y + 11, Math.max(14, cellWidth / 6));
            }
            // Registers the cell as a tap region keyed "dex-" plus its entry index.
            UiWidgets.drawClippedItem(graphics, offsetX, y, cellWidth, height, new SlotSelectAction(this, entryIndex), new StringBuffer().append("dex-").append(entryIndex).toString());
        }
    }
}

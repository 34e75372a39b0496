/*
 * Draws one row of the PC box grid for the team tab. List row numbers map to Pokémon by row ×
 * columns + col. Each cell gets a toggle frame, the card from ArenaScreen.paintPokemonCard and a
 * tap region whose PokemonSelectAction calls selectPokemon.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class PcBoxPainter implements ItemListRenderer {

    final int columns;
    final Vector items;
    final ArenaScreen arena;

    PcBoxPainter(ArenaScreen arena, int columns, Vector items) {
        this.arena = arena;
        this.columns = columns;
        this.items = items;
    }

    public void drawCell(Graphics g, int row, int x, int y, int w, int h) {
        int gap = unnamed.UiWidgets.spacing();
        // Cell width is recomputed from the row width. w = 300, gap 6 and 4 columns give (300 −
        // 18)/4 = 70.
        int cell = (w - (columns - 1) * gap) / columns;
        for (int col = 0; col < columns; col++) {
            int index = row * columns + col;
            // The last row can be partly filled, so drawing stops at the first index past the
            // list.
            if (index >= items.size()) {
                break;
            }
            unnamed.PokemonData pokemon = (unnamed.PokemonData) items.elementAt(index);
            int cellX = x + col * (cell + gap);
            // Đang nằm trong đội được chọn thì viền toggle cho dễ nhận ra.
            boolean selected = false;
            // Only the team being edited is checked, so a Pokémon in the other team is not
            // highlighted.
            for (int s = 0; s < 3; s++) {
                selected |= arena.teams[arena.selectedTeam][s] == pokemon.id;
            }
            unnamed.UiWidgets.drawToggleButton(g, cellX, y, cell, h, index, selected, null, null);
            unnamed.ArenaScreen.paintPokemonCard(g, pokemon, cellX, y, cell, h);
            // Each cell has its own tap region keyed by its list index.
            unnamed.UiWidgets.drawClippedItem(
                    g,
                    cellX,
                    y,
                    cell,
                    h,
                    new unnamed.PokemonSelectAction(this, pokemon),
                    "kho-" + index);
        }
    }
}

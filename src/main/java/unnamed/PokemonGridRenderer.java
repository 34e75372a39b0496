/*
 * Draws one grid row per call. Row r covers list indices from r*columns up to r*columns+columns-1
 * and stops at the end of the list, so the last row may be only partly filled. Each card gets a
 * toggle background that is lit only for trade picks, the detail card, and a tap target that
 * selects or toggles that Pokémon.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class PokemonGridRenderer implements ItemListRenderer {
        final PcBoxScreen screen;
        final int columns;
        final Vector items;
        PokemonGridRenderer(PcBoxScreen screen1, int cols, Vector listItems) {
          screen = screen1;
          columns = cols;
          items = listItems;
        }
        public void drawCell(Graphics g, int row, int x, int y, int w, int h) {
          int gap = UiWidgets.spacing();
          int renderColumns = columns;
          int cw = (w - (renderColumns - 1) * gap) / renderColumns;
          for (int col = 0; col < renderColumns; col++) {
            // For example, with 3 columns, row 2 covers indices 6, 7 and 8.
            int i = row * renderColumns + col;
            if (i >= items.size()) break;
            Pokemon p = (Pokemon) items.elementAt(i);
            int cx = x + col * (cw + gap);
            UiWidgets.drawToggleButton(g, cx, y, cw, h, i,
                screen.tradeMode && screen.isSelected(p.uid), null, null);
            PcBoxScreen.drawDetail(g, p, cx, y, cw, h);
            UiWidgets.drawClippedItem(g, cx, y, cw, h, new PokemonSelectAction2(this, p), "con-" + i);
          }
        }
      }

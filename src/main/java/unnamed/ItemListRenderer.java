package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints one row or cell of a list drawn by UiWidgets.drawScrollableList / drawVariableList.
 */
public interface ItemListRenderer {
    void drawCell(Graphics g, int index, int x, int y, int w, int h);
}

/*
 * Adapts the scroll list's per-index painting to TitleScreen.paintTitleRow for one filtered title
 * list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class TitleCellRenderer implements SkillPainter {
    final Vector titles;
    final TitleScreen screen;

    TitleCellRenderer(TitleScreen screen, Vector titles) {
        this.screen = screen;
        this.titles = titles;
    }

    /**
     * index must fall within titles, or elementAt throws ArrayIndexOutOfBoundsException.
     */
    public void paintCell(Graphics g, int index, int x, int y, int w, int h) {
        Title title = (Title) titles.elementAt(index);
        screen.paintTitleRow(g, title, index, x, y, w, h);
    }
}

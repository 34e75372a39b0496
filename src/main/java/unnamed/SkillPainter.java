package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Callback that paints one cell into the given Graphics.
 */
public interface SkillPainter {
    /**
     * index and state are passed through as given. No range is enforced here.
     */
    void paintCell(Graphics g, int viewWidth, int rowTop, int rowHeight, int index, int state);
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/** Mục tiêu giả: không vẽ gì và không đổi vị trí. */
class NoOpSprite extends Sprite3 {
    /**
     * Empty overrides keep the dummy invisible and fixed at its field coordinates.
     */
    public void paint(Graphics g) {
    }

    public void setPosition(short x, short y) {
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextBanner {

    public String label;
    public String[] lines;
    int centerX;
    int lineWidth;
    long expireSeconds = -1L;

    public TextBanner(String text) {
        this.label = text;
        this.lines = Fonts.i.a(text, Game.l - 8);
        this.lineWidth = Fonts.i.a(this.lines[0]);
        this.centerX = Game.l + this.lineWidth / 2;
    }

    public void paint(Graphics g) {
        for (int i = 0; i < this.lines.length; ++i) {
            Fonts.i.a(g, this.lines[i], this.centerX,
                      1 + i * 13 + (Game.s.aS == null ? 0 : 18), 2);
        }
    }

    public void update() {
        if (this.centerX != Game.l / 2) {
            // The arithmetic shift halves the gap. With Game.l 240, centerX goes 200, 160, 140,
            // 130, 125, 123, 122, 121, 120, and a positive gap of 1 halves to 0 and snaps
            // directly.
            if (Game.l / 2 - this.centerX >> 1 == 0) {
                this.centerX = Game.l / 2;
            } else {
                this.centerX += Game.l / 2 - this.centerX >> 1;
            }
        }
        if (this.centerX == Game.l / 2) {
            // The six-second countdown starts the first time the banner is centred.
            if (this.expireSeconds == -1L) {
                this.expireSeconds =
                        System.currentTimeMillis() / 1000L + 6L;
            }
            if (this.expireSeconds - System.currentTimeMillis() / 1000L <= 0L) {
                GameWorld.bU.removeElement(this);
            }
        }
    }
}

/*
 * A floating label that draws a shadow, an optional icon from the shared font strip, and its text
 * 32 pixels above y. Each draw moves bobPhase through 0..7, so the vertical offset bobPhase / 2
 * cycles through 0..3 pixels. The random starting phase lets bubbles made together bob out of
 * step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpeechBubble extends TreeObject {

    public String text;
    public byte bobPhase;
    public byte phase;
    public static Assets.Strip font;

    public SpeechBubble(String text, int x, int y) {
        super(x, y, 0);
        phase = 0;
        this.x = (short) x;
        this.y = (short) y;
        this.text = text;
        bobPhase = (byte) Assets.random(8);
    }

    public void tick2() {
    }

    public void draw(Graphics g) {
        this.bobPhase++;
        if (this.bobPhase >= 8) {
            this.bobPhase = 0;
        }
        g.drawImage(Assets.shadow, this.x, this.y, 3);
        if (font != null) {
            font.drawFrame(0, this.x, this.y - 10 + (this.bobPhase / 2), 0, 33, g);
        }
        // The text sits 32 pixels above y and uses the same bob offset as the icon.
        Fonts.light.drawString(g, this.text, this.x, (this.y - 32) + (this.bobPhase / 2), 2);
    }
}

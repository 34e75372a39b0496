package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text label drawn above a shadow that bobs up and down by 0 to 3 pixels.
 */
public class SpeechBubble extends TreeObject {

    public String text;
    public byte bobPhase;
    public byte phase;
    public static BitmapFont font;

    public SpeechBubble(String text, int x, int y) {
        super(x, y, 0);
        phase = 0;
        posX = (short) x;
        posY = (short) y;
        this.text = text;
        bobPhase = (byte) Assets.rand(8);
    }

    public void tick2() {
    }

    public void draw(Graphics g) {
        // The phase advances on every draw, so the bob speed follows the frame rate.
        this.bobPhase++;
        if (this.bobPhase >= 8) {
            this.bobPhase = 0;
        }
        g.drawImage(Assets.shadow, this.posX, this.posY, 3);
        if (font != null) {
            font.draw(0, this.posX, this.posY - 10 + (this.bobPhase / 2), 0, 33, g);
        }
        // The text sits 32 pixels above posY and uses the same bob offset as the icon.
        Fonts.main.drawString(g, this.text, this.posX, (this.posY - 32) + (this.bobPhase / 2), 2);
    }
}

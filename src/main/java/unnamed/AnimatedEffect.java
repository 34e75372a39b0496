/*
 * Plays a short one-shot battle effect: update steps a tick counter that picks one of five
 * 24-pixel frames, and draw paints that frame only while the actor lies within the camera view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedEffect extends BattleActor {
    int frame;
    int tick;

    public AnimatedEffect(short x, short y) {
        frame = 0;
        kind = 126;
        posX = x;
        posY = y;
        tick = 0;
    }

    public boolean isOnScreen() {
        if (posX >= BattleScreen.cameraX && posX <= BattleScreen.cameraX + Game.screenWidth && posY >= BattleScreen.cameraY && posY <= BattleScreen.cameraY + Game.screenHeight + 30) {
            return true;
        }
        return false;
    }

    public void draw(Graphics g) {
        if (!this.isOnScreen()) {
            return;
        }
        g.drawRegion(GameData.effectImage, 0, frame * 24, 24, 24, 0, posX - 12, posY - 24, 0);
    }

    public void setPosition(short x, short y) {
        posX = x;
        posY = y;
    }

    public void update() {
        ++tick;
        if (tick > 8) {
            tick = 0;
            finished = true;
        }
        // Ticks 1 to 8 map to frames 0 to 4, two ticks each; after tick 8 the counter wraps to 0
        // and finished is set.
        frame = (tick >> 1);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedEffect extends Sprite3 {
    int frame;
    int tick;

    public AnimatedEffect(short x, short y) {
        frame = 0;
        type = 126;
        this.x = x;
        this.y = y;
        tick = 0;
    }

    public boolean isOnScreen() {
        if (this.x >= GameWorld.cameraX && this.x <= GameWorld.cameraX + Game.screenWidth && this.y >= GameWorld.cameraY && this.y <= GameWorld.cameraY + Game.screenHeight + 30) {
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        if (!this.isOnScreen()) {
            return;
        }
        g.drawRegion(GameData.effectImage, 0, frame * 24, 24, 24, 0, this.x - 12, this.y - 24, 0);
    }

    public void setPosition(short x, short y) {
        this.x = x;
        this.y = y;
    }

    public void update() {
        ++tick;
        if (tick > 8) {
            tick = 0;
            finished = true;
        }
        frame = (tick >> 1);
    }
}

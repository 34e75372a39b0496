package unnamed;

public class TimedBuff extends Entity {

    /**
     * Stays -1 until setDuration is called.
     */
    public int duration = -1;
    public long expireTime = 0;
    int tick;

    public TimedBuff(int x, int y, int type) {
        super(x, y, type);
        this.expireTime = 0;
    }

    public void setDuration(int seconds) {
        this.duration = seconds;
        this.tick = 0;
        // The expiry is absolute wall-clock time. A non-positive duration finishes the buff
        // immediately.
        this.expireTime = System.currentTimeMillis() + this.duration * 1000;
        if (this.duration <= 0) {
            this.finished = true;
        }
    }

    @Override
    public boolean isAnimating() {
        return this.animation == 20 || this.animation == 22 || this.animation == 23
                || this.animation == 24 || this.animation == 25 || this.animation == 27;
    }

    @Override
    public void advanceFrame() {
        // Animation frames advance only on every second game frame.
        if (Game.frameCount % 2 == 0) {
            this.frame = (this.frame + 1) % Entity.animations[this.animation].length;
        }
        if (System.currentTimeMillis() > this.expireTime) {
            this.finished = true;
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

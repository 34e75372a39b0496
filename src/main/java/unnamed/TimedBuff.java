/*
 * An Effect that expires at a wall-clock deadline. setDuration sets the deadline, and advanceFrame
 * steps the frame every other game tick and marks the effect finished once the deadline passes.
 */
package unnamed;

public class TimedBuff extends Effect {

    public int duration = -1;
    public long expireTime = 0;
    int tick;

    public TimedBuff(int x, int y, int type) {
        super(x, y, type);
        // With expireTime left at 0, a buff that never gets a duration finishes on its first
        // advanceFrame.
        this.expireTime = 0;
    }

    public void setDuration(int seconds) {
        this.duration = seconds;
        this.tick = 0;
        this.expireTime = System.currentTimeMillis() + this.duration * 1000;
        // A duration of zero or less finishes the buff at once.
        if (this.duration <= 0) {
            this.finished = true;
        }
    }

    @Override
    public boolean isAnimating() {
        return this.kind == 20 || this.kind == 22 || this.kind == 23
                || this.kind == 24 || this.kind == 25 || this.kind == 27;
    }

    @Override
    public void advanceFrame() {
        if (Game.tick % 2 == 0) {
            this.frame = (this.frame + 1) % Effect.frameCount(this.kind);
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

/*
 * A sprite that can expire after a lifetime set by its type and can glide towards a point. launch
 * places it and starts a move that ends at rest, while setTarget moves it from where it is and
 * marks it finished on arrival; update advances both the timer and the motion.
 */
package unnamed;

public abstract class MovingSprite extends Sprite3 {
  public short kind;
  public boolean visible = false;
  int mode;
  short targetX;
  short targetY;
  short steps;
  short stepSpeed;
  static short MAX_STEPS = 6;
  public int frame;
  long lastTime;

  public void setKind(short kind) {
    this.kind = kind;
    this.lastTime = System.currentTimeMillis();
  }

  public void setTarget(short targetX, short targetY) {
    this.targetX = targetX;
    this.targetY = targetY;
    this.mode = 2;
    this.steps = 0;
    this.stepSpeed = MAX_STEPS;
  }

  public void launch(short x, short y, short targetX, short targetY) {
    this.x = x;
    this.y = y;
    this.targetX = targetX;
    this.targetY = targetY;
    this.mode = 1;
    this.steps = 0;
    this.stepSpeed = MAX_STEPS;
    this.lastTime = System.currentTimeMillis();
  }

  public void setPosition(short x, short y) {
    this.x = x;
    // nextInt() % 8 ranges from -7 to 7, so y lands between y - 11 and y + 3.
    this.y = (short) (y - 4 + Game.random.nextInt() % 8);
  }

  public void update() {
    long current = System.currentTimeMillis();
    long duration = 0L;
    // Lifetime is measured from lastTime, which setKind and launch reset but setTarget does not.
    if (this.type == 3 || this.type == 6) {
      duration = 25000L;
      if (current - this.lastTime > duration) {
        this.finished = true;
      }
    } else {
      byte timedType = 4;
      if (this.type == timedType) {
        if (this.kind >= 10) {
          duration = 60000L;
        } else {
          duration = 15000L;
        }

        if (current - this.lastTime > duration) {
          this.finished = true;
        }
      }
    }

    if (this.mode == 1 || this.mode == 2) {
      // Each update covers a quarter of the remaining distance: from 0 towards 100, x goes 25, 43,
      // 57.
      this.x += (short) (this.targetX - this.x >> 2);
      this.y += (short) (this.targetY - this.y >> 2);
      // steps rises and falls as stepSpeed counts down from 6 to -6 (6, 11, 15 up to 21, 21, then
      // back to 6, 0), returning to 0 after 13 updates and then staying put.
      if (this.stepSpeed >= -MAX_STEPS) {
        this.steps = (short) (this.steps + this.stepSpeed);
        --this.stepSpeed;
      }

      if ((MathUtil.abs(x - targetX) < 4 || MathUtil.abs(y - targetY) < 4) && steps <= 1) {
        x = targetX;
        y = targetY;
        steps = stepSpeed = 0;
        if (mode == 2) {
          finished = true;
        }

        mode = 0;
      }
    }

  }

  public boolean isAlive() {
    return true;
  }

  public boolean isItem() {
    return true;
  }

  public boolean isReady() {
    return true;
  }
}

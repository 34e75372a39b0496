/*
 * An effect of six particles scattered around x,y, each with its own age and respawn count. tick
 * ages them and re-scatters a particle that reaches lifeFrames * 3; once any particle has
 * respawned more than three times, the group removes itself from the foreground list, or the
 * background list when removeFromB is set. paint draws each particle's current frame and an
 * optional looping badge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ParticleGroup extends Effect {
  short[] xs;
  short[] ys;
  byte[] ages;
  byte[] lives;
  int frameBase;
  int lifeFrames;
  int frameW;
  int frameH;
  private boolean showBadge;
  private boolean removeFromB;
  int badgeFrame = 0;

    public ParticleGroup(int x, int y, int frameBase, int lifeFrames, int frameW, int frameH, boolean showBadge, boolean removeFromB) {
    this.showBadge = showBadge;
    this.frameW = frameW;
    this.frameH = frameH;
    this.lifeFrames = lifeFrames;
    this.frameBase = frameBase;
    this.x = x;
    this.y = y;
    this.xs = new short[6];
    this.ys = new short[6];
    this.ages = new byte[6];
    this.lives = new byte[6];

    for (int i = 0; i < 6; ++i) {
      this.xs[i] = (short) (x + Assets.random(20) - 10);
      this.ys[i] = (short) (y + Assets.random(20));
      this.ages[i] = (byte) Assets.random(6);
    }

    this.removeFromB = removeFromB;
  }

  @Override
  public void tick() {
    for (int i = 0; i < this.xs.length; ++i) {
      ++this.ages[i];
      // With lifeFrames 4 a particle respawns at age 12, having shown frames 0 to 3 for three
      // ticks each.
      if (this.ages[i] >= this.lifeFrames * 3) {
        this.xs[i] = (short) (this.x + Assets.random(30) - 15);
        this.ys[i] = (short) (this.y + Assets.random(14) + 3);
        this.ages[i] = (byte) Assets.random(6);
        ++this.lives[i];
        if (this.lives[i] > 3) {
          if (!this.removeFromB) {
            EffectList.fgList.removeElement(this);
          }
          else {
            EffectList.bgList.removeElement(this);
          }
        }
      }
    }

      this.badgeFrame++;
      if (this.badgeFrame >= 6) {
        this.badgeFrame = 0;
      }
  }

  @Override
  public void paint(Graphics g) {
    for (int i = 0; i < 6; ++i) {
      // Anchor 33 is HCENTER | BOTTOM, so each particle stands on its point.
      Assets.drawFrame(g, this.frameBase, 0, this.ages[i] / 3 * this.frameH, this.frameW, this.frameH, this.xs[i], this.ys[i], 33);
    }

      if (this.showBadge) {
        // badgeFrame cycles 0 to 5, so rows 0, 38 and 76 of the 58x38 strip each show for two
        // ticks.
        Assets.drawFrame(g, 13, 0, (badgeFrame / 2) * 38, 58, 38, this.x, this.y - 3, 3);
      }
  }
}

/*
 * Keeps the particle group's ticking and self-removal but paints one 39x24 frame from the blink
 * image, its row picked by frameBase, centred on x,y and drawn only on even game ticks so it
 * flashes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FlyingParticle extends ParticleGroup {

  public FlyingParticle(int x, int y, int frameBase, int lifeFrames, int frameW, int frameH, boolean showBadge, boolean removeFromB) {
    super(x, y, frameBase, lifeFrames, frameW, frameH, showBadge, removeFromB);
    this.x = x;
    this.y = y;
    this.frameBase = frameBase;
  }

  @Override
  public void paint(Graphics g) {
    if (Game.tick % 2 == 0) {
      g.drawRegion(Assets.getBlinkImage(), 0, this.frameBase * 24, 39, 24, 0, this.x, this.y, 3);
    }
  }
}

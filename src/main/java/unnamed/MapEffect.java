/*
 * A world effect that plays one sprite set's index sequence, one frame per update, and removes
 * itself from Game.world.effects once the sequence ends or the set is no longer registered.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MapEffect extends Sprite3 {
  public short setId;
  public short targetId;
  public byte attach;
  public byte frame;
  public short offsetY = 0;
  public short offsetX = 0;

  public MapEffect() {
    this.type = 100;
    this.frame = 0;
  }

  public void update() {
    SpriteSet spr = SpawnerDef.findSprite(this.setId);
    if (spr != null) {
      ++this.frame;
      // frame counts index entries, so a set with 5 entries shows frames 0 to 4 and is removed on
      // the fifth update.
      if (this.frame >= spr.index.length) {
        this.remove();
      }
    } else {
      this.remove();
    }

  }

  public void setPosition(short x, short y) {
  }

  public void paint(Graphics g) {
    SpriteSet spr = SpawnerDef.findSprite(this.setId);
    if (spr != null) {
      Sprite3 target;
      // attached effects follow their target
      if (this.attach == 0) {
        target = Game.world.findObject(this.targetId);
        // If the target is gone, the effect keeps drawing at its last position.
        if (target != null) {
          this.x = (short)(target.x + this.offsetX);
          this.y = (short)(target.y + this.offsetY);
        }
      }

      spr.paintFrame(g, this.x, this.y, this.frame);
    }

  }

  private void remove() {
    Game.world.effects.removeElement(this);
  }
}

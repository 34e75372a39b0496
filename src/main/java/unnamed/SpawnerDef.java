/*
 * Periodically creates MapEffects for one registered sprite set and adds them to the world; the
 * static registry holds the SpriteSets that findSprite searches by id. Each spawn goes at the base
 * point, a random offset or the next offset in a table, and the spawner leaves GameWorld.spawners
 * once lifeLimit is reached.
 */
package unnamed;

import java.util.Vector;

public class SpawnerDef {
  public short defId;
  public short lifeLimit;
  public short interval;
  public short range;
  public short baseX;
  public short baseY;
  public short timer = 0;
  public short spawned;
  public short pointIndex;
  public short targetId;
  public byte kind;
  public byte pattern;
  public short[] offsetsX;
  public short[] offsetsY;
  public static Vector registry = new Vector();

  public void tick() {
    // Until the set is registered, the timer does not advance.
    if (findSprite(this.defId) == null) {
      return;
    }

    if (this.kind == 0) {
      Sprite3 target = Game.world.findObject(this.targetId);
      this.baseX = target.x;
      this.baseY = target.y;
    }

    // timer is checked before it is incremented, so with interval 3 the first effect appears on
    // the fourth tick and then every third tick.
    if (this.timer == this.interval) {
      this.timer = 0;
      MapEffect effect = new MapEffect();
      effect.setId = this.defId;
      effect.targetId = this.targetId;
      effect.attach = this.kind;
      int angle;
      int dist;
      switch(this.pattern) {
        case 0:
          effect.x = this.baseX;
          effect.y = this.baseY;
          break;
        case 1:
          // random point within range around the base
          dist = Assets.random((int)this.range);
          angle = Assets.random(360);
          // The shift by 10 divides each product by 1024; y is negated because screen y grows
          // downward.
          int dx = dist * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> 10;
          int dy = -(dist * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> 10;
          effect.x = this.baseX;
          effect.y = this.baseY;
          effect.offsetX = (short)dx;
          effect.offsetY = (short)dy;
          break;
        case 2:
          effect.x = this.baseX;
          effect.y = this.baseY;
          // Attached effects keep the table point as an offset from the moving target, while the
          // others bake it into their fixed position.
          if (this.kind == 0) {
            effect.offsetX = this.offsetsX[this.pointIndex];
            effect.offsetY = this.offsetsY[this.pointIndex];
          } else {
            effect.x = (short)(effect.x + this.offsetsX[this.pointIndex]);
            effect.y = (short)(effect.y + this.offsetsY[this.pointIndex]);
          }
      }

      ++this.spawned;
      ++this.pointIndex;
      if (this.offsetsX != null && this.pointIndex >= this.offsetsX.length) {
        this.pointIndex = 0;
      }

      // lifeLimit -1 means unlimited; the effect from the final spawn is still added below.
      if (this.lifeLimit != -1 && this.spawned >= this.lifeLimit) {
        GameWorld.spawners.removeElement(this);
      }

      switch(this.kind) {
        case 0:
          Game.world.effects.addElement(effect);
          break;
        case 1:
          Game.world.effects.addElement(effect);
      }
    }

    ++this.timer;
  }

  public static SpriteSet findSprite(short id) {
    for(int i = 0; i < registry.size(); ++i) {
      SpriteSet set = (SpriteSet) registry.elementAt(i);
      if (set.id == id) {
        return set;
      }
    }

    return null;
  }
}

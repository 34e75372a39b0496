/*
 * Keeps two shared effect lists, foreground and background, which are ticked and painted each
 * frame. The static add methods append to the end, so a later effect paints over earlier ones.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EffectList extends Vector {
  public static EffectList fgList = new EffectList();
  public static EffectList bgList = new EffectList();

  public void tickAll() {
    // Walks backwards so that an effect which finishes, or removes itself from this list during
    // tick, does not make the loop skip the next one.
    for(int i = this.size() - 1; i >= 0; --i) {
      Effect effect = (Effect)this.elementAt(i);
      if (effect != null) {
        effect.tick();
        if (effect.finished) {
          this.removeElementAt(i);
        }
      }
    }

  }

  public void paintAll(Graphics g) {
    for(int i = 0; i < this.size(); ++i) {
      Effect effect = (Effect)this.elementAt(i);
      if (effect != null) {
        effect.paint(g);
      }
    }

  }

  public static void addBg(int x, int y, int kind) {
    bgList.addElement(new Effect(x, y, kind));
  }

  public static void addBgItem(Effect effect) {
    bgList.addElement(effect);
  }

  public static void addFg(int x, int y, int kind) {
    fgList.addElement(new Effect(x, y, kind));
  }

  public static void addFgItem(Effect effect) {
    fgList.addElement(effect);
  }
}

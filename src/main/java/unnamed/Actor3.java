/*
 * Abstract base for an actor that is ticked and painted, with a public done flag to mark it
 * finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor3 {
   public boolean done;

   public abstract void tick();

   public abstract void paint(Graphics graphics);
}

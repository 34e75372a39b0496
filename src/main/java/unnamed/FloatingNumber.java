/*
 * Falls from a random point near the given spot toward the target, showing its damage, or MISS
 * when it is zero, on every tick. Once it passes 15 pixels above the target, it removes itself and
 * adds an impact effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class FloatingNumber extends Effect
{
  int x;
  int y;
  int damage;
  public Actor target;  
  int speedY;
  int[] srcRect;
  final VolleyStep owner;

  public FloatingNumber(VolleyStep parent, int dstx, int dsty, Actor target)
  {
    this.speedY = 5;
    this.srcRect = new int[]{0, 0, 24, 24};
    this.owner = parent;
    this.x = Game.randomBetween(dstx - 15, dstx + 15);
    this.y = Game.randomBetween(dsty - 20, dsty + 20);
    this.target = target;
  }//(VolleyStep,int,int,Actor)
  
  /**
   * Speed starts at 5 and grows by 2 per tick, so y moves 5, 7 and 9 over the first three ticks,
   * 21 pixels in all.
   */
  public void tick()
  {
    y += speedY;
    speedY += 2;
    if(y > target.y - 15)
    {      
      EffectList.bgList.removeElement(this);
      EffectList.addBg(x,y-5,30);
    }//end if
    if(damage != 0)
      Game.world.showText("-" + damage, 0, x, y - 15, 1, -2);
    else
      Game.world.showText("MISS", 0, x, y - 15, 1, -2);
  }//tick()     

  public void paint(Graphics g)
  {
    if(Assets.getImage(4) != null)
      g.drawRegion(Assets.getImage(4), srcRect[0], srcRect[1], srcRect[2], srcRect[3], 5, x, y, 3);
  }//paint(Graphics)
}//FloatingNumber

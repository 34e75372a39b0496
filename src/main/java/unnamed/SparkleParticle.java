/*
 * Drops from 50 pixels right and 150 pixels above a point, heading toward it with growing speed.
 * On arrival it moves from the background list to the foreground list and plays frames until it
 * removes itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class SparkleParticle extends Effect
{
  int angle;
  int startX;
  int startY;
  byte frame = 0;
  byte speed;
  boolean landed;
  final SparkleStep owner;
  
  public SparkleParticle(SparkleStep parent,int x,int y)
  {
            this.owner = parent;
            this.angle = 0;
            this.speed = 10;
            y = y - 10;
            this.startX = x;
            this.startY = y;
            this.x = x + 50;
            this.y = y - 150;
            speed = (byte)(5 + Assets.random(10));
            // The y difference is negated here and again when sin is applied in tick, so the
            // heading matches screen y growing downward.
            angle = MathUtil.angle(startX - this.x,-(startY - this.y));
  }//(SparkleStep,int,int)
  
  public void tick()
  {
        if(!landed)
        {
            // Shifting right by 10 divides the product by 1024.
            int mx = (speed * MathUtil.cos(angle)) >> 10;
            int my = -(speed * MathUtil.sin(angle)) >> 10;
            speed = (byte)(speed + 2);
            x += mx;
            y += my;
            if(MathUtil.distance(x,y,startX,startY)<=20)
            {
                y = startY;
                frame = 4;
                landed = true;
                EffectList.fgList.addElement(this);
                EffectList.bgList.removeElement(this);
            }//end if                    
        }//end if
        else
        {
            frame++;
            // Landing sets frame 4 and paint uses frame/3 as the row, so rows 1 to 3 play over
            // eight ticks before removal at frame 12.
            if(frame>=12)
                EffectList.fgList.removeElement(this);
        }//end else
  }//tick()
    
  public void paint(Graphics g)
  {
    g.drawRegion(owner.sprite,0,15*(frame/3),13,15,0,x,y,3);
  }//paint(Graphics)
}//class SparkleParticle

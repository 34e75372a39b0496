/*
 * Splits one hit into several parts. In mode 0 it spawns one type 3 shot each time step 3 is
 * reached, looping the step counter until divisor shots have gone out. Each shot is aimed from a
 * direction table row picked by the actor's width. In mode 1 it drops FloatingNumbers on the
 * target every other call, more of them at higher levels. Damage is divided by divisor unless it
 * is 2000000.
 */
package unnamed;

public class VolleyStep extends HitAnimator
{
  int mode;
  byte shotIndex;
  byte divisor;
  byte tickCount;
  int level;
  int counter;
  
  public void setLayer(int layer)
  {
    this.level = layer;
  }//setLayer(int)
  
  /**
   * Reads hitDelays[level], caches it in divisor for the damage split and returns it. divisor
   * stays 1 until this runs.
   */
  public int getLayer()
  {
    divisor = (byte)hitDelays[level];
    return hitDelays[level];
  }//getLayer()    
  
  public VolleyStep(int mode)
  {
    super(-1);
    this.counter = 0;
    divisor = 1;
    this.mode = mode;
  }//(int)
  
  public void initEffect(Friend parent)
  {
    super.initEffect(parent);
    if(parent.state == 0)
      return;
    if(parent.step == 8)
    {
      shotIndex = 0;
      tickCount = 0;
    }//end if
    animateFlash(parent);
    if(parent.step == 3 && mode == 0)
    {
      short[][] offsets =  {
                            {90,315,225,270,315,225,
                             90,315,225,
                            315,225},
                            {270,135, 45, 90,135, 45, 
                             270,135, 45, 
                             135, 45},
                            {180, 45,315,180, 45,315,
                             180, 45,315,
                              45,315},
                            {  0,135,225,  0,135,225,
                               0,135,225,
                             135,225}
                        };
      if(parent.width < offsetsC.length &&
         parent.width < offsetsD.length && 
         parent.width < offsets.length && shotIndex < offsets[parent.width].length
       )
      {
        Game.world.spawn(3,parent,parent.target,parent.x + offsetsC[parent.width],parent.y + offsetsD[parent.width], 
          parent.damage != 2000000 ? parent.damage / (int)divisor : parent.damage,
          parent.effectIndex,
          offsets[parent.width][shotIndex]);
      }//end if
      shotIndex++;
      // Resetting step to 0 lets the increment below make it 1, so step 3 comes round again two
      // calls later. With divisor 3 and damage 90, three shots of 30 go out at shotIndex 0, 1 and
      // 2.
      if(shotIndex < divisor )parent.step = 0;
    }//end if
    if(tickCount % 2 == 0 && mode == 1)
    {
      FloatingNumber num;
      int limit = 1;
      // Levels 4 to 6 drop two numbers per burst, 7 and above drop four, and lower levels drop
      // one.
      if(level < 7 && level > 3)
        limit = 2;
      else if(level >= 7)
        limit = 4;
      for(int i = 0; i < limit; i++)
      {
        num = new FloatingNumber(this,parent.target.x, parent.target.y - 200,parent.target);
        if(parent.damage != 2000000)
          num.damage = parent.damage / (int)divisor;
        else
          num.damage = parent.damage;
        EffectList.bgList.addElement(num);
        EffectList.addBg(parent.x, parent.y - 15, 23);
      }//end for
    }//end if
    parent.step++;
    if(mode == 1)tickCount++;
  }//initEffect(Friend)   
  
  public void onAttach(Monster holder){}  
}//VolleyStep

/*
 * At step 3 of the stun animation, hits the Friend's target. A type 1 target is stunned as a
 * Monster, and any target gets hurtTimer 2. A background effect is added 10 pixels above it, and
 * the damage is shown unless it is 2000000.
 */
package unnamed;

public class DeathStep extends HitAnimator
{
  public DeathStep()
  {
    super(0);  
  }//()
  
  public void onAttach(Monster holder){}
  
  public void initEffect(Friend parent)
  {
    super.initEffect(parent);
    if(parent.state == 0)
      return;
    animateStun(parent);
    if(parent.step == 3)
    {
      if(parent.target != null)
      {
        if(parent.target.type == 1)
          ((Monster)parent.target).startStun();
        parent.target.hurtTimer = 2;
      }//end if
      EffectList.addBg(parent.target.x, parent.target.y - 10, 3);
      if(parent.damage != 2000000)
        Game.world.showText("-" + parent.damage, 0, parent.target.x + 0, parent.target.y - 15, -1, -2);					
    }//end if
    parent.step++;
  }//initEffect(Friend)
}//class DeathStep

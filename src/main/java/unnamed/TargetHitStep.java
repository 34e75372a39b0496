/*
 * At step 3 of the stun animation, applies a hit to the Friend's target if it has one. It marks
 * the target hurt and shows damage and effect text, and for type 1 targets it picks a reaction by
 * effectIndex.
 */
package unnamed;

public class TargetHitStep extends HitAnimator
{
  public TargetHitStep(int layer)
  {
    super(0);      
  }//(int)
  
  public void onAttach(Monster holder){}
  
  public void initEffect(Friend parent)
  {
    super.initEffect(parent);
    if(parent.state == 0)
      return;
    animateStun(parent);
    if(parent.step == 3 && parent.target != null)
    {
      if(parent.target.type == 1)
      {
        // effectIndex 0 adds background effect 11 and stuns, and 2 adds effect 12 and starts
        // landing. Any other value gives no reaction but still gets hurtTimer and the text below.
        if(parent.effectIndex == 0)
        {
          EffectList.addBg(parent.target.x, parent.target.y - 10, 11);
          ((Monster)parent.target).startStun();
        }//end if
        else if(parent.effectIndex == 2)
        {
          EffectList.addBg(parent.target.x, parent.target.y - 10, 12);
          ((Monster)parent.target).startLanding();
        }//end if
      }//end if
      parent.target.hurtTimer = 2;
      if(parent.damage != 0 && parent.damage != 2000000)
        Game.world.showText("-" + parent.damage, 0, parent.target.x + 0, parent.target.y - 15, -1, -2);            
      if(parent.effectIndex != 0 && parent.effectIndex < CombatEffect.EFFECT_NAMES.length)
        Game.world.showText(CombatEffect.EFFECT_NAMES[parent.effectIndex], 0, parent.target.x + 0, parent.target.y - 15, 2, -2);        
    }//end test
    parent.step++;
  }//initEffect(Friend)
}//TargetHitStep

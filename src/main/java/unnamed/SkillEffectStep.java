/*
 * Runs a 16-step pose sequence on a Friend, adding a background effect at the offsetsA/offsetsB
 * point on each even step below 10. At step 9 it spawns a type 1 object toward parent.target from
 * that same point.
 */
package unnamed;

public class SkillEffectStep extends HitAnimator
{
  public SkillEffectStep()
  {
    super(-1);
  }//()
  
  public void onAttach(Monster holder){}
  
  public void initEffect(Friend parent)
  {
    super.initEffect(parent);
    if(parent.state == 0)
      return;
      
    if(parent.step == 16)
    {
      parent.state = 0;
      parent.hitOffsetY = 0;
      parent.hitOffsetX = 0;
      parent.step = 0;
      parent.pose = 0;
    }//end if
    else if(parent.step >= 14 && parent.step < 16)
    {
      parent.kind = 5;
      parent.pose = 7;
    } //end if
    else if(parent.step == 13 || parent.step == 12)
    {
      parent.kind = 5;
      parent.pose = 6;
    }
    else
    {
      if(parent.step == 11 || parent.step == 10)
      {
        parent.kind = 4;
        parent.pose = 5;
      }//end if
      else
      {
        // Steps 0, 2, 4, 6 and 8 reach this test with an even value, giving five background
        // effects before the spawn.
        if(parent.step % 2 == 0)
          EffectList.addBg(parent.x + offsetsA[parent.width], parent.y + offsetsB[parent.width], 3);
        parent.kind = 4;
        parent.pose = 4;
      }//end else
    }//end else      
    if(parent.step == 9)
    {      
      Game.world.spawn(1,parent,parent.target,parent.x + offsetsA[parent.width],parent.y + offsetsB[parent.width],parent.damage, parent.effectIndex);
    }//end if
    parent.step++;     
  }//initEffect(Friend)
}//class SkillEffectStep

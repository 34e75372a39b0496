/*
 * Runs an 18-step pose sequence on a Friend and, at step 3, spawns a type 0 object toward
 * parent.target from the offset chosen by its width.
 */
package unnamed;

public class ProjectileStep extends HitAnimator
{
  public ProjectileStep()
  {
    super(-1);
  }//()
  
  public void onAttach(Monster holder){}
  
  public void initEffect(Friend parent)
  {
    super.initEffect(parent);
    if(parent.state == 0)
      return;
    // Pose 4 for steps 0-1, 5 for 2-3, 6 for 4-5 and 7 for 6-17. Step 18 clears state, offsets and
    // pose, and the following increment leaves step at 1.
    if(parent.step == 18)
    {
      parent.state = 0;
      parent.hitOffsetY = 0;
      parent.hitOffsetX = 0;
      parent.step = 0;
      parent.pose = 0;
    }
    else if(parent.step >= 6 && parent.step < 18)
    {
      parent.kind = 5;
      parent.pose = 7;
    } 
    else if(parent.step == 5 || parent.step == 4)
    {
      parent.kind = 5;
      parent.pose = 6;
    }
    else
    {
      if(parent.step == 3 || parent.step == 2)
      {
        parent.kind = 4;
        parent.pose = 5;
      }//end if
      else
      {
        parent.kind = 4;
        parent.pose = 4;
      }//end else
    }//end else
    if(parent.step == 3)
    {
      Game.world.spawn(0, parent, parent.target, parent.x + offsetsC[parent.width], parent.y + offsetsD[parent.width], parent.damage, parent.effectIndex);
    }//end if
    parent.step++;
  }  
}//ProjectileStep

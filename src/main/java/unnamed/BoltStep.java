/*
 * Runs an eight-step pose sequence on a Friend and, at step 3, spawns a type 0 object toward its
 * target, 15 pixels above the Friend.
 */
package unnamed;

public class BoltStep extends HitAnimator
{
  public BoltStep()
  {
    super(0);  
  }//()
  
  public void onAttach(Monster holder){}
    
  public void initEffect(Friend parent)
  {
    super.initEffect(parent);
    if(parent.state == 0)
      return;
    // Steps 0-1 use pose 4, 2-3 pose 5, 4-5 pose 6 and 6-7 pose 7. Step 8 clears state, offsets
    // and pose, and the increment below then leaves step at 1.
    if(parent.step == 8)
    {
      parent.state = 0;
      parent.hitOffsetY = 0;
      parent.hitOffsetX = 0;
      parent.step = 0;
      parent.pose = 0;
    }
    else if(parent.step == 7 || parent.step == 6)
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
      Game.world.spawn(0, parent, parent.target, parent.x, parent.y - 15, parent.damage, parent.effectIndex, 0);
    }//end if
    parent.step++;
  }//initEffect(Friend)
}//BoltStep

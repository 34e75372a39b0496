/*
 * Runs a 16-step pose sequence on a Friend and, at step 9, places a SwordSkill at each stored
 * target, or one at parent.target when the stored list is empty.
 */
package unnamed;

import java.util.Vector;

public class SpriteSpawnStep extends HitAnimator
{
  Vector targets;  
  
  public SpriteSpawnStep()
  {
    super(-1);
    targets = new Vector();    
  }//()  
  
  public void onTargets(Vector targets)
  {
    // Stores the caller's Vector itself rather than a copy, so its contents at step 9 decide where
    // the SwordSkills go.
    this.targets = targets;
  }//onTargets(Vector)
  
  public void initEffect(Friend parent)
  {
    super.initEffect(parent);
    if(parent.state == 0)
      return;
    // Steps 14-15 use pose 7, 12-13 pose 6, 10-11 pose 5 and lower steps pose 4. Step 16 clears
    // state, offsets and pose.
    if(parent.step == 16)
    {
      parent.state = 0;
      parent.hitOffsetY = 0;
      parent.hitOffsetX = 0;
      parent.step = 0;
      parent.pose = 0;
    }
    else if(parent.step >= 14 && parent.step < 16)
    {
      parent.kind = 5;
      parent.pose = 7;
    } 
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
        int parity = parent.step % 2;        
        parent.kind = 4;
        parent.pose = 4;
      }//end else
    }//end else    

    if(parent.step == 9)
    {

	
      if(targets.size() > 0)
      {
        for(int i = 0; i < targets.size(); i++)
        {
          Sprite3 s = (Sprite3)targets.elementAt(i);
          SwordSkill bullet = new SwordSkill(s.x, s.y);
          EffectList.bgList.addElement(bullet);          
        }//end for
      }
      else
      {
        SwordSkill bullet = new SwordSkill(parent.target.x, parent.target.y);
        EffectList.bgList.addElement(bullet);   
      }//end else
      
    }//end if
    parent.step++;
  }  
  
  public void onAttach(Monster holder){}
}//SpriteSpawnStep

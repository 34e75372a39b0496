/*
 * Plays an 18-step pose sequence on a Friend and, at step 3, fires at every stored target from the
 * weapon offset. With hitAll false, each target gets a type 5 spawn. With hitAll true, each gets a
 * labelled Projectile2, and type 1 targets are marked disabled.
 */
package unnamed;

import java.util.Vector;

public class MultiTargetStep extends HitAnimator
{
  Vector targets;
  private boolean hitAll;
  
  public MultiTargetStep(boolean all)
  {
    super(-1);
    targets = new Vector();
    hitAll = all;
  }//(boolean)
  
  public void onTargets(Vector targets)
  {
    this.targets = targets;
  }//onTargets(Vector)
  
  public void initEffect(Friend parent)
  {         
    parent.kind = 4;
    // Steps 0-1 use pose 4, 2-3 pose 5, 4-5 pose 6 and 6-17 pose 7, so the last pose holds for
    // twelve calls. Step 18 clears state, offsets and pose.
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
      if(!hitAll)
      {
        // An empty target list fires nothing, because parent.target is not used here.
        for(int i = 0; i < targets.size(); i++)
          Game.world.spawn(5,parent,(Actor)targets.elementAt(i),parent.x + offsetsC[parent.width],parent.y + offsetsD[parent.width], parent.damage, parent.effectIndex);
        
      }//end if
	  	else
      {

		  		for(int i = 0; i < targets.size(); i++)
		  		{				
		  			Actor a = (Actor)targets.elementAt(i);
              Projectile2 b = new Projectile2(parent.x + offsetsC[parent.width], parent.y + offsetsD[parent.width], parent, a, (byte)4);
		  			// Damage labels skip 0 and 2000000. Effect labels need a nonzero effectIndex
		  			// inside EFFECT_NAMES.
		  			if(parent.damage != 0 && parent.damage != 2000000)
		  				b.labels[0] = "-" + parent.damage;

		  			if(parent.effectIndex != 0 && parent.effectIndex < CombatEffect.EFFECT_NAMES.length)
		  				b.labels[1] = CombatEffect.EFFECT_NAMES[parent.effectIndex];
              if(a.type == 1)
                ((Monster)a).disabled = true;

		  			EffectList.bgList.addElement(b);
		  		}//end for
      }//end else
    }//end if
    parent.step++;
  }//initEffect(Friend)  
  
  public void onAttach(Monster holder){}
}//class MultiTargetStep

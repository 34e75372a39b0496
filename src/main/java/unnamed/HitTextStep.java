/*
 * Plays a 16-step pose sequence on a Friend and, at step 9, creates a labelled hit object for each
 * stored target. Without textOnly it shows MISS for zero damage and launches a Projectile2 from
 * the weapon offset. With textOnly it places a HitBanner 30 pixels below the parent instead. In
 * both cases type 1 targets are marked disabled as Monsters, and each object goes on the
 * background list.
 */
package unnamed;

import java.util.Vector;

public class HitTextStep extends HitAnimator
{
  boolean hitShown;
  Vector targets;
  private boolean textOnly;
  
  public HitTextStep(boolean textOnly)
  {
    super(-1);    
    hitShown = false;
    this.textOnly = textOnly;    
  }//(boolean)

  /**
   * Same as onTargets but also clears hitShown.
   */
  public void onTargetsAlt(Vector targets)
  {
    this.targets = targets;    
    hitShown = false;
  }//onTargetsAlt(Vector)
  
  public void onTargets(Vector targets)
  {
    this.targets = targets;
  }//onTargets(Vector)
  
  public void initEffect(Friend parent)
  {    
    parent.kind = 4;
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
        parent.kind = 4;
        parent.pose = 4;
      }//end else
    }//end else 
    // targets stays null until onTargets or onTargetsAlt is called, so no hit objects are created
    // before then.
    if(parent.step == 9 && targets != null)
    {
      if(!textOnly)
      {
        
        if(parent.damage == 0)
          Game.world.showText("MISS", 0, parent.target.x + 0, parent.target.y - 15, 1, -2);
        
        for(int i = 0; i < targets.size(); i++)
        {
          Actor a = (Actor)targets.elementAt(i);
          Projectile2 b = new Projectile2(parent.x + offsetsC[parent.width], parent.y + offsetsD[parent.width], parent, a, (byte)3);
          // Label 0 gets the damage unless it is 0 or 2000000. Label 1 gets the effect name only
          // when effectIndex is nonzero and inside EFFECT_NAMES.
          if(parent.damage != 0 && parent.damage != 2000000)
            b.labels[0] = "-" + parent.damage;
            
          if(parent.effectIndex != 0 && parent.effectIndex < CombatEffect.EFFECT_NAMES.length)
            b.labels[1] = CombatEffect.EFFECT_NAMES[parent.effectIndex];
            
          if(a.type == 1)
            ((Monster)a).disabled = true;
  			  				
          EffectList.bgList.addElement(b);
        }//end for
      }
	    else
	    {
        for(int i = 0; i < targets.size(); i++)
        {
          Actor a = (Actor)targets.elementAt(i);
          HitBanner hb = new HitBanner(parent.x, parent.y + 30, a, 0, true);
          if(parent.damage != 0 && parent.damage != 2000000)
            hb.labels[0] = "-" + parent.damage;
    			  
          if(parent.effectIndex != 0 && parent.effectIndex < CombatEffect.EFFECT_NAMES.length)
            hb.labels[1] = CombatEffect.EFFECT_NAMES[parent.effectIndex];
    
          if(a.type == 1)
            ((Monster)a).disabled = true;


          EffectList.bgList.addElement(hb);
        }
	    }//end else
    }//end if
    parent.step++;
  }
  
  public void onAttach(Monster holder){}
}//HitTextStep

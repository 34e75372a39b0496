/*
 * Plays a multi-hit animation on a Friend and applies it to a stored group of targets. Targets
 * arrive as Actors through onTargets or onTargetsAlt and are replaced by the world sprites with
 * matching ids. initEffect advances parent.step once per call and picks kind and pose from it. On
 * even steps below 10 it records the parent position and adds a background effect. At step 9 it
 * draws a trail through the targets toward that position, shows damage and effect text, and stuns
 * each target that is not dead.
 */
package unnamed;

import java.util.Vector;

public class AreaHitStep extends HitAnimator
{
  /**
   * Last parent position recorded on an even step. By step 9 it holds the step 8 position, and the
   * trail is anchored 40 pixels above it.
   */
  int lastX;
  int lastY;
  int kind;
  
  boolean dirty;
  Vector targets;
  private TrailEffect pointList;
  
  public AreaHitStep(int kind)
  {
    super(-1);
    targets = new Vector();
    dirty = false;
    this.kind = kind;
  }//(int)
  
  public void onTargets(Vector targets)
  {
    collectTargets(targets);
  }//onTargets(Vector)
  
  /**
   * Reuses one TrailEffect, which is reset and then given one point per stored sprite. If the
   * target list is empty, nothing is added to the background list.
   */
  private void flushHits()
  { 
        
    if(pointList==null)
        pointList = new TrailEffect();
    
    pointList.reset();
    
    for(int i = 0; i < targets.size(); i++)
    {
      Sprite3 s = (Sprite3)targets.elementAt(i);
      pointList.points.addElement(new Coord(s.x, s.y));
    }//end for
    
    if(pointList.points.size()>0)
    {
        pointList.build(pointList.points,new Coord(lastX,lastY-40),kind==4);
        EffectList.bgList.addElement(pointList);
    }//end if
  }//flushHits()    
  
  public void onTargetsAlt(Vector targets)
  {
    collectTargets(targets);
    dirty = false;
  }//onTargetsAlt(Vector)
  
  /**
   * Clears this object's list first and keeps only actors whose id resolves to a world object, so
   * the stored list can be shorter than the input.
   */
  private void collectTargets(Vector targets)
  {
    this.targets.removeAllElements();
    for(int i = 0; i < targets.size(); i++)
	{				
      Actor a = (Actor)targets.elementAt(i);
      Sprite3 s = Game.world.findObject(a.id);
      if(s != null)
	    {
        this.targets.addElement(s);                					
	    }//end if
    }//end for
  }//collectTargets(Vector)
  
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
    }//end if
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
        if(parent.step % 2 == 0)
        {
          lastX = parent.x;
          lastY = parent.y;
          EffectList.addBg(parent.x, parent.y - 40, 3);
        }//end if        
        parent.kind = 4;
        parent.pose = 4;
      }//end else
    }//end else
    if(parent.step == 9)
		{
      flushHits();
      for(int i = 0; i < targets.size(); i++)
      {
        // Each target has its own try, so an exception on one prints its trace and the loop moves
        // on to the next.
        try
        {
          if(!((Sprite3)targets.elementAt(i)).dead)
          {
            Actor a = (Actor)targets.elementAt(i);
            
            // A damage of 0 or 2000000 shows no number.
            if(parent.damage != 0 && parent.damage != 2000000)
            {
              Game.world.showText("-" + parent.damage, 0, a.x + 0, a.y - 15, 1, -2);
            }//end if
            
            if(parent.effectIndex != 0 && parent.effectIndex < CombatEffect.EFFECT_NAMES.length)
            {
              Game.world.showText(CombatEffect.EFFECT_NAMES[parent.effectIndex], 0, a.x + 0, a.y - 15, 2, -2);
            }//end if
            a.startStun();					
           }//end if
        }//end try
        catch(Exception e)
        {
          e.printStackTrace();
        }//end catch
      }//end for      
      dirty = false;
    }//end if
    parent.step++;
  }//initEffect(Friend)
  
  public void onAttach(Monster holder){}
}//AreaHitStep

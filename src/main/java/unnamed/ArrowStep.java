/*
 * Spawns a type 3 object from an offset chosen by the actor's width: once from a Monster when it
 * is attached, and from a Friend at step 3 of its flash animation.
 */
package unnamed;

public class ArrowStep extends HitAnimator
{
  int index = 0;
  public ArrowStep()
  {
    super(-1);    
  }//()
  
  public void onAttach(Monster holder)
  {
    Game.world.spawn(3,holder,holder.owner,holder.x + offsetsC[holder.width],holder.y + offsetsD[holder.width], holder.stateArg, (byte)holder.counter);
  }//onAttach(Monster)
  
  public void initEffect(Friend parent)
  {
    super.initEffect(parent);
    if(parent.state == 0)
      return;
    animateFlash(parent);
    if(parent.step == 3)
      Game.world.spawn(3,parent,parent.target,parent.x + offsetsC[parent.width],parent.y + offsetsD[parent.width], parent.damage, parent.effectIndex);
    parent.step++;
  }//InitEffect(Friend)        
}//ArrowStep

/*
 * Loads one sprite sheet for its particles. On every third step of the flash animation it scatters
 * six SparkleParticles around each stored target, or around parent.target when none are stored.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class SparkleStep extends HitAnimator
{
  Image sprite;
  Vector targets;
  
  
  public SparkleStep(int layer)
  {
    super(layer);
    targets = new Vector();    
    // The archive is open while the image loads and closed right after. All particles draw this
    // shared image through their owner.
    ImageLoader.open("/skillpublic.sh");
    sprite = ImageLoader.loadImage("muabang");
    ImageLoader.close();    
  }//(int)    
  
  public void onTargets(Vector targets)
  {
    this.targets = targets;    
  }//onTargets(Vector)

  public void onTargetsAlt(Vector targets)
  {
    this.targets = targets;    
  }//onTargetsAlt(Vector)
  
  public void onAttach(Monster holder){}
  
  public void initEffect(Friend parent)
  {
    super.initEffect(parent);
    if(parent.state == 0)
      return;
    animateFlash(parent);
      
    // This unbraced if governs the whole target branch below, so steps 0, 3, 6 and so on spawn
    // particles, and other steps only animate.
    if(parent.step%3==0)
      if(targets.size() > 0)
      {
        for(int i = 0; i < targets.size(); i++)
        {
          Sprite3 s = (Sprite3)targets.elementAt(i);
          for(int j=0;j<6;j++)
          {  
            SparkleParticle bullet = new SparkleParticle(this, s.x-25+Assets.random(50), s.y-25+Assets.random(50));
            EffectList.bgList.addElement(bullet);          
          }//end for
        }//end for
      }
      else
      {
        for(int i=0;i<6;i++)
        {
          SparkleParticle bullet = new SparkleParticle(this, parent.target.x-25+Assets.random(50),parent.target.y-25+Assets.random(50));
          EffectList.bgList.addElement(bullet);
        }//end for
      }//end else
    parent.step++;
  }//initEffect(Friend)
}//SparkleStep

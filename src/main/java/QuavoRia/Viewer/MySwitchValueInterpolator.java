/*
 * Extends the Java 3D switch interpolator so that each frame change of the Switch is reported to a
 * VideoControlPanel and, when a viewer is given, to the trajectory text. At the first or last
 * frame it narrows or widens the child range by playMode and loop count, and in playMode 7 it
 * saves one image per frame. setVideoControlPanel must be called before the behavior runs.
 */
package QuavoRia.Viewer;

import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.Switch;
import javax.media.j3d.SwitchValueInterpolator;
import javax.media.j3d.WakeupCriterion;

public class MySwitchValueInterpolator  extends SwitchValueInterpolator{

  private VideoControlPanel videoControlPanel;
   private Alpha alpha = null;
   private QuavoRiaViewer viewer;

    public void setVideoControlPanel(VideoControlPanel vcp){
	videoControlPanel = vcp;
    }
    
   public MySwitchValueInterpolator(Alpha alpha , Switch s , QuavoRiaViewer viewer){
       super(alpha , s);
       this.alpha = alpha;
       this.viewer = viewer;
   }

  public MySwitchValueInterpolator(Alpha alpha ,Switch s , int firstIndex , int lastIndex){
      super(alpha , s , firstIndex ,lastIndex);
      this.alpha = alpha;
  }

  // アニメーションの状態を初期化 
  public void setAnimationInit(){
      no = -1;
      count = -1;
  }

    /**
     * no is the last child index seen; count is the number of wakeups since it changed, where -1
     * means none yet or already saved.
     */
    private int no = -1;
    private int count = -1;
    public void processStimulus(Enumeration criteria) {

    super.processStimulus(criteria);

    while (criteria.hasMoreElements()) {
	    WakeupCriterion wakeup =
		(WakeupCriterion) criteria.nextElement();

	int num = ((Switch)getTarget()).getWhichChild();
	
	if (count >= 0){
	    count++;
	}

	// frame number changed
        if ( num != no){
	    videoControlPanel.drawStepNo(num);
	    if (viewer != null){
		viewer.getSceneViewer().setTrajectoryText(num); 
	    }
	    
	    count = 0;
	    no = num;
	    // Setting first and last index to the end frame holds the animation there when a loop
	    // count is set; otherwise the range is widened again so play continues.
	    if ( num == 0 && videoControlPanel.playMode == 2){
		if (videoControlPanel.getLoopCount() != -1){
		    setFirstChildIndex(0 );
		    setLastChildIndex(0);  
		}else{
		    setLastChildIndex( ((Switch)getTarget()).numChildren() -1 );
		}
	    }else if (num == ((Switch)getTarget()).numChildren() -1  && 
		      (videoControlPanel.playMode == 4 || 
		       videoControlPanel.playMode  == 7) )   {
		if (videoControlPanel.getLoopCount() != -1){
		    setFirstChildIndex(((Switch)getTarget()).numChildren() -1  );
		    setLastChildIndex(((Switch)getTarget()).numChildren() -1);
		}else{
		    setFirstChildIndex(0);
		}
	    }
        } 

	// Saving waits for the second wakeup after a frame change, then sets count to -1 so each frame
	// is saved once.
	if (videoControlPanel.playMode  == 7 && count ==2){
	    count = -1;
	    try{   
		videoControlPanel.trajectoryControlWindow.viewer.getSceneViewer().saveAnimationImage(num);   
	    }catch(Exception generic){
		System.out.println(generic);
	    }
	} 
    }
  }
}

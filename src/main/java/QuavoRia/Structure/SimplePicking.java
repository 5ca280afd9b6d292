/*
 * Turns mouse events on the 3D canvas into picking callbacks and lets a Text2D label be dragged.
 * processStimulus stores each mouse event in mevent and, on a press, calls updateScene.
 * updateScene picks the closest shape and forwards it to the SimplePickingCallback as a selection,
 * a popup request or a clear. A right press on a Text2D records its TransformGroup in tGroup and
 * turns off scene rotation; drags then move that group through calcText3Dposition, and the next
 * release clears tGroup and turns rotation back on. setupCallback must be called before any click
 * reaches the callback, because updateScene calls it directly.
 */
package QuavoRia.Structure;

import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.behaviors.PickMouseBehavior;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Vector3d;

/**
 * ３Ｄ画面上でクリックした場合 (マウスイベント)
 */
public class SimplePicking extends PickMouseBehavior {
	protected SimplePickingCallback callback = null;
	private WakeupOnAWTEvent wm = new WakeupOnAWTEvent(
	 AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	/**
	 * Static and replaced by each new instance; the static calcText3Dposition reads the canvas
	 * size through it.
	 */
	public static PickCanvas pickCanvas;
	private SceneViewer sceneViewer;
	private TransformGroup tGroup;

	/**
	 * コンストラクタ
	 */
	public SimplePicking( BranchGroup root, Canvas3D canvas,
	 Bounds schedulingBounds ) {
		super (canvas, root, schedulingBounds);
		// The canvas must be a SceneViewer, since rotation control and text positions go through
		// it.
		sceneViewer = (SceneViewer)canvas;
		pickCanvas = new PickCanvas (canvas, root);
		// 1024: ジオメトリの交差情報まで取得
		pickCanvas.setMode (1024);
		// A pick tolerance of 4 lets geometry near the cursor be hit without the cursor lying
		// exactly on it.
		pickCanvas.setTolerance (4.0f);
		// 256: ジオメトリでピック
		setMode (256);
		this.setSchedulingBounds (schedulingBounds);
	}

	/**
	 * コールバックの設定
	 */
	public void setupCallback (SimplePickingCallback call) {
		this.callback = call;
	}

	/**
	 * マウスボタンを押した場合
	 */
	public void updateScene (int xpos, int ypos) {
		// Only single clicks are handled; the press of a double click has count 2 and is ignored.
		if (mevent.getClickCount()==1) {

			// mouse button
			int m = mevent.getModifiers();

			pickCanvas.setShapeLocation (mevent);
			PickResult result = null;
			// A failed pick is printed and left as null, so it is handled like a click on empty
			// space.
			try {
				result = pickCanvas.pickClosest ();
			}
			catch (Exception ex) {
				System.out.println ("SimplePicking error");
				ex.printStackTrace (System.out);
			}

			if (result==null) {
				// On empty space only Ctrl-clicks act: the left button calls clearHightSelection
				// and the right button calls clear.
				if (mevent.isControlDown ()) {
					// 左ボタン
					if ((m&MouseEvent.BUTTON1_MASK)!=0) {
						callback.clearHightSelection ();
					}
					// 右ボタン (Windows)
					else if ((m&MouseEvent.BUTTON3_MASK)!=0) {
						callback.clear ();
					}
				}
				return;
			}

			// The primitive node is preferred; when it is missing or has no user data, the
			// enclosing Shape3D is used instead.
			Node node = (Node)result.getNode (PickResult.PRIMITIVE);
			if (node==null ||  (node != null && node.getUserData() == null) ) {
				node = (Node)result.getNode (PickResult.SHAPE3D);
			}
			/**
			 * Text2D 移動 on/off
			 * Text2D上で右ボタンを押した場合
			 */
			if (node instanceof Text2D) {
				if ((m&MouseEvent.BUTTON3_MASK)!=0 ) {
					sceneViewer.setMouseRotateEnable (false);
					// The Text2D's user data must be its TransformGroup; holding it in tGroup
					// starts the drag that processStimulus carries out.
					tGroup = (TransformGroup) node.getUserData();
				}
			}

			// 左ボタン
			if ((m&MouseEvent.BUTTON1_MASK)!=0) {
				if (node!=null) {
					// The left button reports the pick with type 0 and the state of the Ctrl and
					// Shift keys.
					callback.picked (0, node,
					 mevent.isControlDown (), mevent.isShiftDown ());
				}
				else if (mevent.isControlDown ()) {
					callback.clearHightSelection ();
				}
			}
			// 右ボタン (Windows)
			else if ((m&MouseEvent.BUTTON3_MASK)!=0) {
				if (node==null) {
					if (mevent.isControlDown ())
						callback.clear ();
				}
				else {
					callback.popupAttributeWindow (node,
					 mevent.isControlDown (), mevent.isShiftDown ());
				}
			}
		}
	}

	public void initialize () {
		// Arms the behavior for mouse button and mouse motion events.
		this.wakeupOn (wm);
	}

	/**
	 * マウスイベント処理
	 */
	public void processStimulus (Enumeration criteria) {
		while (criteria.hasMoreElements()) {
			WakeupCriterion wakeup = (WakeupCriterion) criteria.nextElement();
			if ( wakeup instanceof WakeupOnAWTEvent ) {
				AWTEvent[] events = ( (WakeupOnAWTEvent) wakeup).getAWTEvent();
				for ( int i=0; i<events.length; i++ ) {
					if ( events[i] instanceof MouseEvent ) {
						// mevent is the inherited field that updateScene reads, so it must be set
						// before that call.
						mevent = (MouseEvent) events[i];
						/**
						 * マウスボタンを押した
						 */
						if (mevent.getID() == MouseEvent.MOUSE_PRESSED) {
							updateScene (mevent.getX(), mevent.getY());
						}
						/**
						 * Text2D 移動処理
						 */
						if (mevent.getID() == MouseEvent.MOUSE_DRAGGED && tGroup != null ) {
							Dimension txdim = pickCanvas.getCanvas().getSize();

							// The screen position becomes a fraction of the canvas size less 10
							// pixels, with a small y correction away from the middle: on an 810 by
							// 610 canvas, x=400 and y=300 give x_pos=0.5 and
							// y_pos=0.5+5*0.00003=0.50015.
							float x_pos = (float) mevent.getX() / ((float) txdim.width-10);
							float y_pos = (float) mevent.getY() / ((float) txdim.height-10)
								+ (float)(txdim.height/2 - mevent.getY()) *0.00003f ;

							Vector3d vec = calcText3Dposition (x_pos, y_pos);
							/**
							 * Text2D の移動
							 */
							Transform3D trans = new Transform3D();
							tGroup.getTransform(trans);
							// setTranslation keeps the group's rotation and scale and replaces
							// only its offset.
							trans.setTranslation(vec);
							tGroup.setTransform(trans);
							/**
							 * screen 座標に直して保存
							 */
							sceneViewer.setNewTextPosition (x_pos,y_pos,tGroup);
						}
						/**
						 * マウスボタンを離す
						 * Text2D 移動処理終わり
						*/
						if (mevent.getID() == MouseEvent.MOUSE_RELEASED) {
							// Any release ends the drag and turns rotation back on, whether or not
							// a Text2D was grabbed.
							tGroup = null;
							sceneViewer.setMouseRotateEnable (true);
						}
					}
				}
			}
		}
		// The wakeup must be re-armed after each batch; without it the behavior receives no
		// further events.
		wakeupOn (wm);
	}

	/**
	 * Textを3D座標に変換する
	 * screen座標から textの位置を計算
	 */
	final static public double[]canvasRacio={1.825, 1.719, 1.591,
		1.497, 1.436, 1.403, 1.333, 1.257, 1.232, 1.196, 1.107, 0.989, 0.898,
			0.831, 0.751, 0.698};
	/**
	 * canvasRacio lists width-to-height ratios in falling order, and baseRacio the matching factor
	 * read into baseTxtSize.
	 */
	final static public double[]baseRacio = { 0.025, 0.027, 0.029, 0.031,  0.032, 0.033, 0.035, 0.037, 0.0377,
		0.039, 0.042, 0.047, 0.052, 0.057, 0.062, 0.067};

	static public Vector3d calcText3Dposition (float x_pos, float y_pos) {
		Dimension txdim = pickCanvas.getCanvas().getSize();
		double baseTxtSize=baseRacio[0];
		double currentRacio = (double)txdim.width/(double)txdim.height;
		// The first ratio entry not above the canvas ratio is chosen, and baseTxtSize is
		// interpolated linearly from it toward the next entry: a ratio of 1.5 stops at 1.497 and
		// gives 0.031+0.003/0.061*0.001, about 0.03105.
		for(int j=0; j<canvasRacio.length-1; j++){
			if(currentRacio >= canvasRacio[j]){
				baseTxtSize = baseRacio[j] - (currentRacio-canvasRacio[j])/(canvasRacio[j+1]-canvasRacio[j])*(baseRacio[j+1] - baseRacio[j]);
				break;
			}
		}
		// Ratios below the last entry use the last factor, 0.067.
		if(currentRacio < canvasRacio[canvasRacio.length-1])	baseTxtSize = baseRacio[baseRacio.length-1];

		// x_pos from 0 to 1 spans -0.047 to 0.047, and y_pos 0.5 maps to 0, so the canvas middle
		// lands at (0, 0, 2.3) at the fixed depth 2.3.
		double xf = -0.047 + x_pos * 0.094;
		double yf = 2.0 * baseTxtSize * (.5f - y_pos);
		double zf = 2.3;
		return (new Vector3d (xf,yf,zf));
	}
}

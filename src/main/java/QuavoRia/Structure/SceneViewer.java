/*
 * Builds and owns a Java 3D canvas that shows molecular scenes, with an orientation axis
 * indicator, overlay text, auto-spin, picking, lights and image export. Nodes live under one root
 * BranchGroup: mouse behaviors move transformGroup, centerTG shifts the pivot, and rotateTG holds
 * the model content plus the spin interpolators. The axis indicator and text sit beside
 * transformGroup, not under it, so they stay fixed on screen; each view change also sets the
 * indicator's rotation. Structural edits detach the root (or a sub-BranchGroup), change the
 * children and reattach it, because Java 3D only lets BranchGroups join or leave a live graph.
 */
package QuavoRia.Structure;

import QuavoRia.QuavoRiaFile.TrajectoryFile;
import QuavoRia.Common.AtomData;
import QuavoRia.Viewer.QuavoRiaViewer;
import QuavoRia.Viewer.DisplayPreference;
import QuavoRia.Viewer.FileItem;
import QuavoRia.Viewer.Text3DData;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.geometry.Cone;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.picking.PickTool;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.media.j3d.Alpha;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DepthComponentFloat;
import javax.media.j3d.DepthComponentInt;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Light;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.OrientedShape3D;
import javax.media.j3d.Raster;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4d;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * A Canvas3D subclass, so the same object is the AWT drawing surface and the owner of the scene
 * graph it renders.
 */
public class SceneViewer extends Canvas3D {
	/**
	 * Built on this canvas in the constructor; addBranchGraph on it is what makes branchGroup live
	 * after each detach.
	 */
	private SimpleUniverse universe;
	//for detach
	private BranchGroup branchGroup;
    /**
     * Receives the view transform from setViewPoint, setRotationTranslation and setViewPosition,
     * and is the target of all three model mouse behaviors.
     */
    private TransformGroup transformGroup;
	/**
	 * Holds only a translation, set by setCenter or cleared by resetCenter; it moves rotateTG and
	 * its content relative to the view.
	 */
	private TransformGroup centerTG;
	//picking and highLighting
	private SimplePicking picker;
	private Color3f bgColor;
	private Background bg;
	private int distanceFlag = 0;
	private AtomData firstAtomData;
	/**
	 * Switch holding the axis indicator geometry; setAxisEnable shows all or none of its children.
	 */
	private Switch axisRootNode;
	/**
	 * Places the indicator in a fixed screen corner; its rotation is set by hand to match the
	 * model view and by its own mouse rotate behavior.
	 */
	private TransformGroup axisTrans;
	/**
	 * Spun by the rotatorAxis interpolators so the indicator turns in step with the model during
	 * auto-spin.
	 */
	private TransformGroup axisRotateTG;
	private BranchGroup pickedGroup;
	/**
	 * Latest Switch tagged "MolecularStructure", kept by addNode, setSceneGraph and replaceMoNode;
	 * isoNode does the same for the "Isosurface" tag.
	 */
	private Switch moNode;
	private Switch isoNode;
	//for mouse control
	MouseRotate myMouseRotate;
	MouseTranslate myMouseTranslate;
	MouseZoom myMouseZoom;
	MouseRotate axisMouseRotate;


	private int axisWhich;
	/**
	 * Container for overlay text, attached to branchGroup and not transformGroup, so labels do not
	 * move with the model.
	 */
	private BranchGroup textBranchGroup;
	/**
	 * Holds one label group per trajectory step; null until createTrajectoryText first builds it.
	 */
	private Switch textSwitch;

	public TransformGroup getScene(){

		return transformGroup;

	}

	public BranchGroup getRoot(){

		return branchGroup;

	}

	/**
	 * Adds any node under rotateTG and, if its user data is one of the two known tags, remembers
	 * it as the isosurface or structure node.
	 */
	public void addNode(Node node){

		// The node may be a Switch or TransformGroup, which Java 3D will not add to a live graph,
		// so the whole root is taken offline first and re-added below.
		branchGroup.detach();
		rotateTG.addChild(node);
		universe.addBranchGraph(branchGroup);
		// The user data must be a String or null; any other type makes this cast throw.
		String nodetype = (String)node.getUserData();
		if(nodetype!= null && nodetype.equals("Isosurface")){
			isoNode = (Switch)node;
		}
		if(nodetype!= null && nodetype.equals("MolecularStructure")){
			moNode = (Switch)node;
		}
	}
	public void detach(){

		branchGroup.detach();

	}
	public void addBranchGraph(){
		universe.addBranchGraph(branchGroup);

	}
	/**
	 * Swaps out the displayed content: removes every Shape3D, TransformGroup and Switch under
	 * rotateTG, keeping BranchGroups such as sectionControl and pickedGroup and the spin
	 * interpolators, then adds the new Switch.
	 */
	public void setSceneGraph(Switch w){

		branchGroup.detach();

		// After a removal the later children shift down one slot, so i is stepped back to recheck
		// the same index.
		for(int i=0;i<rotateTG.numChildren();i++){
			 if(rotateTG.getChild(i) instanceof Shape3D || rotateTG.getChild(i) instanceof TransformGroup || rotateTG.getChild(i) instanceof Switch){
				 rotateTG.removeChild(i);
				 i--;
			 }
		}

		rotateTG.addChild(w);
		String nodetype = (String)w.getUserData();
		if(nodetype!= null && nodetype.equals("Isosurface")){
			isoNode = w;
		}
		if(nodetype!= null && nodetype.equals("MolecularStructure")){
			moNode = w;
		}
		// Replaces only the scale of the current view transform with the stored scale, keeping its
		// rotation and translation; this is where a value from setScale takes effect.
		Transform3D trans3D = new Transform3D();
		transformGroup.getTransform(trans3D);
		trans3D.setScale(scale);
		transformGroup.setTransform(trans3D);

		universe.addBranchGraph(branchGroup);
	}
	/**
	 * Like the Switch overload, but it also removes BranchGroup children (which covers
	 * sectionControl and pickedGroup when attached) and does not update moNode or isoNode or
	 * reapply the scale.
	 */
	public void setSceneGraph(TransformGroup tf){

		branchGroup.detach();
		for(int i=0;i<rotateTG.numChildren();i++){
			if(rotateTG.getChild(i) instanceof Shape3D || rotateTG.getChild(i) instanceof TransformGroup ||
			   rotateTG.getChild(i) instanceof BranchGroup || rotateTG.getChild(i) instanceof Switch){
				rotateTG.removeChild(i);
				i--;
			}

		}

		rotateTG.addChild(tf);
		universe.addBranchGraph(branchGroup);
	}
	/**
	 * Puts a new structure Switch in place of the first Switch child of rotateTG tagged
	 * "MolecularStructure".
	 */
	public void replaceMoNode(Switch node){
		long t1 = System.currentTimeMillis();
		String nodetype = null;
		branchGroup.detach();

		for(int i=0;i<rotateTG.numChildren();i++){
			if(rotateTG.getChild(i) instanceof Switch ){
				nodetype = (String)((Switch)rotateTG.getChild(i)).getUserData();
				if(nodetype!= null && nodetype.equals("MolecularStructure")){
					rotateTG.removeChild(i);
					// Inserting at the same index keeps the child order under rotateTG unchanged.
					rotateTG.insertChild(node,i);
					break;
				}
			}
		}

		// Set even when no tagged child was found, in which case the new node is stored here but
		// not added to the graph.
		moNode = node;
		universe.addBranchGraph(branchGroup);

	}
	/**
	 * Same steps as replaceMoNode, matching the "Isosurface" tag and updating isoNode.
	 */
	public void replaceIsoNode(Switch node){

		String nodetype = null;
		branchGroup.detach();

		for(int i=0;i<rotateTG.numChildren();i++){
			if(rotateTG.getChild(i) instanceof Switch ){
				nodetype = (String)((Switch)rotateTG.getChild(i)).getUserData();
				if(nodetype!= null && nodetype.equals("Isosurface")){
					rotateTG.removeChild(i);
					rotateTG.insertChild(node,i);
					break;
				}
			}
		}

		isoNode = node;
		universe.addBranchGraph(branchGroup);

	}

	public Switch getIsoNode(){
		return isoNode;
	}

	public Switch getMoNode(){
		return moNode;
	}
	/**
	 * Forwards picking events from SimplePicking to the owning viewer; the trailing integer passed
	 * to pickNode is 1 for a plain pick and 3 when the attribute window is opened.
	 */
	class PickingCallback implements SimplePickingCallback{
		public void picked(int numPicked, Node picked,boolean selected,boolean shift){

	        quavoRiaViewer.pickNode(picked,selected,shift,1);

		}
		public void clearHightSelection(){
			quavoRiaViewer.clearHighlightSelection(true);

		}
		public void clear(){
			 quavoRiaViewer.clearNodeTable();


		}
		public void popupAttributeWindow(Node pickedNode,boolean ctr,boolean shift){
			// The pick is recorded first so the attribute window opens for a node the viewer
			// already knows as picked.
			quavoRiaViewer.pickNode(pickedNode,ctr,shift,3);
			quavoRiaViewer.popupAttributeWindow(pickedNode);
		}
	}

	  /**
	   * Parent of all model content, section nodes, the picked group and the three model spin
	   * interpolators; its transform carries only the auto-spin angle.
	   */
	  private TransformGroup rotateTG;
	private QuavoRiaViewer quavoRiaViewer;
	/**
	 * Uniform scale applied to the view transform; starts at 0.5 and changes through setScale.
	 */
	private float scale;
	/**
	 * BranchGroup under rotateTG that holds one root BranchGroup per file for section nodes; being
	 * a BranchGroup, it can be detached and reattached on its own.
	 */
	private BranchGroup sectionControl;

	/**
	 * Builds the whole scene graph offline and attaches it once at the end; capabilities are set
	 * before that because most cannot be changed once the graph is live.
	 */
	public SceneViewer(QuavoRiaViewer quavoRiaViewer,GraphicsConfiguration gc) {
		super(gc);
		if(DisplayPreference.stereo)setStereoEnable(true);
		this.quavoRiaViewer = quavoRiaViewer;
		scale = 0.5f;

		branchGroup = new BranchGroup();
        branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        // The universe is created before any scene nodes exist; branchGroup is not added to it
        // until the last line.
        universe = new SimpleUniverse(this);

        transformGroup = new TransformGroup();
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        transformGroup.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
		transformGroup.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		// Chain order is branchGroup → transformGroup → centerTG → rotateTG, so a mouse move on
		// transformGroup carries the pivot shift and spin below it.
		branchGroup.addChild(transformGroup);

		//add background node
		BoundingSphere bounds = new BoundingSphere(new Point3d(0.0,0.0,0.0), 100.0);
		// Background, lights and behaviors all use a sphere of radius 100 at the origin as bounds,
		// so they only act while the viewer is inside it.
		bgColor = new Color3f(DisplayPreference.backgroundColor);
		bg = new Background(bgColor);
		bg.setApplicationBounds(bounds);
		bg.setCapability(Background.ALLOW_COLOR_WRITE);
		transformGroup.addChild(bg);

		textBranchGroup = new BranchGroup();
		textBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		textBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		textBranchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		textBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

		// Attached straight to branchGroup, so overlay text is unaffected by mouse rotation,
		// translation and zoom.
		branchGroup.addChild(textBranchGroup);


        centerTG = new TransformGroup();
		centerTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        centerTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		transformGroup.addChild(centerTG);

        rotateTG = new TransformGroup();
		rotateTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        rotateTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        rotateTG.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        rotateTG.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		rotateTG.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
		centerTG.addChild(rotateTG);

		//add sectionControl node
		sectionControl = new BranchGroup();
		sectionControl.setCapability(BranchGroup.ALLOW_DETACH);
		sectionControl.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		sectionControl.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		// Added empty here; addSectionRootNode fills it per file.
		rotateTG.addChild(sectionControl);

		// Must run before createRotaors, which attaches interpolators to axisRotateTG, and before
		// setViewPoint, which reads axisTrans.
		axisRootNode = createAxisNode(universe);
		createRotaors();

		// rotate is still 0 here, since field initializers run before the constructor body, so
		// this call neither touches nor enables the rotators.
		setViewPoint("front");

		myMouseRotate = new MouseRotate();
		// All three mouse behaviors drive transformGroup, so mouse moves and setViewPoint write
		// the same transform; the last one to write wins.
		myMouseRotate.setTransformGroup(transformGroup);
		myMouseRotate.setSchedulingBounds(bounds);
		branchGroup.addChild(myMouseRotate);

		myMouseTranslate = new MouseTranslate();
		myMouseTranslate.setTransformGroup(transformGroup);
		myMouseTranslate.setSchedulingBounds(bounds);
		branchGroup.addChild(myMouseTranslate);

		myMouseZoom = new MouseZoom();
		myMouseZoom.setTransformGroup(transformGroup);
		myMouseZoom.setSchedulingBounds(bounds);
		branchGroup.addChild(myMouseZoom);


		//add picking function
		picker = new SimplePicking(branchGroup,this,bounds);
		// The callback routes picks to quavoRiaViewer through the inner PickingCallback class.
		picker.setupCallback(new PickingCallback());
		branchGroup.addChild(picker);

		//add lights

		Light aLight = new AmbientLight();
		// One ambient light plus a bright key light from the upper front and a dim fill light, all
		// limited to the same 100 unit bounds.
		aLight.setInfluencingBounds(bounds);
		branchGroup.addChild(aLight);

		Color3f light1Color = new Color3f(0.8f, 0.8f, 0.8f);
	    Vector3f light1Direction  = new Vector3f(-1.0f, -1.0f, -1.0f);
		DirectionalLight light1 = new DirectionalLight(light1Color, light1Direction);
        light1.setInfluencingBounds(bounds);
        branchGroup.addChild(light1);

	    Color3f light2Color = new Color3f(0.2f, 0.2f, 0.2f);
	    Vector3f light2Direction  = new Vector3f(1.0f, 0.0f,-1.0f);
	    DirectionalLight light2 = new DirectionalLight(light2Color, light2Direction);
		light2.setInfluencingBounds(bounds);
	    branchGroup.addChild(light2);


		// Moves the viewing platform back along +z; setViewPoint's eye distances work on top of
		// this platform position.
		universe.getViewingPlatform().setNominalViewingTransform();

		View view = universe.getViewer().getView();
		// Geometry nearer than 0.01 or farther than 10 units from the eye is clipped.
		view.setBackClipDistance(10.0);
		view.setFrontClipDistance(0.01f);

	  if(DisplayPreference.glassless){
		  //set fov 90 degrees for glassless 3d
		  view.setFieldOfView(1.5707963267948966);
	  }

		// Empty group under rotateTG that picking code fills through getPickedGroup; ALLOW_DETACH
		// lets it be swapped while live.
		pickedGroup = new BranchGroup();
		pickedGroup.setCapability(BranchGroup.ALLOW_DETACH);
		pickedGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		rotateTG.addChild(pickedGroup);

		// From here on the graph is live, and methods must detach before adding non-BranchGroup
		// nodes.
		universe.addBranchGraph(branchGroup);
	}
	/**
	 * Spin mode: 0 none, 1 about x, 2 about y, 3 about z; setViewPoint reads it to toggle the spin
	 * off on a repeat request.
	 */
	private int rotate =0;//none

	private RotationInterpolator rotatorX;
	private RotationInterpolator rotatorY;
	private RotationInterpolator rotatorZ;
	private RotationInterpolator rotatorAxisX;
	private RotationInterpolator rotatorAxisY;
	private RotationInterpolator rotatorAxisZ;
	/**
	 * One Alpha drives all six interpolators, so model and indicator spin at the same rate and
	 * phase.
	 */
	private Alpha rotationAlpha ;

	/**
	 * Either sets a fixed side view or toggles auto-spin about one axis; any unknown string falls
	 * back to the front view without changing rotate or the indicator rotation.
	 */
	public void setViewPoint(String str){
		Transform3D pos = new Transform3D();
		Quat4d rot = null;
		int rad = 1;

		// Eye distance r = 0.5 / tan(π/8) ≈ 1.2071, the distance at which a unit-wide span fills a
		// 45 degree field of view.
		double r = 1/2.0/Math.tan(Math.PI/8.);
		Point3d eye = null;
		Vector3d up = null;
		Point3d center = new  Point3d();

		Transform3D axis = null;

		// Any running spin is stopped first, so each request starts from all six rotators
		// disabled.
		if(rotate != 0){
			rotatorX.setEnable(false);
			rotatorY.setEnable(false);
			rotatorZ.setEnable(false);

			rotatorAxisX.setEnable(false);
			rotatorAxisY.setEnable(false);
			rotatorAxisZ.setEnable(false);
			}
		// Each fixed view puts the eye on one axis at distance r looking at the origin, and picks
		// an up vector that is not parallel to the line of sight.
		if(str.equals("front")){
			eye = new  Point3d(0,0,r*rad);
			up   = new Vector3d(0,1,0);
			rotate = 0;
			rot  = new Quat4d(0,0,0,1);

		}
		else if(str.equals("back")){
			eye = new  Point3d(0,0,-r*rad);
			up   = new Vector3d(0,1,0);
			rotate = 0;
			// The quaternion turns the axis indicator to match the side; (0,1,0,0) here is a half
			// turn about y.
			rot  = new Quat4d(0,1,0,0);
		}
		else if(str.equals("right")){
			eye = new  Point3d(r*rad,0,0);
			up   = new Vector3d(0,1,0);
			rotate = 0;
			rot  = new Quat4d(0,-1,0,1);
		}
		else if(str.equals("left")){
			eye = new  Point3d(-r*rad,0,0);
			up   = new Vector3d(0,1,0);
			rotate = 0;
			rot  = new Quat4d(0,1,0,1);
		}
		else if(str.equals("top")){
			eye = new  Point3d(0,r*rad,0);
			up   = new Vector3d(0,0,-1);
			rotate = 0;
			rot  = new Quat4d(1,0,0,1);
		}
		else if(str.equals("bottom")){
			eye = new  Point3d(0,-r*rad,0);
			up   = new Vector3d(0,0,1);
			rotate = 0;
			rot  = new Quat4d(-1,0,0,1);
		}
		else if(str.equals("rotate_x")||str.equals("rotate_y")||str.equals("rotate_z")){
			// The spin axis is given a translation opposite to centerTG's, so the fixed point of
			// the spin maps back to the origin of transformGroup's frame whatever offset setCenter
			// applied.
			Transform3D trans =new Transform3D();
			centerTG.getTransform(trans);
			Vector3f trans_comp = new Vector3f();
			trans.get(trans_comp);
			// Example: centerTG translated by (2,0,0) gives (-2,0,0) here; a point at -2 under
			// rotateTG ends up at the origin after centerTG adds 2.
			trans_comp.scale(-1);
			if(str.equals("rotate_x")){

				// A second request for the mode already running only clears rotate, since all
				// rotators were disabled above; this is how the spin is toggled off.
				if(rotate == 1){
					rotate =0;
					return;
					}

				// RotationInterpolator spins about its axis frame's y axis; rotZ(-π/2) carries y
				// onto +x, and rotZ also clears the translation, which is then set again.
				trans.rotZ(-Math.PI/2.0);
				trans.setTranslation(trans_comp);
				if(DisplayPreference.glassless)rotatorX.setAxisOfRotation(trans);
				else rotatorX.setTransformAxis(trans);
				rotatorX.setEnable(true);
				rotatorAxisX.setEnable(true);
				rotate = 1;
				return;
				}

			else if(str.equals("rotate_y")){

				if(rotate ==2){
					rotate =0;
					return;
					}

				// For y no extra rotation is set, so trans keeps centerTG's rotation part and only
				// its translation is replaced.
				trans.setTranslation(trans_comp);
				if(DisplayPreference.glassless)rotatorY.setAxisOfRotation(trans);
				else rotatorY.setTransformAxis(trans);
				rotatorY.setEnable(true);
				rotatorAxisY.setEnable(true);
				rotate = 2;
				return;

				}
			else if(str.equals("rotate_z")){

				if(rotate == 3){
					rotate =0;
					return;
					}

				// rotX(-π/2) carries y onto the z axis, so this interpolator spins the model about
				// z.
				trans.rotX(-Math.PI/2.0);
				trans.setTranslation(trans_comp);
				if(DisplayPreference.glassless)rotatorZ.setAxisOfRotation(trans);
				else rotatorZ.setTransformAxis(trans);
				rotatorZ.setEnable(true);
				rotatorAxisZ.setEnable(true);
				rotate = 3;
				return;
			}

		}
		else{
			// Fallback for an unknown name: front eye and up vector while rot stays null.
			eye = new  Point3d(0,0,r*rad);
			up   = new Vector3d(0,1,0);
		}

		// lookAt builds the eye transform and it is then used as the model transform with the
		// stored scale applied.
		pos.lookAt(eye,center,up);
		pos.setScale(scale);
		transformGroup.setTransform(pos);
		// Clearing both spin groups drops any angle a past spin left behind, so the fixed view
		// starts from its exact orientation.
		rotateTG.setTransform(new Transform3D());
		axisRotateTG.setTransform(new Transform3D());

		Transform3D trans =new Transform3D();
		axisTrans.getTransform(trans);
		// Only the indicator's rotation is replaced; its corner position and scale set in
		// createAxisNode stay.
		trans.setRotation(rot);
		axisTrans.setTransform(trans);


	}
	/**
	 * Creates three model spin interpolators on rotateTG and three matching ones on axisRotateTG,
	 * all sharing rotationAlpha and all left disabled; rotateTG and axisRotateTG must already
	 * exist.
	 */
	public void createRotaors(){

		BoundingSphere bounds = new BoundingSphere();
		Transform3D yAxis = new Transform3D();
		Transform3D xAxis = new Transform3D();
		Transform3D zAxis = new Transform3D();

			int speed = DisplayPreference.ROTATION_SPEED;

			// Loops forever; after a 4000 ms trigger and 1000 ms phase delay, each cycle sweeps 0
			// to 2π over ROTATION_SPEED milliseconds.
			rotationAlpha = new Alpha(-1, Alpha.INCREASING_ENABLE,
				4000, 1000, speed, 0, 0, 0, 0, 0);

			// The axis given here is replaced by setViewPoint before this rotator is enabled.
			rotatorX=
			new RotationInterpolator(rotationAlpha, rotateTG,yAxis,0.0f, (float) Math.PI*2.0f)  ;

			rotatorX.setSchedulingBounds(bounds);
			rotateTG.addChild(rotatorX);
			rotatorY = new RotationInterpolator(rotationAlpha,
													rotateTG,xAxis,
													0.0f, (float) Math.PI*2.0f);

			rotatorY.setSchedulingBounds(bounds);
			rotateTG.addChild(rotatorY);

			rotatorZ = new RotationInterpolator(rotationAlpha,
													rotateTG,zAxis,
													0.0f, (float) Math.PI*2.0f);

			rotatorZ.setSchedulingBounds(bounds);
			rotateTG.addChild(rotatorZ);

			// Set up after the model rotators are built; the indicator rotators built below use
			// these turned frames so they spin about x and z.
			yAxis.rotZ(-Math.PI/2.0);
			zAxis.rotX(-Math.PI/2.0);

			// Each indicator rotator pairs with the model rotator of the same letter and is
			// enabled with it in setViewPoint.
			rotatorAxisX = new RotationInterpolator(rotationAlpha,
										   axisRotateTG,yAxis,
										   0.0f, (float) Math.PI*2.0f);
			rotatorAxisX.setSchedulingBounds(bounds);
			axisRotateTG.addChild(rotatorAxisX);


			rotatorAxisY= new RotationInterpolator(rotationAlpha,
										   axisRotateTG,xAxis,
										   0.0f, (float) Math.PI*2.0f);
			rotatorAxisY.setSchedulingBounds(bounds);
			axisRotateTG.addChild(rotatorAxisY);


			rotatorAxisZ = new RotationInterpolator(rotationAlpha,
										   axisRotateTG,zAxis,
										   0.0f, (float) Math.PI*2.0f);
			rotatorAxisZ.setSchedulingBounds(bounds);
			axisRotateTG.addChild(rotatorAxisZ);



			// All six start off; only setViewPoint's rotate requests enable them, two at a time.
			rotatorX.setEnable(false);
			rotatorY.setEnable(false);
			rotatorZ.setEnable(false);

			rotatorAxisX.setEnable(false);
			rotatorAxisY.setEnable(false);
			rotatorAxisZ.setEnable(false);

	}
	/**
	 * Re-reads the preference; since the Alpha is shared, one call changes the period of all six
	 * rotators.
	 */
	public void setRotationSpeed(){

		int speed = DisplayPreference.ROTATION_SPEED;
		rotationAlpha.setIncreasingAlphaDuration(speed);
	}
	/**
	 * Only stores the value; it is applied on the next setViewPoint or setSceneGraph(Switch) call.
	 */
	public void setScale(float s){
		scale = s;
	}
	public SimpleUniverse getUniverse(){
		return universe;
	}
	/**
	 * Overrides the AWT getBackground, returning the 3D Background node's color instead of the
	 * component's own.
	 */
	public Color getBackground(){
		return bgColor.get();
	}
	public void setBackgroundColor(Color c){
		bgColor = new Color3f(c);
		bg.setColor(bgColor);
	}
	private Raster readRaster;
	private String imagefileDirectory;
	private String imagefilePrefix;
	/**
	 * Builds the axis indicator: three colored lines of length 0.05 from the origin, a cone at
	 * each tip and a billboard letter label past each tip, with nothing pickable so picks reach
	 * the model.
	 */
	private Switch createAxisNode(SimpleUniverse univ){


		Transform3D trans =new Transform3D();

		// Lower-left position in front of the view, scaled 3 times so the 0.05 unit axes are
		// legible.
		Point3d p = new Point3d(-1.55,-1.2,-2.0);


		trans.setTranslation(new Vector3d(p));
		trans.setScale(3);

		// The glassless preference uses another position and scale for the indicator.
		if(DisplayPreference.glassless){
			trans.setTranslation(new Vector3d(-3,-2.5,-1));
			trans.setScale(4);
		}


		axisTrans = new TransformGroup(trans);
		axisRotateTG = new TransformGroup();

		axisRotateTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    	axisRotateTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		axisTrans.addChild(axisRotateTG);
		// Hung on branchGroup rather than transformGroup, so mouse moves of the model do not move
		// it; its rotation is kept in step by the view methods.
		branchGroup.addChild(axisTrans);


		BoundingSphere axisBounds = new BoundingSphere(new Point3d(), 100.0);

		// Lets the user turn the indicator alone by dragging; setMouseRotateEnable switches it
		// together with the model behaviors.
		axisMouseRotate = new MouseRotate();
		axisMouseRotate.setTransformGroup(axisTrans);
		axisMouseRotate.setSchedulingBounds(axisBounds);
		axisTrans.addChild(axisMouseRotate);

		axisTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    	axisTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		// Starts with all children shown; ALLOW_SWITCH_WRITE is needed for setAxisEnable on the
		// live graph.
		Switch switchNode = new Switch(Switch.CHILD_ALL);

		switchNode.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
		switchNode.setCapability(Switch.ALLOW_CHILDREN_WRITE);
		switchNode.setCapability(Switch.ALLOW_SWITCH_WRITE);
		switchNode.setCapability(Switch.ALLOW_SWITCH_READ);

		axisRotateTG.addChild(switchNode);



		Color3f axisColorX  = new Color3f(Color.red);
		Color3f axisColorY  = new Color3f(Color.blue);
		Color3f axisColorZ  = new Color3f(Color.green);

		// Six vertices as three line pairs from the origin: x red, y blue, z green.
		LineArray axis = new LineArray(6, LineArray.COORDINATES | LineArray.COLOR_3);
        axis.setCoordinate(0, new Point3f(0.0f,0.0f, 0.0f));
		axis.setCoordinate(1, new Point3f(0.05f,0.0f, 0.0f));
		axis.setCoordinate(2, new Point3f(0.0f,0.0f, 0.0f));
		axis.setCoordinate(3, new Point3f(0.0f,0.05f, 0.0f));
        axis.setCoordinate(4, new Point3f(0.0f,0.0f, 0.0f));
        axis.setCoordinate(5, new Point3f(0.0f,0.0f, 0.05f));

	    axis.setColor(0, axisColorX);
		axis.setColor(1, axisColorX);
		axis.setColor(2, axisColorY);
		axis.setColor(3, axisColorY);
        axis.setColor(4, axisColorZ);
        axis.setColor(5, axisColorZ);

		LineAttributes lAtts = new LineAttributes(2, LineAttributes.PATTERN_SOLID, true);
		Appearance axisApp = new Appearance();
		axisApp.setLineAttributes(lAtts);
		Shape3D axisShape = new Shape3D(axis, axisApp);
		axisShape.setPickable(false);
		switchNode.addChild(axisShape);

		Transform3D trans_x =new Transform3D();
		// Cones point along +y by default; rotZ(-π/2) turns it to +x, and the translation centers
		// the 0.02 high cone at 0.04, so it spans 0.03 to 0.05, ending at the line tip.
		trans_x.rotZ(-Math.PI/2.0);
		trans_x.setTranslation(new Vector3d(0.04, 0.0, 0.0));

		TransformGroup tg_x = new TransformGroup(trans_x);

		Appearance app_x = new Appearance();
		app_x.setMaterial(new Material(axisColorX,axisColorX,axisColorX,axisColorX, 100.0f));
		Cone cone_x = new Cone(0.005f,0.02f);
		cone_x.setAppearance(app_x);
		cone_x.setPickable(false);
		tg_x.addChild(cone_x);
		switchNode.addChild(tg_x);


		Transform3D trans_y =new Transform3D();

		trans_y.setTranslation(new Vector3d(0.0, 0.04, 0.0));
		TransformGroup tg_y = new TransformGroup(trans_y);

		Appearance app_y = new Appearance();
		app_y.setMaterial(new Material(axisColorY,axisColorY,axisColorY,axisColorY, 100.0f));
		Cone cone_y = new Cone(0.005f,0.02f);
		cone_y.setAppearance(app_y);
		cone_y.setPickable(false);
		tg_y.addChild(cone_y);
		switchNode.addChild(tg_y);


		Transform3D trans_z =new Transform3D();
		// rotX(π/2) turns the cone's +y onto +z.
		trans_z.rotX(Math.PI/2.0);
		trans_z.setTranslation(new Vector3d(0.0, 0.0, 0.04));
		TransformGroup tg_z = new TransformGroup(trans_z);
		Appearance app_z = new Appearance();
		app_z.setMaterial(new Material(axisColorZ,axisColorZ,axisColorZ,axisColorZ, 100.0f));
		Cone cone_z = new Cone(0.005f,0.02f);
		cone_z.setAppearance(app_z);
		cone_z.setPickable(false);
		tg_z.addChild(cone_z);
		switchNode.addChild(tg_z);

		//make axis label
		float axisLabelScale = 0.02f;

		// A font size of 1 keeps glyphs in unit scale, so the 0.02 label scale and the start
		// positions set the final size and place.
		Font3D font3D = new Font3D(new Font("Century Gothic", Font.PLAIN, 1),new FontExtrusion());
		// After the 0.02 scale, a start of 3.0 along x lands at 0.06, just beyond the 0.05 axis
		// tip.
		Point3f startPosX = new Point3f(3.0f, -0.4f, 0.0f);
		Transform3D trans_LabelX =new Transform3D();
		trans_LabelX.setScale(axisLabelScale);
		TransformGroup tg_labelX = new TransformGroup(trans_LabelX );
		Text3D textX = new Text3D(font3D, "x", startPosX);
		// ROTATE_ABOUT_POINT keeps each letter facing the viewer about its start point while the
		// indicator turns.
		OrientedShape3D osX = new OrientedShape3D(textX, app_x,OrientedShape3D.ROTATE_ABOUT_POINT, startPosX);
		osX.setPickable(false);
		tg_labelX.addChild(osX);
		switchNode.addChild(tg_labelX);

		Point3f startPosY = new Point3f(0.0f, 3.0f, 0.0f);
		Transform3D trans_LabelY =new Transform3D();
		trans_LabelY.setScale(axisLabelScale);
		TransformGroup tg_labelY = new TransformGroup(trans_LabelY);
		Text3D textY = new Text3D(font3D, "y", startPosY);

		OrientedShape3D osY = new OrientedShape3D(textY, app_y,OrientedShape3D.ROTATE_ABOUT_POINT, startPosY);
		osY.setPickable(false);
		tg_labelY.addChild(osY);
		switchNode.addChild(tg_labelY);

		Point3f startPosZ = new Point3f(0.0f, -0.4f, 3.0f);
		Transform3D trans_LabelZ =new Transform3D();
		trans_LabelZ.setScale(axisLabelScale);
		TransformGroup tg_labelZ = new TransformGroup(trans_LabelZ );
		Text3D textZ = new Text3D(font3D, "z", startPosZ);
		OrientedShape3D osZ = new OrientedShape3D(textZ, app_z,OrientedShape3D.ROTATE_ABOUT_POINT, startPosZ);
		osZ.setPickable(false);
		tg_labelZ.addChild(osZ);
		switchNode.addChild(tg_labelZ);


		return switchNode;

	}

	/**
	 * true shows every indicator child, false hides them all.
	 */
	public void setAxisEnable(boolean flag){
		if(flag)axisRootNode.setWhichChild(Switch.CHILD_ALL);
		else axisRootNode.setWhichChild(Switch.CHILD_NONE);
	}
	/**
	 * Reads the current color buffer from the canvas and writes it with ImageIO in the given
	 * format name; no flush precedes the read.
	 */
	public void saveImage(String fname, String format)throws IOException{
		GraphicsContext3D ctx = getGraphicsContext3D();
		int width  = getWidth();
		int height = getHeight();
		ImageComponent2D comp = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, width,height);
		Raster raster  = new Raster(new Point3f(0f, 0f, 0f),
                             Raster.RASTER_COLOR, 0, 0, width, height, comp, null);
		// The raster's image component is filled in place by this read and then handed to ImageIO.
		ctx.readRaster(raster);
		File output = new File(fname);
		ImageIO.write(raster.getImage().getImage(), format, output);

	}
	/**
	 * JPEG variant: flushes pending rendering, reads color and depth, and writes the color image
	 * with the JPEG encoder.
	 */
	public void saveImage(String fname)throws IOException{

		int width  = getWidth();
		int height = getHeight();

		BufferedImage buff = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		ImageComponent2D comp = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, buff);
        DepthComponentFloat depthComp = new DepthComponentFloat(width,height);


		Raster raster  = new Raster(new Point3f(0f, 0f, 0f),
                             Raster.RASTER_COLOR, 0, 0, width, height, comp, depthComp);

		GraphicsContext3D ctx = getGraphicsContext3D();
		// flush(true) waits for pending rendering to finish, so the read gets the completed frame.
		ctx.flush(true);
		ctx.readRaster(raster);
		buff =  raster.getImage().getImage();


		File output = new File(fname);
		FileOutputStream fs = new FileOutputStream(output);
		try {
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fs);
			encoder.encode(buff);
		} finally {
			fs.close();
		}

	}
	/**
	 * Must be called before saveAnimationImage: it stores the output directory and prefix and
	 * builds one reusable raster sized to the canvas at this moment.
	 */
	public void startSaveImagefiles(String fileDirectory, String filePrefix){
		imagefileDirectory = fileDirectory;
		imagefilePrefix = filePrefix;

		int width  = getWidth();
		int height = getHeight();
		BufferedImage buff = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		ImageComponent2D comp = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, buff);
        DepthComponentInt depthComp = new DepthComponentInt(width, height);

		readRaster  = new Raster(new Point3f(0f, 0f, 0f),
                             Raster.RASTER_COLOR, 0, 0, width, height, comp, depthComp);
	}
    /**
     * Saves the current frame as directory/prefix + padded counter + ".jpg", reusing the raster
     * from startSaveImagefiles.
     */
    public void saveAnimationImage(int counter)throws  IOException{
		GraphicsContext3D ctx = getGraphicsContext3D();
		ctx.flush(true);
		ctx.readRaster(readRaster);
		BufferedImage buff =  readRaster.getImage().getImage();
		String counterStr = "";
		// Pads to three digits: 7 gives "007", 42 gives "042", 123 and 1234 are used as is; a
		// negative value takes the first branch, so -5 gives "00-5".
		if(counter<10){
			counterStr+="00"+counter;
		}
		else if(counter<100){
			counterStr+="0"+counter;

		}
		else{
			counterStr+=counter;
		}
		// Example: directory "out", prefix "frame" and counter 7 give "out/frame007.jpg".
		String fname = imagefileDirectory+"/"+imagefilePrefix+counterStr+".jpg";
	    File output = new File(fname);
		FileOutputStream fs = new FileOutputStream(output);
		try {
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(fs);
			encoder.encode(buff);
		} finally {
			fs.close();
		}

  }
  /**
   * Translates centerTG by the viewer's stored center minus the given point; with center (10,0,0)
   * and x 12, y 0, z 0 the model moves by (-2,0,0).
   */
  public void setCenter(float x, float y, float z){

		Transform3D trans =new Transform3D();
		Vector3f v = new Vector3f(quavoRiaViewer.coordInfo.xcenter-x,quavoRiaViewer.coordInfo.ycenter-y,quavoRiaViewer.coordInfo.zcenter-z);
		trans.setTranslation(v);
		centerTG.setTransform(trans);
  }
  /**
   * Clears both the pivot offset and any spin angle on rotateTG.
   */
  public void resetCenter(){
		Transform3D trans =new Transform3D();
		Vector3f v = new Vector3f(0.0f,0.0f, 0.0f);
		trans.setTranslation(v);
		rotateTG.setTransform(new Transform3D());
		centerTG.setTransform(trans);

 }
 /**
  * Applies a relative turn, then a move, then a scale factor to the current view, and turns the
  * axis indicator by the same rotation.
  */
 public void setRotationTranslation(float x, float y, float z, float degree,float tx, float ty, float tz, float scale){
		Transform3D trans=new Transform3D();
		transformGroup.getTransform(trans);
		Transform3D trans_axis=new Transform3D();
		axisTrans.getTransform(trans_axis);
		Transform3D rtrans=new Transform3D();
		// The angle is given in degrees; 90 becomes π/2 radians.
		rtrans.setRotation(new AxisAngle4f(x,y,z,(float)(degree/180.f*Math.PI)));
        // Post-multiplying applies the turn in the model's current local frame, and the
        // translation that follows is in the turned frame.
        trans.mul(rtrans);
		trans_axis.mul(rtrans);
		Transform3D ttrans=new Transform3D();
		ttrans.set(new Vector3f(tx,ty,tz));
		trans.mul(ttrans);
		// The new scale multiplies the current one; the parameter shadows the field of the same
		// name, which is not used here.
		trans.setScale(scale*trans.getScale());
		transformGroup.setTransform(trans);
		// Spin angles are cleared so the result does not carry leftover auto-spin.
		rotateTG.setTransform(new Transform3D());
		axisRotateTG.setTransform(new Transform3D());
		axisTrans.setTransform(trans_axis);

 }
    /**
     * Restores a view matrix, such as one from getViewPosition, and aligns the axis indicator with
     * its rotation.
     */
    public void setViewPosition(Matrix4f m){
		Transform3D t = new Transform3D();
		t.set(m);
		transformGroup.setTransform(t);
		Quat4f quat = new Quat4f();
		// Transform3D.get splits the matrix into a normalized rotation and a translation; only the
		// rotation goes to the indicator.
		t.get(quat,new Vector3f());

		Transform3D tr =new Transform3D();
		axisTrans.getTransform(tr);
		tr.setRotation(quat);
		axisTrans.setTransform(tr);
  }
  /**
   * Returns the current model view transform as a matrix, the form setViewPosition accepts.
   */
  public Matrix4f getViewPosition(){
	 Transform3D t = new Transform3D();
	 transformGroup.getTransform(t);
	 Matrix4f m = new Matrix4f();
	 t.get(m);
	 return m;
  }
  public BranchGroup getPickedGroup(){
	  return pickedGroup;
  }
  public TransformGroup getRotateTG(){
		return rotateTG;
  }
  /**
   * Adds a section node under the file's own root BranchGroup, creating that root on first use,
   * and makes sure sectionControl is attached.
   */
  public void addSectionRootNode(FileItem fileItem, Node node){
	  if(fileItem.sectionFileRootNode == null){
		  fileItem.sectionFileRootNode = new BranchGroup();
		  fileItem.sectionFileRootNode.setCapability(BranchGroup.ALLOW_DETACH);
		  fileItem.sectionFileRootNode.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		  fileItem.sectionFileRootNode.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		  fileItem.sectionFileRootNode.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
	  }
	  // The file root is taken off sectionControl so any node type can be added to it offline.
	  fileItem.sectionFileRootNode.detach();
	  fileItem.sectionFileRootNode.addChild(node);
	  // The file root is a BranchGroup, so it may rejoin the live sectionControl directly.
	  sectionControl.addChild(fileItem.sectionFileRootNode);
      connectSectionControl();

  }
  /**
   * Adds sectionControl under rotateTG only when it is not already a child; both branches do the
   * same check in different ways.
   */
  public void connectSectionControl(){
	  //check if it already added
	  if(DisplayPreference.glassless){
		  int num =0;
		  for(; num<rotateTG.numChildren();num++){
			  if(rotateTG.getChild(num).equals(sectionControl))break;
			  }
		  if(num == rotateTG.numChildren())rotateTG.addChild(sectionControl);

	  }
	  else if(rotateTG.indexOfChild(sectionControl)==-1){
         rotateTG.addChild(sectionControl);
      }
  }
  /**
   * Removes the child at index num of the file's section root while it is detached, then hangs the
   * root back on sectionControl; num must be a valid child index.
   */
  public void deleteSectionNode(FileItem fileItem, int num){
      fileItem.sectionFileRootNode.detach();
      fileItem.sectionFileRootNode.removeChild(num);
      System.out.println(num);
      sectionControl.addChild(fileItem.sectionFileRootNode);

  }
  /**
   * Empties a file's section root and drops it from sectionControl, then reattaches sectionControl
   * as the last child of rotateTG.
   */
  public void deleteSectionFileRootNode(BranchGroup sectionFileRootNode){
	  	sectionControl.detach();
		sectionFileRootNode.removeAllChildren();
        sectionControl.removeChild(sectionFileRootNode);
        rotateTG.addChild(sectionControl);
  }
  public void detachSectionControl(){
      sectionControl.detach();
  }
  public void addSectionControl(){
  		rotateTG.addChild(sectionControl);
  }
  public void addSectionFileRootNode(BranchGroup sectionFileRootNode){
       sectionControl.addChild(sectionFileRootNode);
  }
  /**
   * 0 selects perspective projection; any other value selects parallel projection.
   */
  public void setProjection(int n){
	if(n == 0){
		universe.getViewer().getView().setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
		}
	else{
		universe.getViewer().getView().setProjectionPolicy(View.PARALLEL_PROJECTION);
		}
  }
  /**
   * Draws a gray marker on the bond between two atoms: a short piece centered at the midpoint and
   * a thin piece from the midpoint to atom2, both stored under atom1.
   */
  public void createFragmentBoundaryNode(AtomData atom1, AtomData atom2){
	  float x1 = atom1.coordX;
	  float y1 = atom1.coordY;
	  float z1 = atom1.coordZ;

	  float x2 = atom2.coordX;
	  float y2 = atom2.coordY;
	  float z2 = atom2.coordZ;

	  float diffx = x2-x1;
	  float diffy = y2-y1;
	  float diffz = z2-z1;

	  // The piece spans a tenth of the bond around its midpoint; atoms at (0,0,0) and (2,0,0) give
	  // 0.9 to 1.1 along x.
	  TransformGroup tfg1 = MolecularStructure.createBondTfg(x1+diffx/2.f-diffx/20.f,y1+diffy/2.f-diffy/20.f,z1+diffz/2.f-diffz/20.f,
															 x1+diffx/2.f+diffx/20.f,y1+diffy/2.f+diffy/20.f,z1+diffz/2.f+diffz/20.f);

      Material material = new Material();
      material.setDiffuseColor(new Color3f(Color.gray));
      Appearance appearance = new Appearance();
      appearance.setMaterial(material);
	  // ENABLE_APPEARANCE_MODIFY lets highlightBounbaryNode recolor the sphere while the graph is
	  // live.
	  Sphere s = new Sphere(1, Sphere.GENERATE_NORMALS|Sphere.ENABLE_GEOMETRY_PICKING|Sphere.ENABLE_APPEARANCE_MODIFY, 16, appearance);
      s.setUserData(atom1);
	  tfg1.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
	  tfg1.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
	  tfg1.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);

	  tfg1.addChild(s);
	  // addNode detaches and reattaches the root, since a TransformGroup cannot be added to a live
	  // graph directly.
	  addNode(tfg1);
	  boundaryTgTable1.put(atom1,tfg1);


	  // The second piece runs from the midpoint, (1,0,0) in the example, to atom2 at (2,0,0).
	  TransformGroup tfg2 = MolecularStructure.createBondTfg(x1+diffx/2.f,y1+diffy/2.f,z1+diffz/2.f,
															 x2,y2,z2);
      s = new Sphere(0.2f, Sphere.GENERATE_NORMALS|Sphere.ENABLE_GEOMETRY_PICKING|Sphere.ENABLE_APPEARANCE_MODIFY, 16, appearance);
      s.setUserData(atom1);
	  tfg2.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
	  tfg2.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
	  tfg2.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);

	  tfg2.addChild(s);

	  addNode(tfg2);
	  boundaryTgTable2.put(atom1,tfg2);

  }
  /**
   * Both tables map the first atom of a boundary to its two marker groups; later calls with the
   * same atom replace the entries.
   */
  private Hashtable boundaryTgTable1 = new Hashtable();
  private Hashtable boundaryTgTable2 = new Hashtable();

  /**
   * Takes both marker groups for atom off rotateTG; atom must be the first atom given to
   * createFragmentBoundaryNode.
   */
  public void removeFragmentBoundaryNode(AtomData atom){
	   branchGroup.detach();
	   rotateTG.removeChild((TransformGroup)boundaryTgTable1.get(atom));
	   rotateTG.removeChild((TransformGroup)boundaryTgTable2.get(atom));
	   universe.addBranchGraph(branchGroup);
  }
  /**
   * Resets every boundary marker to gray, then colors the pair stored under atomData yellow;
   * atomData must be a key in both tables, or the lookups below return null.
   */
  public void highlightBounbaryNode(AtomData atomData){
      Material material = new Material();
      material.setDiffuseColor(new Color3f(Color.gray));
      Appearance appearance = new Appearance();
      appearance.setMaterial(material);

	  //reset color
	  Enumeration  enumTg1 = boundaryTgTable1.elements();
	  while(enumTg1.hasMoreElements()){
 		  TransformGroup tfg = (TransformGroup)enumTg1.nextElement();
          Sphere s = (Sphere)tfg.getChild(0);
		  s.setAppearance(appearance);
		  }

	  Enumeration  enumTg2 = boundaryTgTable2.elements();
	  while(enumTg2.hasMoreElements()){
 		  TransformGroup tfg = (TransformGroup)enumTg2.nextElement();
          Sphere s = (Sphere)tfg.getChild(0);
		  s.setAppearance(appearance);
		  }

	  // Child 0 is the sphere, the only child createFragmentBoundaryNode adds to each marker
	  // group.
	  Sphere s  = (Sphere)((TransformGroup)boundaryTgTable1.get(atomData)).getChild(0);
      Material yellowMaterial = new Material();
      yellowMaterial.setDiffuseColor(new Color3f(Color.yellow));
      Appearance yellowAppearance  = new Appearance();
      yellowAppearance.setMaterial(yellowMaterial);
      s.setAppearance(yellowAppearance);

	  s  = (Sphere)((TransformGroup)boundaryTgTable2.get(atomData)).getChild(0);
      s.setAppearance(yellowAppearance);


  }
  /**
   * Turns the model's rotate, translate and zoom behaviors and the indicator's rotate behavior on
   * or off together.
   */
  public void setMouseRotateEnable(boolean f){
	  myMouseRotate.setEnable(f);
	  myMouseTranslate.setEnable(f);
	  myMouseZoom.setEnable(f);
	  axisMouseRotate.setEnable(f);
  }

  /**
   * Builds a screen-fixed text label from t, attaches it under textBranchGroup and stores its
   * group in t for later removal.
   */
  public void add3DText(Text3DData t){
	  Transform3D trans = new Transform3D();
	  // t.x and t.y are divided by 100 before conversion to a 3D position.
	  trans.setTranslation(SimplePicking.calcText3Dposition((float)(t.x/100.),(float)(t.y/100.)));
	  trans.setScale(0.005f);
	  TransformGroup transGroup = new TransformGroup(trans);
	  Text2D text2D = new Text2D(t.text,new Color3f(t.color),t.font,t.size,t.style);

	  // The label's user data points to its own TransformGroup, so code holding the picked Text2D
	  // can reach the group that places it.
	  text2D.setUserData(transGroup);
	  PickTool.setCapabilities(text2D,PickTool.INTERSECT_FULL);
	  transGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
	  transGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
	  transGroup.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
	  transGroup.addChild(text2D);

	  // textBranchGroup is detached so the TransformGroup can be added offline, then the
	  // BranchGroup rejoins the live root.
	  textBranchGroup.detach();
	  textBranchGroup.addChild(transGroup);

	  //add text node to scene graph
	  branchGroup.addChild(textBranchGroup);
	  // Stored so delete3DText can find this exact group.
	  t.transformGroup = transGroup;
  }
  /**
   * Needs t.transformGroup from a previous add3DText.
   */
  public void delete3DText(Text3DData t){
	  textBranchGroup.detach();
	  textBranchGroup.removeChild(t.transformGroup);
	  branchGroup.addChild(textBranchGroup);
  }
  /**
   * Rebuilds the label from t's current fields, so changed text, color, font or position take
   * effect.
   */
  public void modify3DText(Text3DData t){
	  delete3DText(t);
	  add3DText(t);
  }
  /**
   * Passes a new text position for the given group on to the viewer.
   */
  public void setNewTextPosition(float x, float y, TransformGroup tg){
	  quavoRiaViewer.setNewTextPosition( x, y, tg);
  }

  /**
   * Builds one label per trajectory step inside a Switch showing one child at a time, replacing
   * any previous set; only files with step labels and type 1 or 3 get labels.
   */
  public void createTrajectoryText(TrajectoryFile trajectoryFile){
	  if(trajectoryFile.stepLabel == null)return;
	  if(trajectoryFile.type != 1 && trajectoryFile.type != 3)return;
	  textBranchGroup.detach();
	  // Drops the previous step label Switch before a new one is built.
	  textBranchGroup.removeChild(textSwitch);

	  // Starts by showing the first step's label.
	  textSwitch = new Switch(0);

      textSwitch.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
      textSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
      textSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
      textSwitch.setCapability(Switch.ALLOW_CHILDREN_READ);


	  Text3DData t  = quavoRiaViewer.getTrajectoryTex3DtData();
	  Transform3D trans = new Transform3D();
	  trans.setTranslation(SimplePicking.calcText3Dposition((float)(t.x/100.),(float)(t.y/100.)));
	  trans.setScale(0.005f);
	  // stepLabel must hold at least stepNum entries; every step label is placed at the same
	  // screen position.
	  for(int i=0; i<trajectoryFile.stepNum; i++){
		  TransformGroup transGroup = new TransformGroup(trans);
		  Text2D text2D = new Text2D(trajectoryFile.stepLabel[i],new Color3f(t.color),t.font,t.size,t.style);

		  text2D.setUserData(transGroup);
		  // Unlike add3DText labels, step labels cannot be picked.
		  text2D.setPickable(false);
		  transGroup.addChild(text2D);

		  textSwitch.addChild(transGroup);

	  }

	  textBranchGroup.addChild(textSwitch);

	  //add text node to scene graph
	  branchGroup.addChild(textBranchGroup);

  }

  /**
   * Shows the label of the given step; has no effect before createTrajectoryText has built the
   * Switch.
   */
  public void  setTrajectoryText(int index){
	  if(textSwitch!= null) textSwitch.setWhichChild(index);

  }

  /**
   * Removes the step labels and leaves textBranchGroup detached until add3DText, delete3DText or
   * createTrajectoryText adds it back.
   */
  public void removeTrajectoryText(){

	  textBranchGroup.detach();
	  textBranchGroup.removeChild(textSwitch);
  }





}

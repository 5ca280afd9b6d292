/*
 * Java 3D behavior that moves or rotates a TransformGroup when keys are pressed. initialize arms a
 * KEY_PRESSED wakeup. processStimulus takes the last event of each wakeup and chooses a step of
 * 0.1, 0.5 with Shift or 1.0 with Ctrl, and an angle of 1, 5 or 45 degrees. It then applies a
 * translation, or a rotation about the x, y or z axis, and re-arms the same wakeup. The behavior
 * starts disabled, so it acts only after setEnable(true).
 */
package QuavoRia.Viewer;

import QuavoRia.Structure.CoordInfo;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * 
 * キーボードを使った操作クラス
 * 
 */
public class SimpleKeyBehavior extends Behavior {
	/**
	 * One degree in radians, the default rotation per key press.
	 */
	private final static double ANGLE = Math.PI / 180.0;

	/**
	 * Default translation per key press, in the group's local units.
	 */
	private final static double STEP = 0.1;

	private FileItem fileItem;

	private CoordInfo coordInfo;

	/**
	 * t3d holds the increment for one key press and is reused for every event.
	 */
	private Transform3D t3d = new Transform3D();

	/**
	 * ct3d receives the group's current transform, is modified, and is written back.
	 */
	private Transform3D ct3d = new Transform3D();

	/**
	 * matrix keeps a copy of the current transform so its translation can be restored after a
	 * rotation.
	 */
	private Matrix4d matrix = new Matrix4d();

	private TransformGroup trans = null;

	private WakeupOnAWTEvent kpress = null; // キー押す

	public SimpleKeyBehavior(TransformGroup transformgroup, FileItem fileItem, CoordInfo coordInfo) {
		trans = transformgroup;
		this.fileItem = fileItem;
		this.coordInfo = coordInfo;
		// While disabled, Java 3D does not deliver stimuli to processStimulus.
		setEnable(false);
	}

	public void initialize() {
		kpress = new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED);
		// Java 3D calls this when the behavior becomes live; the same wakeup object is re-armed
		// after each stimulus.
		wakeupOn(kpress);
	}

	public void setTransformGroup(TransformGroup transformgroup) {
		trans = transformgroup;
	}

	public void processStimulus(Enumeration enumeration) {
		KeyEvent key = null;
		WakeupOnAWTEvent ev = null;
		Vector3f vec = new Vector3f();
		while (enumeration.hasMoreElements()) {
			ev = (WakeupOnAWTEvent) enumeration.nextElement();
			AWTEvent[] events = ev.getAWTEvent();
			// When several AWT events arrive in one wakeup, only the last one is handled.
			int last = events.length - 1;

			if (events[last] instanceof KeyEvent) {
				int keyCode = ((KeyEvent) events[last]).getKeyCode();
				int keyType = ((KeyEvent) events[last]).getID();

				double s = STEP;
				double a = ANGLE;
				// Shift is checked before Ctrl, so when both are held, Shift's values apply.
				if (((KeyEvent) events[last]).isShiftDown()) {
					s = 0.5;
					a = 0.08726646259971647; // 5度
				} else if (((KeyEvent) events[last]).isControlDown()) {
					s = 1.0;
					a = 0.7853981633974483; // 45度
				}

				switch (keyCode) {
				case KeyEvent.VK_X:
					// X and Z move along ±x, V and C along ±y, and N and B along ±z. Because
					// ct3d.mul(t3d) post-multiplies, each step is taken along the group's own
					// local axes: after a 90-degree turn about z, X moves along the original y.
					t3d.set(new Vector3d(s, 0.0, 0.0));
					trans.getTransform(ct3d);
					ct3d.mul(t3d);
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_Z:
					t3d.set(new Vector3d(-s, 0.0, 0.0));
					trans.getTransform(ct3d);
					ct3d.mul(t3d);
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_V:
					t3d.set(new Vector3d(0.0, s, 0.0));
					trans.getTransform(ct3d);
					ct3d.mul(t3d);
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_C:
					t3d.set(new Vector3d(0.0, -s, 0.0));
					trans.getTransform(ct3d);
					ct3d.mul(t3d);
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_B:
					t3d.set(new Vector3d(0.0, 0.0, -s));
					trans.getTransform(ct3d);
					ct3d.mul(t3d);
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_N:
					t3d.set(new Vector3d(0.0, 0.0, s));
					trans.getTransform(ct3d);
					ct3d.mul(t3d);
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_A:
					// A and S rotate about x, D and F about y, and G and H about z. The current
					// translation is saved from matrix (m03, m13, m23), cleared, the rotation is
					// post-multiplied, and the saved translation is written back, so the group
					// keeps its position while turning about its local axis.
					t3d.rotX(-a);
					trans.getTransform(ct3d);
					ct3d.get(matrix);
					ct3d.setTranslation(new Vector3d(0.0, 0.0, 0.0));
					ct3d.mul(t3d);
					ct3d.setTranslation(new Vector3d(matrix.m03, matrix.m13,
							matrix.m23));
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_S:
					t3d.rotX(a);
					trans.getTransform(ct3d);
					ct3d.get(matrix);
					ct3d.setTranslation(new Vector3d(0.0, 0.0, 0.0));
					ct3d.mul(t3d);
					ct3d.setTranslation(new Vector3d(matrix.m03, matrix.m13,
							matrix.m23));
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_D:
					t3d.rotY(-a);
					trans.getTransform(ct3d);
					ct3d.get(matrix);
					ct3d.setTranslation(new Vector3d(0.0, 0.0, 0.0));
					ct3d.mul(t3d);
					ct3d.setTranslation(new Vector3d(matrix.m03, matrix.m13,
							matrix.m23));
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_F:
					t3d.rotY(a);
					trans.getTransform(ct3d);
					ct3d.get(matrix);
					ct3d.setTranslation(new Vector3d(0.0, 0.0, 0.0));
					ct3d.mul(t3d);
					ct3d.setTranslation(new Vector3d(matrix.m03, matrix.m13,
							matrix.m23));
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_G:
					t3d.rotZ(-a);
					trans.getTransform(ct3d);
					ct3d.get(matrix);
					ct3d.setTranslation(new Vector3d(0.0, 0.0, 0.0));
					ct3d.mul(t3d);
					ct3d.setTranslation(new Vector3d(matrix.m03, matrix.m13,
							matrix.m23));
					trans.setTransform(ct3d);
					break;
				case KeyEvent.VK_H:
					t3d.rotZ(a);
					trans.getTransform(ct3d);
					ct3d.get(matrix);
					ct3d.setTranslation(new Vector3d(0.0, 0.0, 0.0));
					ct3d.mul(t3d);
					ct3d.setTranslation(new Vector3d(matrix.m03, matrix.m13,
							matrix.m23));
					trans.setTransform(ct3d);
					break;
				}

			}
		}
		// Java 3D wakeup conditions fire once, so the behavior must re-arm itself or it stops
		// responding to keys.
		wakeupOn(kpress);
	}

}
